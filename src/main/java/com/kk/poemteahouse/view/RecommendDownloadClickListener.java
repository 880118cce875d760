package com.kk.poemteahouse.view;

import android.view.View;

class RecommendDownloadClickListener implements View.OnClickListener {
	final HanziDialog owner;
	final MessageDialog dialog;

	RecommendDownloadClickListener(HanziDialog context, MessageDialog dialog) {
		this.owner = context;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		owner.promptDownload();
		dialog.dismiss();
	}
}
