// Part of the Rong IM SDK stand-in: what its conversation and conversation-list screens share.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongIM;

/**
 * A screen shown from a URI, given by setUri and kept across re-creation, that reloads while its
 * view lives whenever the IM's data changes.
 */
abstract class UriFragment extends Fragment {

    private Uri uri;
    private final Runnable watcher = new Runnable() {
        @Override
        public void run() {
            reload();
        }
    };

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (uri == null && savedInstanceState != null) {
            uri = savedInstanceState.getParcelable("rong_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("rong_uri", uri);
    }

    /** The URI given by setUri, else the hosting activity's intent data. */
    Uri uri() {
        if (uri == null && getActivity().getIntent() != null) {
            uri = getActivity().getIntent().getData();
        }
        return uri;
    }

    /** Shows the IM's data now and again at each change, until the view is destroyed. */
    void watch() {
        RongIM.getInstance().addChangeWatcher(watcher);
        reload();
    }

    @Override
    public void onDestroyView() {
        RongIM.getInstance().removeChangeWatcher(watcher);
        super.onDestroyView();
    }

    abstract void reload();
}
