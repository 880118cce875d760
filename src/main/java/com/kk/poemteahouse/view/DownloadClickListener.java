/*
 * Positive-button handler of the mobile-data download prompt in HanziDialog. It broadcasts the
 * same download action and URL extra that promptDownload sends directly when not on mobile data.
 */
package com.kk.poemteahouse.view;

import android.content.Intent;
import android.view.View;

class DownloadClickListener implements View.OnClickListener {
	final HanziDialog owner;
	final MessageDialog dialog;

	DownloadClickListener(HanziDialog owner, MessageDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The receiver of this action is expected to read the URL from the param_download_url
		// extra.
		Intent intent = new Intent("com.kk.poemteahouse.action_broadcast_download_file");
		intent.putExtra("param_download_url",
			"http://downloads.example/client/dispatch.do?app=kkdict&resource=kkdictapp&channel=androidpage&versionCode=1");
		// Sent through the owning dialog's context, so the owner's context must still be valid
		// when the button is tapped.
		owner.context.sendBroadcast(intent);
		// The prompt closes only after the broadcast has gone out.
		dialog.dismiss();
	}
}
