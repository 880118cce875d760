/*
 * Wraps a full-screen, title-less Dialog offering three creation options whose buttons callers can
 * show or hide one by one. Clicking an option reports its index to OnCreateOptionListener and then
 * closes the dialog; the close button only closes it. updateTexts refreshes fonts and labels,
 * passing the labels through the converter when useTraditional is set.
 */
package com.kk.poemteahouse.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.util.ChineseConverter;
import com.kk.poemteahouse.util.FontApplier;

public class CreateTopicDialog implements OnClickListener {

	private Context context;
	private Dialog dialog;
	private TextView createTopicButton, createPoetryButton, approveTopicButton;
	private OnCreateOptionListener listener;

	public CreateTopicDialog(Context context) {
		this.context = context;
		// setContentView must run before bindViews, because the buttons are looked up in the
		// dialog's content.
		dialog = new Dialog(context, R.style.loading_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.bbs_create_topic_popwindow);
		dialog.setCancelable(true);
		bindViews(dialog);
	}

	private void bindViews(Dialog dialog) {
		// The close button gets this listener but matches no option branch in onClick, so it only
		// dismisses.
		dialog.findViewById(R.id.create_menu_close_btn).setOnClickListener(this);
		createTopicButton = (TextView) dialog.findViewById(R.id.create_topic_btn);
		createPoetryButton = (TextView) dialog.findViewById(R.id.create_poetry_btn);
		approveTopicButton = (TextView) dialog.findViewById(R.id.approve_topic_btn);
		createTopicButton.setOnClickListener(this);
		createPoetryButton.setOnClickListener(this);
		approveTopicButton.setOnClickListener(this);
		FontApplier.apply(context, createTopicButton, createPoetryButton, approveTopicButton);
	}

	public void showCreateTopic() {
		createTopicButton.setVisibility(View.VISIBLE);
	}
	
	public void hideCreateTopic() {
		createTopicButton.setVisibility(View.GONE);
	}

	public void showCreatePoetry() {
		createPoetryButton.setVisibility(View.VISIBLE);
	}
	
	public void hideCreatePoetry() {
		createPoetryButton.setVisibility(View.GONE);
	}

	public void showApproveTopic() {
		approveTopicButton.setVisibility(View.VISIBLE);
	}
	
	public void hideApproveTopic() {
		approveTopicButton.setVisibility(View.GONE);
	}

	public void setListener(OnCreateOptionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Reported indices are 0 for the topic button, 1 for poetry and 2 for approval; with no
		// listener set, a click just dismisses.
		if (v.equals(createTopicButton)) {
			if (listener != null) {
				listener.onOptionSelected(0);
			}
		} else if (v.equals(createPoetryButton)) {
			if (listener != null) {
				listener.onOptionSelected(1);
			}
		} else if (v.equals(approveTopicButton)) {
			if (listener != null) {
				listener.onOptionSelected(2);
			}
		}
		dismiss();
	}

	/**
	 * converter must be non-null whenever useTraditional is true, because it is called without a
	 * check.
	 */
	public void updateTexts(boolean useTraditional, ChineseConverter converter) {
		FontApplier.apply(context, createTopicButton, createPoetryButton,
				approveTopicButton);
		String topicText = context.getString(R.string.bbs_topic_publish);
		String poetryText = context.getString(R.string.bbs_publish_poetry);
		String approveText = context.getString(R.string.bbs_approve_topic);
		if (useTraditional) {
			topicText = converter.convert(topicText);
			poetryText = converter.convert(poetryText);
			approveText = converter.convert(approveText);
		}
		createTopicButton.setText(topicText);
		createPoetryButton.setText(poetryText);
		approveTopicButton.setText(approveText);
	}

	public void show() {
		if (dialog != null && !dialog.isShowing()) {
			// Window attributes are applied on every show, so the dialog fills the parent with no
			// decor padding each time it opens.
			setupWindow();
			dialog.show();
		}
	}

	/**
	 * Does nothing when the dialog is not showing, so onClick can call it without checking.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void setupWindow() {
		Window dialogWindow = dialog.getWindow();
		// Zero decor padding lets the content reach the window edges once width and height are set
		// to fill the parent.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		dialogWindow.setAttributes(params);
	}

	/**
	 * Receives 0, 1 or 2, as assigned in onClick.
	 */
	public static interface OnCreateOptionListener {
		void onOptionSelected(int position);
	}
}
