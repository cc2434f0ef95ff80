/*
 * Turns a resolved media path into a file descriptor, offset and length that
 * MediaPlayer.setDataSource can use, together with the object to close afterwards. Asset paths are
 * opened through the AssetManager, whose descriptor points into the app package at a start offset.
 * Any other path is treated as a filesystem path. Any open failure is printed and yields null.
 */
package com.evdavex.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.evdavex.common.util.AssetPathUtils;
import com.uzmap.pkg.uzcore.PathUtils;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class MediaSourceResolver {
	static class FileSource implements Closeable{
		public FileDescriptor fileDescriptor;
		public long offset, length;
		/**
		 * Owns the open stream or asset descriptor; closing it invalidates fileDescriptor, so the
		 * caller keeps it until the player is released.
		 */
		public Closeable closeable;

		@Override
		public void close() throws IOException {
			if (closeable != null){
				closeable.close();
			}
		}
	}

    static FileSource openSource(Context context, String sourcePath) {
        FileSource fileSource = null;

        if (PathUtils.isAssetPath(sourcePath)) {
            String assetsPath = AssetPathUtils.toAssetPath(sourcePath);
            try {
                AssetFileDescriptor descriptor = context.getAssets().openFd(assetsPath);
                FileDescriptor fd = descriptor.getFileDescriptor();
                long startOffset = descriptor.getStartOffset();
                long length = descriptor.getLength();
                fileSource = new FileSource();
                fileSource.fileDescriptor = fd;
                fileSource.offset = startOffset;
                fileSource.length = length;
                fileSource.closeable = descriptor;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            sourcePath = sourcePath.replaceFirst("file://", "");
            try {
                FileInputStream inputStream = new FileInputStream(sourcePath);
                FileDescriptor fd = inputStream.getFD();
                // available() serves as the byte length, counted from offset 0.
                long length = inputStream.available();
                fileSource = new FileSource();
                fileSource.fileDescriptor = fd;
                fileSource.offset = 0;
                fileSource.length = length;
                fileSource.closeable = inputStream;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileSource;
    }
}
