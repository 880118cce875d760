/*
 * Holds the callback through which QueryWorker delivers a result together with its query type.
 */
package com.kk.poemteahouse.data;

public class QueryListeners {

    public interface OnResultListener {
        void onResult(int type, Object data);
    }
}
