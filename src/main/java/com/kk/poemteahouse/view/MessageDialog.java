package com.kk.poemteahouse.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.kk.poemteahouse.R;

/**
 * A message with a positive button and, once its text is set, a negative one. A click runs the
 * button's listener, if any, and then closes the dialog.
 */
public class MessageDialog {
    private final Dialog dialog;
    private final TextView messageText;
    private final Button positiveButton;
    private final Button negativeButton;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public MessageDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        messageText = (TextView) dialog.findViewById(R.id.dialog_message_text);
        positiveButton = (Button) dialog.findViewById(R.id.dialog_positive_btn);
        negativeButton = (Button) dialog.findViewById(R.id.dialog_negative_btn);
        positiveButton.setOnClickListener(new ButtonClickListener(true));
        negativeButton.setOnClickListener(new ButtonClickListener(false));
    }

    public void setMessage(int resId) {
        messageText.setText(resId);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setPositiveText(int resId) {
        positiveButton.setText(resId);
    }

    public void setNegativeText(int resId) {
        negativeButton.setText(resId);
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
    }

    /**
     * Called when the dialog is cancelled by the back key or a touch outside, not on a button.
     */
    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private class ButtonClickListener implements View.OnClickListener {
        private final boolean positive;

        ButtonClickListener(boolean positive) {
            this.positive = positive;
        }

        @Override
        public void onClick(View v) {
            View.OnClickListener listener = positive ? positiveListener : negativeListener;
            if (listener != null) {
                listener.onClick(v);
            }
            // Callers that dismiss in their listener are unaffected: a second dismiss does nothing.
            dialog.dismiss();
        }
    }
}
