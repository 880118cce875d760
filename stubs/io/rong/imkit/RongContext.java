// Stand-in for the Rong IM SDK's RongContext: the IM kit's context, made by RongIM.init.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {

    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext());
    }

    /** The kit's context, or null before RongIM.init. */
    public static RongContext getInstance() {
        return instance;
    }
}
