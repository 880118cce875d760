/*
 * Lays out every adapter item side by side in one row, building all the children at once when the
 * data changes instead of recycling them. scrollPos is the number of pixels the row is shifted
 * left. Drags change it directly and flings drive it through a Scroller, and both then request a
 * layout. onLayout measures the children, clamps scrollPos to the width that can be scrolled, and
 * places the children end to end. While a fling runs, onLayout posts another task after each pass.
 * The child under the finger shows as pressed from touch-down until a drag, fling, tap or long
 * press.
 */
package com.kk.poemteahouse.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * An AdapterView that lays its adapter's items out left to right, scrolled and flung by touch;
 * a tap on an item reaches the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    /**
     * When true, the next onLayout throws away the children and builds one for each adapter item.
     */
    boolean dataChanged;
    boolean endReachedNotified;
    final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new HorizontalListDataObserver(this);
    private final Scroller scroller;
    private ListAdapter adapter;
    private View pressedChild;
    /**
     * Zero puts the first item at the left edge. onLayout keeps this value between 0 and the total
     * child width minus the view width.
     */
    private int scrollPos;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch-down stops a running fling so that the finger catches the row.
                scroller.forceFinished(true);
                pressedChild = childAt(e);
                if (pressedChild != null) {
                    pressedChild.setPressed(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                releasePressedChild();
                // dx is the previous x minus the current x, so it is positive when the finger
                // moves left. Adding it shifts the content left along with the finger.
                scrollPos += (int) dx;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                releasePressedChild();
                // The velocity is negated because a leftward fling has a negative vx but must
                // increase scrollPos. The upper bound is left open here and the real limit is
                // applied in onLayout.
                scroller.fling(scrollPos, 0, (int) -vx, 0, 0, Integer.MAX_VALUE, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                releasePressedChild();
                View child = childAt(e);
                if (child != null) {
                    // The child's index is its adapter position, because onLayout adds exactly one
                    // child per item, in order from 0.
                    int position = indexOfChild(child);
                    performItemClick(child, position, adapter.getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                releasePressedChild();
            }
        });
        setOnTouchListener(new HorizontalListTouchListener(this));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, so setSelection below does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Back to the first item; the children are made again at the next layout. */
    void reset() {
        scroller.forceFinished(true);
        scrollPos = 0;
        // Removing the views inside layout requests no layout of its own. setAdapter asks for one
        // right after.
        removeAllViewsInLayout();
        dataChanged = true;
    }

    void releasePressedChild() {
        if (pressedChild != null) {
            pressedChild.setPressed(false);
            pressedChild = null;
        }
    }

    /**
     * Returns the first child whose hit rectangle, in this view's coordinates, holds the touch. It
     * returns null for a touch past the last item.
     */
    private View childAt(MotionEvent e) {
        Rect hit = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(hit);
            if (hit.contains((int) e.getX(), (int) e.getY())) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            dataChanged = false;
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // An item view that has no layout params takes its natural width and the full
                    // height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified width lets each child take its natural width, while the height is
            // fixed to this view's.
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            width += child.getMeasuredWidth();
        }
        // While a fling is running, this advances it to the current time and takes its x.
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrX();
        }
        // For example, children 900 wide in a view 300 wide give a limit of 600. A scrollPos of
        // 650 becomes 600 and the fling stops. Content narrower than the view gives 0.
        int maxPos = Math.max(0, width - (right - left));
        if (scrollPos < 0 || scrollPos > maxPos) {
            scrollPos = Math.max(0, Math.min(scrollPos, maxPos));
            scroller.forceFinished(true);
        }
        // With scrollPos 120, the first child spans -120 to its width minus 120, and each next
        // child starts where the one before it ended.
        int x = -scrollPos;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // A fling that is still running needs another layout pass to move on.
        if (!scroller.isFinished()) {
            post(new HorizontalListLayoutRunnable(this));
        }
    }
}
