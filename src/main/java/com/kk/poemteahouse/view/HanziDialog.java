/*
 * Shows a popup for a single Chinese character. show() starts an asynchronous QueryWorker lookup,
 * onResult sets the title and gives the detail HTML to a DetailContentView, and HanziLoadListener
 * swaps the progress bar for the page once it has loaded. The detail button hands the character to
 * whichever supported dictionary app is installed. Otherwise it opens a chain of MessageDialogs:
 * RecommendDownloadClickListener calls promptDownload, which may show DownloadClickListener and
 * CancelClickListener buttons. currentEntry is shared by show, onClick and onResult; it is null
 * until a found entry arrives and is reset to null when a lookup finds nothing.
 */
package com.kk.poemteahouse.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.data.DataPaths;
import com.kk.poemteahouse.data.QueryListeners;
import com.kk.poemteahouse.data.QueryWorker;
import com.kk.poemteahouse.data.dict.hanzi.HanziEntry;
import com.kk.poemteahouse.util.DictUtils;
import com.kk.poemteahouse.util.ErrorHandler;
import com.kk.poemteahouse.util.NetworkUtils;

public class HanziDialog implements View.OnClickListener, QueryListeners.OnResultListener {
	/**
	 * Package-visible because DownloadClickListener sends its broadcast through owner.context.
	 */
	Context context;
	/**
	 * webDesc and progressBar are package-visible so that HanziLoadListener can toggle them after
	 * a page load.
	 */
	DetailContentView webDesc;
	ProgressBar progressBar;

	private Dialog dialog;
	private TextView hanziText;
	private TextView detailButton;

	/**
	 * Holds the last entry that was found (id != 0). It decides whether show() must query again
	 * and what the detail button opens.
	 */
	private HanziEntry currentEntry;
	private final static String TAG = "HanziDialog";

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initViews registers it.
	 */
	private DetailContentView.OnWebViewLoadFinishedListener webLoadListener = new HanziLoadListener(this);

	/**
	 * The context is later cast to Activity in show(), so it must be an Activity.
	 */
	public HanziDialog(Context context) {
		this.context = context;

		dialog = new Dialog(context, R.style.dialog_transparent);
		// Android requires window features to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_hanzi);
		dialog.setCancelable(true);

		// Must run after setContentView, because findViewById looks inside the inflated dialog
		// layout.
		initViews();
	}

	private void initViews() {
		this.hanziText = (TextView) dialog.findViewById(R.id.hanzi);
		this.detailButton = (TextView) dialog.findViewById(R.id.hanzi_detail_btn);
		this.progressBar = (ProgressBar) dialog.findViewById(R.id.progress_parsing);

		this.webDesc = (DetailContentView) dialog.findViewById(R.id.hanzi_web_desc);
		this.webDesc.setOnWebViewLoadFinishedListener(webLoadListener);

		this.detailButton.setOnClickListener(this);
	}

	public void show(String hanzi) {
		// A null or empty argument does nothing at all; the dialog is not shown.
		if (!TextUtils.isEmpty(hanzi)) {
			// Only query again when a different character is shown
			boolean needLoad = currentEntry == null || !hanzi.equals(currentEntry.hanzi);
			// Example: showing the same character twice in a row queries once. After a lookup
			// found nothing, currentEntry is null, so that character is queried again the next
			// time it is shown.
			if (needLoad) {
				// Progress stays visible and the page hidden until HanziLoadListener reverses both
				// after the new page loads; a character not in the data only hides the progress.
				progressBar.setVisibility(View.VISIBLE);
				webDesc.setVisibility(View.GONE);
				loadHanzi(hanzi);
			}
			// The width is recomputed from the activity on every show, including reshows that skip
			// the query.
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = DictUtils.getDialogWidth((Activity) context);
			dialog.getWindow().setAttributes(params);
			dialog.show();
		}
	}

	public void dismiss() {
		// Safe to call when the dialog is already hidden; only a showing dialog is dismissed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Only the first character of word is queried. The result comes back to onResult under the
	 * same type, QueryWorker.TYPE_HANZI.
	 */
	private void loadHanzi(String word) {
		// The long argument 15L is passed through unchanged to QueryWorker.
		QueryWorker.getInstance().query(QueryWorker.TYPE_HANZI, word.charAt(0), 15L, this);
	}

	@Override
	public void onClick(View v) {
		// Only the detail button is handled; clicks from any other view are ignored.
		if (v.equals(detailButton)) {
			// The primary dictionary app wins when it is both installed and of a supported
			// version. Otherwise the alternative app is tried, and the download recommendation
			// appears only when neither qualifies.
			if (DictUtils.isDictAppInstalled(context) && DictUtils.isDictAppVersionSupported(context)) {
				if (currentEntry != null && !TextUtils.isEmpty(currentEntry.hanzi)) {
					DictUtils.openInDictApp(context, currentEntry.hanzi);
					dismiss();
				}
			} else if (DictUtils.isAltDictAppInstalled(context) && DictUtils.isAltDictAppVersionSupported(context)) {
				if (currentEntry != null && !TextUtils.isEmpty(currentEntry.hanzi)) {
					DictUtils.openInAltDictApp(context, currentEntry.hanzi);
					dismiss();
				}
			} else {
				// Reached even when no entry is loaded; the two app branches above only act when
				// currentEntry has a character.
				showRecommendDownloadDialog();
			}
		}
	}

	@Override
	public void onResult(int type, Object data) {
		switch (type) {
		case QueryWorker.TYPE_HANZI:
			HanziEntry entry = (HanziEntry) data;

			// A non-zero id marks a found character. Its page is loaded, and HanziLoadListener
			// later hides the progress bar.
			if (entry.id != 0) {
				currentEntry = entry;
				hanziText.setText(entry.hanzi);
				// The detail text is appended to the base path that DataPaths returns for this
				// context.
				String content = DataPaths.getHanziDetailBase(context) + entry.detail;
				if (webDesc != null) {
					webDesc.setWebContent(content);
					webDesc.setShow(2);
				}
			} else {
				// Not found: currentEntry is cleared so the next show() queries again, and the
				// progress bar is hidden here because no page load will happen.
				currentEntry = null;
				hanziText.setText(entry.hanzi);
				progressBar.setVisibility(View.GONE);
			}
			break;
		default:
			// Any other result type is an unexpected callback and goes to the generic error
			// handler.
			ErrorHandler.handleError();
		}
	}

	private void showRecommendDownloadDialog() {
		// A one-button recommendation; its positive button runs promptDownload and then closes
		// this dialog.
		MessageDialog messageDialog = new MessageDialog(context);
		messageDialog.setMessage(R.string.recommend_download_kkdict);
		messageDialog.setPositiveListener(new RecommendDownloadClickListener(this, messageDialog));
		messageDialog.show();
	}

	final void promptDownload() {
		// Mobile data is checked first, so a mobile connection always asks Yes/No before anything
		// is broadcast.
		if (NetworkUtils.isMobileDataConnected(context)) {
			MessageDialog messageDialog = new MessageDialog(context);
			messageDialog.setMessage(R.string.mobiledata_recommend_download_kkdict);
			messageDialog.setNegativeText(R.string.no);
			messageDialog.setPositiveText(R.string.yes);
			messageDialog.setNegativeListener(new CancelClickListener(this, messageDialog));
			messageDialog.setPositiveListener(new DownloadClickListener(this, messageDialog));
			messageDialog.show();
		} else if (NetworkUtils.isNetworkAvailable(context)) {
			// On any other available network, the download starts at once, with a toast as the
			// only feedback.
			Intent intent = new Intent("com.kk.poemteahouse.action_broadcast_download_file");
			intent.putExtra("param_download_url",
				"http://downloads.example/client/dispatch.do?app=kkdict&resource=kkdictapp&channel=androidpage&versionCode=1");
			context.sendBroadcast(intent);
			Toast.makeText(context, R.string.kkdict_download_start, Toast.LENGTH_SHORT).show();
		} else {
			// With no network at all, the user is only told that the download cannot start.
			Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}
}
