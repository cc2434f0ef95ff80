/*
 * Forwards general broadcasts to ReceiverDispatcher and, through a separate receiver, opens a
 * finished DownloadManager download with a view intent. registerDownloadReceiver binds a
 * DownloadReceiver to a DownloadInfo filled in by the caller. On completion, the receiver looks up
 * the stored id, decodes the local file URI and starts a viewer for its media type. DownloadInfo
 * is shared by reference, so setting enabled to false later silences the receiver without
 * unregistering it.
 */
package com.uzmap.pkg.uzapp;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UPExtraBridge extends BroadcastReceiver {

    @Override
    public void onReceive( Context context, Intent intent ) {
        ReceiverDispatcher.getInstance().onReceive( context, intent );
    }

    public static class DownloadReceiver extends BroadcastReceiver {

        private final DownloadInfo downloadInfo;

        public DownloadReceiver( DownloadInfo downloadInfo ) {
            this.downloadInfo = downloadInfo;
        }

        @Override
        public void onReceive( final Context context, Intent intent ) {
            final String action = intent.getAction();
            // Checked before the action, so a disabled info ignores every broadcast, including
            // ones that would open the file.
            if ( !downloadInfo.enabled ) {
                return;
            }
            if ( DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals( action ) ) {
                DownloadManager.Query query = new DownloadManager.Query();
                // Filters on the id stored in DownloadInfo; the broadcast's own download id is
                // never read, so any completion triggers this lookup.
                query.setFilterById( new long[] {downloadInfo.downloadId} );
                Cursor c = downloadInfo.downloadManager.query( query );
                String uriString = null;
                String mimeType = null;
                if ( c.moveToFirst() ) {
                    uriString = c.getString( c.getColumnIndex( DownloadManager.COLUMN_LOCAL_URI ) );
                    mimeType = c.getString( c.getColumnIndex( DownloadManager.COLUMN_MEDIA_TYPE ) );
                }
                // With no matching row or a null column, the method ends here and the receiver
                // stays registered.
                if ( uriString == null || mimeType == null ) {
                    return;
                }
                try {
                    // Local URIs are percent-encoded; decoding turns %20 into a space so the File
                    // path matches the file on disk. If decoding throws, the encoded string is
                    // kept.
                    uriString = URLDecoder.decode( uriString, "UTF-8" );
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Intent viewIntent = new Intent( Intent.ACTION_VIEW );
                // NEW_TASK is needed because the activity is started from the application context,
                // not an activity.
                viewIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                DataProvider.setIntentDataAndType( context, viewIntent, mimeType, new File( uriString.replace( "file://", "" ) ), false );
                try {
                    context.getApplicationContext().startActivity( viewIntent );
                    // Unregisters only after the viewer starts; if startActivity throws, the
                    // receiver stays registered and reacts to later completions.
                    context.unregisterReceiver( this );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * downloadManager and downloadId must be set before a completion broadcast arrives, because
     * the receiver queries with them directly.
     */
    public static class DownloadInfo {
        public boolean enabled;
        public long downloadId;
        public DownloadManager downloadManager;
    }

    public static void registerDownloadReceiver( Context context, DownloadInfo info ) {
        DownloadReceiver receiver = new DownloadReceiver( info );
        IntentFilter intentFilter =  new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE );
        // These two actions are delivered as well but fall through, since only
        // ACTION_DOWNLOAD_COMPLETE is handled.
        intentFilter.addAction( DownloadManager.ACTION_NOTIFICATION_CLICKED );
        intentFilter.addAction( DownloadManager.ACTION_VIEW_DOWNLOADS );
        context.registerReceiver( receiver, intentFilter );
    }

}
