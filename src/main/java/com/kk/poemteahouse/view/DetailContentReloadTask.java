/*
 * Reloads the given html into the DetailContentView's WebView. It collapses the view to zero
 * height, clears history and cache, and loads the html. It then schedules
 * DetailContentRelayoutTask on the container to restore wrap-content height.
 */
package com.kk.poemteahouse.view;

import android.widget.LinearLayout;

class DetailContentReloadTask implements Runnable {

	final DetailContentView view;
	final String html;
	
	DetailContentReloadTask(DetailContentView view, String html){
		this.view = view;
		this.html = html;
	}
	
	@Override
	public void run() {
		view.webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Reload the html text again
		view.webView.clearHistory();
		view.webView.clearCache(true);
		view.webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
		view.container.postDelayed(new DetailContentRelayoutTask(this), 250);
	}
}
