/*
 * Second step of DetailContentReloadTask, posted 250 ms after the reload to give the collapsed
 * WebView back full width and wrap-content height.
 */
package com.kk.poemteahouse.view;

import android.widget.LinearLayout;

class DetailContentRelayoutTask implements Runnable {
	
	final DetailContentReloadTask task;
	
	DetailContentRelayoutTask(DetailContentReloadTask task){
		this.task = task;
	}
	
	@Override
	public void run() {
		task.view.webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
