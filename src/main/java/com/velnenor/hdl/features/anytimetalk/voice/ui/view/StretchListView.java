/*
 * Measures the list as tall as all of its rows together instead of the height its parent offers,
 * so every row is laid out and none is scrolled out of view.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * This class display all its children
 */
public class StretchListView extends ListView {

    public StretchListView(Context context) {
        super(context);
    }

    public StretchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded; AT_MOST with a huge size makes ListView sum every
        // child's height, and shifting by 2 keeps the size clear of the two mode bits of a
        // MeasureSpec.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
