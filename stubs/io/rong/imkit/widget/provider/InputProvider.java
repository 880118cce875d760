// Stand-in for the Rong IM SDK's InputProvider: extensions of a conversation's input bar.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

    private final RongContext context;

    protected InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    /**
     * An extra input offered next to the text field, registered per conversation type with
     * RongIM.resetInputExtensionProvider. The stand-in's conversation screen takes text only and
     * keeps these registrations without showing them.
     */
    public abstract static class ExtendProvider extends InputProvider {

        protected ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
