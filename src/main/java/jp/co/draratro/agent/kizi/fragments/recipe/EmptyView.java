/*
 * A blank spacer view built from a fixed layout, with an optional height in density-independent
 * units, a separator line that can be shown or hidden, and a raise flag. The constructors chain so
 * that each one adds a single setting on top of a simpler one. Setting a height needs an activity
 * context, because the display density is read from its window manager. The raise flag is only
 * stored, and callers read it back through isRaise.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Empty View Class.
 */
public class EmptyView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(EmptyView.class);

    /**
     * Only the four-argument constructor sets this; every other constructor leaves it false.
     */
    private boolean mRaise;

    /**
     * Constructor.
     *
     * @param context
     *            A context
     */
    public EmptyView(final Context context) {
        super(context);
        Preconditions.checkNotNull(context);

        // Inflating with this view as the root attaches the layout's children to it, which is what
        // lets the later findViewById calls find empty_view and line.
        LayoutInflater.from(context).inflate(R.layout.sagent_timeline_empty, this);
    }

    /**
     * Constructor.
     *
     * @param context
     *            A context
     * @param height
     *            A height
     */
    public EmptyView(final Context context, final int height) {
        super(context);
        Preconditions.checkNotNull(context);

        LayoutInflater.from(context).inflate(R.layout.sagent_timeline_empty, this);

        final View emptyView = findViewById(R.id.empty_view);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // The context is cast to BaseActivity to reach its window manager, so any other kind of
        // context throws ClassCastException here.
        BaseActivity.class.cast(context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        final ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
        // The height argument is in dp and becomes pixels here; for example, 72 at density 2.0
        // gives 144 px, and the int cast drops any fraction.
        layoutParams.height = (int) (height * displayMetrics.density);
        emptyView.setLayoutParams(layoutParams);
    }

    /**
     * Constructor.
     *
     * @param context
     *            A context
     * @param isLineVisibility
     *            A LineVisibility
     */
    public EmptyView(final Context context, final boolean isLineVisibility) {
        this(context);
        final View lineView = findViewById(R.id.line);
        // INVISIBLE rather than GONE keeps the line's space in the layout, so this flag does not
        // change the spacer's total height.
        lineView.setVisibility((isLineVisibility ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * Constructor.
     *
     * @param context
     *            A context
     * @param height
     *            A height
     * @param isLineVisibility
     *            A LineVisibility
     */
    public EmptyView(final Context context, final int height, final boolean isLineVisibility) {
        this(context, height);
        final View lineView = findViewById(R.id.line);
        lineView.setVisibility((isLineVisibility ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * Constructor.
     *
     * @param context
     *            A context
     * @param height
     *            A height
     * @param isLineVisibility
     *            A LineVisibility
     * @param isRaise
     *            A isRaise
     */
    public EmptyView(final Context context, final int height, final boolean isLineVisibility, final boolean isRaise) {
        this(context, height, isLineVisibility);
        // This runs after the chained constructors have inflated and sized the view, so only the
        // flag is added here.
        mRaise = isRaise;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    /**
     * is raise.
     *
     * @return
     *          true: raise view
     */
    public boolean isRaise() {
        return mRaise;
    }
}
