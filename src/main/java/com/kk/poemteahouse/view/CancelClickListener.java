/*
 * Closes the mobile-data download prompt without starting a download; it is wired as that prompt's
 * negative button.
 */
package com.kk.poemteahouse.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final HanziDialog owner;
	final MessageDialog dialog;

	CancelClickListener(HanziDialog owner, MessageDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
