/*
 * Serves files to other apps as content URIs whose path is the file's absolute path. getUriForFile
 * builds the URI, setIntentDataAndType puts it on an intent with a read grant and an optional
 * write grant, and the provider methods turn the URI path back into a File. Opening, querying and
 * typing are served; insert, delete and update always throw.
 */
package com.uzmap.pkg.uzapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shares the app's files with other apps through content:// URIs
 * (authority: the package name + ".dataprovider").
 */
public class DataProvider extends ContentProvider {

    public static Uri getUriForFile(Context ctx, File file) {
        return new Uri.Builder().scheme("content").authority(ctx.getPackageName() + ".dataprovider")
                .path(file.getAbsolutePath()).build();
    }

    public static void setIntentDataAndType(Context ctx, Intent intent, String mimeType, File file, boolean writable) {
        intent.setDataAndType(getUriForFile(ctx, file), mimeType);
        // Flags are added rather than set, so flags already on the intent survive.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writable) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, such as r or rw, is parsed by the platform; a file that cannot be
        // opened raises FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(uri.getPath());
        // The cursor always holds one row of display name and size, whatever projection, selection
        // or order is passed; a missing file reports size 0.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // An unknown or absent extension gives the generic binary type.
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
