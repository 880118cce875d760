package com.kk.poemteahouse.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final HanziDialog owner;
	final MessageDialog dialog;

	CancelClickListener(HanziDialog context, MessageDialog dialog) {
		this.owner = context;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
