/*
 * Positive button of the dictionary-app recommendation: it runs promptDownload and then closes the
 * recommendation dialog.
 */
package com.kk.poemteahouse.view;

import android.view.View;

class RecommendDownloadClickListener implements View.OnClickListener {
	final HanziDialog owner;
	final MessageDialog dialog;

	RecommendDownloadClickListener(HanziDialog owner, MessageDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// promptDownload may open the mobile-data prompt before this dialog is dismissed on the
		// next line.
		owner.promptDownload();
		dialog.dismiss();
	}
}
