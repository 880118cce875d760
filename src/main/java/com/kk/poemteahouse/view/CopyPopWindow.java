/*
 * Shows a small popup with a single copy-all action, placed either at a touch point or centered
 * above an anchor view. The popup is created on the first show and measured before each showing.
 * Any click on its content dismisses it, and only the copy-all text notifies the
 * OnCopyAllListener.
 */
package com.kk.poemteahouse.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.util.ChineseConverter;
import com.kk.poemteahouse.util.FontApplier;

public class CopyPopWindow implements OnClickListener {

	private Context context;
	private OnCopyAllListener listener;
	private ViewGroup.LayoutParams layoutParams;
	private PopupWindow popupWindow;
	private LinearLayout popupContainer;
	private View anchorView;
	private View contentView;
	private TextView copyAllText;
	private static final String TAG = "VoiceHandlePopWindow";

	public void setListener(OnCopyAllListener listener) {
		this.listener = listener;
	}

	public CopyPopWindow(Context context, View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.copy_pop_float_layout, null);
		layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews(contentView);
	}

	private void initViews(View v) {
		popupContainer = (LinearLayout) v.findViewById(R.id.copy_pop_layout);
		copyAllText = (TextView) v.findViewById(R.id.copy_all_text);
		copyAllText.setOnClickListener(this);
		FontApplier.apply(context, copyAllText);
	}

	/**
	 * converter is only applied when useTraditional is set and it is non-null.
	 */
	public void updateCopyText(boolean useTraditional, ChineseConverter converter) {
		String copyAllResult = context.getString(R.string.copy_all);
		if (useTraditional && converter != null) {
			copyAllResult = converter.convert(copyAllResult);
		}
		copyAllText.setText(copyAllResult);
	}

	public void show(int clickX, int clickY) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(contentView, layoutParams.width,
					layoutParams.height);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			// A background drawable is set so the outside-touchable popup is dismissed by touches
			// outside it and by back.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		if (!popupWindow.isShowing()) {
			// Measuring with UNSPECIFIED gives the content's natural size before showing, since
			// the popup is WRAP_CONTENT; negative sizes are clamped to zero below.
			int widthSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			int heightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			contentView.measure(widthSpec, heightSpec);
			int contentWidth = contentView.getMeasuredWidth();
			int contentHeight = contentView.getMeasuredHeight();
			if (contentWidth < 0) {
				contentWidth = 0;
			}
			if (contentHeight < 0) {
				contentHeight = 0;
			}
			int anchorWidth = anchorView.getMeasuredWidth();
			if (anchorWidth < 0) {
				anchorWidth = 0;
			}
			int anchorHeight = anchorView.getMeasuredHeight();
			if (anchorHeight < 0) {
				anchorHeight = 0;
			}

			// With a touch point, the popup is centered on clickX and placed two content heights
			// above clickY: a click at (300, 500) with 120x40 content shows it at (240, 420).
			if (clickX > 0 && clickY > 0) {
				popupWindow.showAtLocation(anchorView,
						Gravity.NO_GRAVITY, clickX - contentWidth / 2, clickY
								- contentHeight * 2);
			} else {
				// Otherwise it is centered over the anchor and lifted above it: a 400x100 anchor
				// and 120x40 content give xoff 140 and yoff -140, so the popup's bottom meets the
				// anchor's top.
				int xoff = anchorWidth / 2 - contentWidth / 2;
				int yoff = anchorHeight + contentHeight;
				popupWindow.showAsDropDown(anchorView, xoff, -yoff);
			}
		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}

	public static interface OnCopyAllListener {
		void onCopyAll();
	}

	@Override
	public void onClick(View v) {
		// Any click dismisses the popup; the listener is called first, and only for the copy-all
		// text.
		switch (v.getId()) {
		case R.id.copy_all_text:
			if (listener != null)
				listener.onCopyAll();
		}
		dismiss();
	}
}
