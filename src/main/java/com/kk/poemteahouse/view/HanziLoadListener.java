/*
 * Completes HanziDialog's loading state: when the detail page finishes loading, the progress bar
 * is hidden and the page is shown.
 */
package com.kk.poemteahouse.view;

import android.view.View;

class HanziLoadListener implements DetailContentView.OnWebViewLoadFinishedListener {
	final HanziDialog dialog;

	HanziLoadListener(HanziDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onLoadFinished(DetailContentView view) {
		// Reverses the visibility that HanziDialog.show() set before it queried.
		dialog.progressBar.setVisibility(View.GONE);
		dialog.webDesc.setVisibility(View.VISIBLE);
		// Always reports true to DetailContentView.
		return true;
	}
}
