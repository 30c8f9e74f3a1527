/*
 * Stand-in for the android-wheel library (kankan.wheel), which no registry serves: a plain wheel
 * that shows the item above, the current item and the item below, and moves by as many items as a
 * vertical drag covers. Not the library's code.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
    private static final int VISIBLE_ITEMS = 3;
    private WheelViewAdapter adapter;
    private int currentItem;
    private float downY;
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        currentItem = 0;
        showItems();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            int itemHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
            // The wheel moves only when the finger lifts, by the rounded number of item heights
            // dragged, with no animation or fling; the library's wheel follows the finger and can
            // keep moving after a fling.
            int steps = Math.round((downY - event.getY()) / itemHeight);
            currentItem = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps));
            showItems();
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
            return true;
        default:
            return true;
        }
    }

    private void showItems() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = currentItem - 1; i <= currentItem + 1; i++) {
            View item = null;
            if (i >= 0 && i < adapter.getItemsCount()) {
                item = adapter.getItem(i, null, this);
            }
            if (item == null) {
                item = new View(getContext());
                item.setMinimumHeight(1);
            }
            item.setBackgroundColor(i == currentItem ? Color.argb(40, 0, 0, 0) : Color.TRANSPARENT);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
