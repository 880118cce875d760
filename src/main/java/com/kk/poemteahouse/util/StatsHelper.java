package com.kk.poemteahouse.util;

import android.app.Activity;

import com.kk.poemteahouse.analytics.Analytics;

public class StatsHelper {

    /** Records that the activity's page was shown. */
    public static void recordPageView(Activity activity) {
        Analytics.logEvent(activity, "page_view", "page", activity.getClass().getSimpleName());
    }
}
