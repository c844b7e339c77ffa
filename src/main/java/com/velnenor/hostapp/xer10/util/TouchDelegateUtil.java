/*
 * Enlarges a view's touchable area by installing a TouchDelegate on its parent.
 */
package com.velnenor.hostapp.xer10.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class TouchDelegateUtil {

    public static void expandTouchArea(View T, View v, int left, int top, int right, int bottom) {
        Rect bound = new Rect();
        // The rectangle is read in the parent's coordinates at call time, so v must already be
        // laid out; each edge then moves outward, e.g. left 10 turns a left edge of 50 into 40.
        v.getHitRect(bound);
        bound.left -= left;
        bound.top -= top;
        bound.right += right;
        bound.bottom += bottom;

        if (View.class.isInstance(T)) {
            ((View) v.getParent()).setTouchDelegate(new TouchDelegate(bound, v));
        }
    }
}
