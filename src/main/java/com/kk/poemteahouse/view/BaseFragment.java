package com.kk.poemteahouse.view;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.kk.poemteahouse.net.RequestQueueHolder;

public class BaseFragment extends Fragment {

    /** The tag of this fragment's requests; they are cancelled when it is destroyed. */
    protected final Object requestTag = new Object();

    public void showToast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestQueueHolder.getQueue().cancelAll(requestTag);
    }
}
