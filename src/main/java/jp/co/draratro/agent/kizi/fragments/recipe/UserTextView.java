/*
 * A TextView whose constructors pass straight through to the platform ones and whose only change
 * is that it measures 6 pixels wider than the platform would.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class UserTextView extends TextView {
    public UserTextView(Context context) {
        super(context);
    }

    public UserTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UserTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the normal measure, the width gets 6 raw pixels (not dp) and the height is
        // unchanged; a measured width of 100 becomes 106. The spec is not checked again, so the
        // result can exceed an AT_MOST or EXACTLY width.
        setMeasuredDimension(getMeasuredWidth() + 6, getMeasuredHeight());
    }
}
