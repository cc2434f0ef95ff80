/*
 * Callbacks for network changes (availability and type) and for download-complete and home-key
 * intents.
 */
package com.uzmap.pkg.uzcore;

import android.content.Intent;

public interface WebViewEventListener {
	
	public void onNetworkChanged(boolean available, String type);
	
	public void onDownloadComplete(Intent intent);
	
	public void onHomeKeyPress(Intent intent);

}
