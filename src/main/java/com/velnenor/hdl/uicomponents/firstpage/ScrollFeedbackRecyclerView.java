/*
 * Expands the app bar when the list is scrolled back to its very top with no finger down, such as
 * at the end of a fling. It reaches the host through FeedbackCallback when its context implements
 * it; FirstPageActivity does, reporting its collapsed flag and calling AppBarLayout.setExpanded.
 * Touch state tracked in dispatchTouchEvent gates the expand in onScrolled.
 */
package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollFeedbackRecyclerView extends RecyclerView {

    /**
     * True between ACTION_DOWN and ACTION_UP; while true, onScrolled leaves the app bar to the
     * user's drag.
     */
    private boolean mIsTouching;

    interface FeedbackCallback {
        boolean isAppBarCollapsed();

        void setExpanded(boolean expanded);
    }

    public ScrollFeedbackRecyclerView(Context context) {
        super(context);
    }

    public ScrollFeedbackRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollFeedbackRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        Context context = getContext();
        LayoutManager layoutMgr = getLayoutManager();

        // Needs an upward scroll, a LinearLayoutManager showing position 0 first and zero scroll
        // offset, so dy = -40 ending exactly at the top expands a collapsed bar.
        if (dy < 0) {
            if (context instanceof FeedbackCallback) {
                if (layoutMgr instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) layoutMgr).findFirstVisibleItemPosition() == 0) {
                        if (computeVerticalScrollOffset() == 0) {
                            // Only do this if the appbar is not visible, and only dependent on recyclerview when at the top.
                            FeedbackCallback callback = (FeedbackCallback) context;

                            if (!mIsTouching && callback.isAppBarCollapsed()) {
                                // Scrolling upwards and first item visible and AppBar is hidden.
                                callback.setExpanded(true);
                            }
                        }
                    }
                }
            }
        }
        super.onScrolled(dx, dy);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                break;
            case MotionEvent.ACTION_UP:
                mIsTouching = false;
                break;
        }

        return super.dispatchTouchEvent(e);
    }
}
