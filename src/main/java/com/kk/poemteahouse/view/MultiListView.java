/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView. A drag that starts at the
 * top grows the header by half the finger's travel, moving from DONE to PULL, and to RELEASE once
 * it reaches one row height. Lifting in RELEASE calls startRefresh, which fixes the header at row
 * height and calls onRefresh. Load-more runs on a footer click, or when scrolling stops with the
 * last row showing. The caller must call onRefreshComplete or onLoadMoreComplete to end each one,
 * since a refresh blocks both new pulls and load-more.
 */
package com.kk.poemteahouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.poemteahouse.R;

/**
 * A ListView with pull-to-refresh and load-more. Its own refresh row is the first header, so
 * callers' headers and items come after it; its load-more row is the last footer.
 */
public class MultiListView extends ListView {
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    // The header follows the finger at half its speed.
    private static final int PULL_RATIO = 2;

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener refreshListener;
    private OnScrollListener scrollListener;
    /**
     * 50dp in pixels, so 100 at density 2. It is both the pull distance that arms a refresh and
     * the header height while refreshing.
     */
    private final int rowHeight;
    private final LinearLayout headerRow;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    private final LinearLayout footerRow;
    private final TextView footerText;
    private final ProgressBar footerProgress;
    private int state = STATE_DONE;
    /**
     * Set while a load-more is running, so that repeated triggers are ignored until
     * onLoadMoreComplete.
     */
    private boolean loadingMore;
    private boolean footerAble = true;
    // The y of the touch where a pull started, or -1 while no pull is tracked.
    private float pullStartY = -1;

    public MultiListView(Context context) {
        this(context, null);
    }

    public MultiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = (int) (50 * getResources().getDisplayMetrics().density);

        headerRow = buildRow(context);
        headerProgress = (ProgressBar) headerRow.getChildAt(0);
        headerText = (TextView) headerRow.getChildAt(1);
        LinearLayout header = new LinearLayout(context);
        // The header row starts at height 0, so it is invisible until pulled. setHeaderHeight can
        // cast its params because its parent is this LinearLayout.
        header.addView(headerRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Sets the header text before the header is first shown.
        setState(STATE_DONE);
        addHeaderView(header, null, false);

        footerRow = buildRow(context);
        footerProgress = (ProgressBar) footerRow.getChildAt(0);
        footerText = (TextView) footerRow.getChildAt(1);
        footerText.setText(R.string.multi_list_load_more);
        footerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        addFooterView(footer, null, false);

        // Calls super directly, because this class's override only stores the caller's listener.
        super.setOnScrollListener(new EndScrollListener());
    }

    private static LinearLayout buildRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        row.addView(progress);
        TextView text = new TextView(context);
        text.setPadding(12, 0, 12, 0);
        row.addView(text);
        return row;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Shows or hides the load-more row. While hidden, reaching the end loads nothing.
     */
    public void setFooterAble(boolean able) {
        footerAble = able;
        // Only the inner row is hidden, and the footer slot itself stays in the list.
        footerRow.setVisibility(able ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the refreshing header and calls onRefresh, unless a refresh is already running.
     */
    public void startRefresh() {
        // A second call while refreshing would call onRefresh again, so it returns early.
        if (state == STATE_REFRESHING) {
            return;
        }
        setHeaderHeight(rowHeight);
        setState(STATE_REFRESHING);
        // Scrolls to the top so the refreshing header can be seen.
        setSelection(0);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        setHeaderHeight(0);
        setState(STATE_DONE);
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        footerProgress.setVisibility(View.GONE);
        footerText.setText(R.string.multi_list_load_more);
    }

    /**
     * The list keeps its own scroll listener for load-more; the caller's one is called after it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A pull is tracked only when the touch begins with the list at its top.
            pullStartY = isAtTop() ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves during a refresh leave the header alone and just scroll the list.
            if (state == STATE_REFRESHING) {
                break;
            }
            // If the list was scrolled when the touch began, the pull starts from the first move
            // at which the list reaches its top.
            if (pullStartY < 0) {
                if (isAtTop()) {
                    pullStartY = ev.getY();
                }
                break;
            }
            // With a row height of 100, a 250-pixel drag gives 125 and RELEASE, while a 150-pixel
            // drag gives 75 and PULL.
            int pulled = (int) (ev.getY() - pullStartY) / PULL_RATIO;
            if (pulled > 0) {
                setHeaderHeight(pulled);
                setState(pulled >= rowHeight ? STATE_RELEASE : STATE_PULL);
            } else if (state != STATE_DONE) {
                onRefreshComplete();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Only a real lift starts a refresh. A cancel, or a lift before the threshold, just
            // collapses the header.
            if (state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                state = STATE_DONE;
                startRefresh();
            } else if (state == STATE_PULL || state == STATE_RELEASE) {
                onRefreshComplete();
            }
            pullStartY = -1;
            break;
        default:
            break;
        }
        // The event always goes on to ListView, so normal scrolling still works during a pull.
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        // At the top means the first row is showing and its top is not above the list padding.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerRow.getLayoutParams();
        params.height = height;
        headerRow.setLayoutParams(params);
    }

    private void setState(int newState) {
        state = newState;
        headerProgress.setVisibility(newState == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (newState == STATE_REFRESHING) {
            headerText.setText(R.string.multi_list_refreshing);
        } else if (newState == STATE_RELEASE) {
            headerText.setText(R.string.multi_list_release_to_refresh);
        } else {
            headerText.setText(R.string.multi_list_pull_to_refresh);
        }
    }

    private void loadMore() {
        // Load-more is blocked while the footer is hidden, while one is already running, during a
        // refresh, or when there is no listener.
        if (!footerAble || loadingMore || state == STATE_REFRESHING || refreshListener == null) {
            return;
        }
        loadingMore = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText(R.string.multi_list_loading);
        refreshListener.onLoadMore();
    }

    private class EndScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only a list holding rows of its own can reach an end worth loading past.
            if (scrollState == SCROLL_STATE_IDLE
                    && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                    && getLastVisiblePosition() == getCount() - 1) {
                loadMore();
            }
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }
}
