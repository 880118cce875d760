package com.kk.poemteahouse.view;

import android.content.Context;

/**
 * A yes/no question; all of its behaviour is MessageDialog's.
 */
public class ConfirmDialog extends MessageDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }
}
