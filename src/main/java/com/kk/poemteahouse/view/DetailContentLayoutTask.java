/*
 * Runnable that, when posted, resets the DetailContentView's WebView to full width and
 * wrap-content height without reloading its content.
 */
package com.kk.poemteahouse.view;

import android.widget.LinearLayout;

class DetailContentLayoutTask implements Runnable {

	final DetailContentView view;
	
	DetailContentLayoutTask(DetailContentView view){
		this.view = view;
	}
	
	@Override
	public void run() {
		view.webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
