/*
 * A ListView that lets the user reorder rows by dragging when sort mode is on. A drag starts from
 * a long press, or from the next ACTION_DOWN after setDragIconTouched(true). The touched row is
 * drawn into a bitmap that floats in a separate window above the list and follows the finger's
 * vertical screen position. While dragging, holding near the top or bottom edge scrolls the list.
 * The DragListener is told of the start, each move and a finger-up stop, so the actual reordering
 * is its job; cancel and outside events end the drag without telling it.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * News Category Setting View
 */
public class NewsCategoryListView extends ListView implements AdapterView.OnItemLongClickListener {

    /**
     * Pixels the list shifts per move event in the outer (fast) and inner (slow) edge bands.
     */
    private static final int SCROLL_SPEED_FAST     = 25;
    private static final int SCROLL_SPEED_SLOW     = 8;

    private final Logger mLogger = LoggerFactory.getLogger(NewsCategoryListView.class);

    private static final Bitmap.Config DRAG_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Copy of the last ACTION_DOWN; startDrag finds the dragged row from it and stopDrag recycles
     * it.
     */
    private MotionEvent mActionDownEvent;

    private boolean mSortable = false;
    private boolean mDragging = false;
    /**
     * The default listener keeps positions unchanged; setDragListener may replace it, even with
     * null, which every call site checks.
     */
    private DragListener mDragListener = new SimpleDragListener();

    private Bitmap mDragBitmap = null;
    private int mBitmapBackgroundColor = Color.argb(255,255,255,255);
    private ImageView mDragImageView = null;
    private WindowManager.LayoutParams mLayoutParams = null;

    /**
     * Adapter position of the row being dragged, as last returned by the listener.
     */
    private int mPositionFrom = AdapterView.INVALID_POSITION;
    /**
     * One-shot flag: the next ACTION_DOWN in sort mode consumes and clears it.
     */
    private boolean mDragIconTouched = false;

    /**
     * onStartDrag and onDuringDrag return the position this view treats as the drag source from
     * then on; this view ignores the result of onStopDrag.
     */
    public interface DragListener {
        int onStartDrag(int from);

        int onDuringDrag(int from, int to);

        boolean onStopDrag(int from, int to);
    }

    public static class SimpleDragListener implements DragListener {
        @Override
        public int onStartDrag(final int from) {
            return from;
        }

        @Override
        public int onDuringDrag(final int from, final int to) {
            return from;
        }

        @Override
        public boolean onStopDrag(final int from, final int to) {
            // By operator precedence this is (from != to && from >= 0) || to >= 0, so from 2, to 2
            // gives true and from -1, to -1 gives false.
            return from != to && from >= 0 || to >= 0;
        }
    }

    public NewsCategoryListView(final Context context) {
        super(context);
        // Every constructor registers the long-press listener, and in sort mode a long press
        // starts a drag.
        setOnItemLongClickListener(this);
    }

    public NewsCategoryListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    public NewsCategoryListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setOnItemLongClickListener(this);
    }

    void setDragIconTouched(boolean b) {
        mDragIconTouched = b;
    }

    public void setDragListener(final DragListener listener) {
        mDragListener = listener;
    }

    public void setSortable(final boolean sortable) {
        mSortable = sortable;
    }

    /**
     * Only records the color painted behind the drag image; super is not called, so the list's own
     * background stays unchanged.
     */
    @Override
    public void setBackgroundColor(final int color) {
        mBitmapBackgroundColor = color;
    }

    public boolean getSortable() {
        return mSortable;
    }

    private int eventToPosition(final MotionEvent ev) {
        return pointToPosition((int) ev.getX(), (int) ev.getY());
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {

        if (!mSortable) {
            // Sort mode is off
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stored on every down, so a later long press or icon-triggered start knows which
                // row was touched.
                storeMotionEvent(ev);
                if (mDragIconTouched) {
                    mDragIconTouched = false;
                    // Start drag
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (duringDrag(ev)) {
                    return true;
                }
                break;
            // Finger up ends the drag and reports the drop row; returning true skips ListView's
            // own handling of this event.
            case MotionEvent.ACTION_UP:
                if (stopDrag(ev, true)) {
                    return true;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (stopDrag(ev, false)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returns false when sort mode is off or no row is under the stored down point, so the
        // long click is not consumed.
        if (!mSortable || mActionDownEvent == null) {
            return false;
        }
        // startDrag still returns false if no row lies under the stored down point.
        return startDrag();
    }

    private void storeMotionEvent(MotionEvent ev) {
        // MotionEvent.obtain makes a copy, because the framework may reuse the original event once
        // dispatch ends.
        mActionDownEvent = MotionEvent.obtain(ev);
    }

    /**
     * Start dragging item from position
     */
    private boolean startDrag() {
        // Drag start

        mPositionFrom = eventToPosition(mActionDownEvent);
        // The position is INVALID_POSITION (-1) when the down point is over no row.
        if (mPositionFrom < 0) {
            return false;
        }
        mDragging = true;
        // getChildByIndex turns the adapter position into a child index; with first visible
        // position 10, position 12 is child 2.
        final View draggedView = getChildByIndex(mPositionFrom);
        Canvas canvas = new Canvas();
        final WindowManager wm = getWindowManager();
        // The bitmap matches the row's size, and the row draws itself into it.
        mDragBitmap = Bitmap.createBitmap(draggedView.getWidth(), draggedView.getHeight(),
                DRAG_BITMAP_CONFIG);
        canvas.setBitmap(mDragBitmap);
        draggedView.draw(canvas);

        // Initialize drag view
        if (mDragImageView != null) {
            // Any overlay left from an earlier drag is removed from the window first.
            wm.removeView(mDragImageView);
        }

        // The layout params are built once and reused for later drags.
        if (mLayoutParams == null) {
            initLayoutParams();
        }


        // Display drag view
        mDragImageView = new ImageView(getContext());
        mDragImageView.setBackgroundColor(mBitmapBackgroundColor);
        mDragImageView.setImageBitmap(mDragBitmap);
        wm.addView(mDragImageView, mLayoutParams);

        // Start drag item
        if (mDragListener != null) {
            mPositionFrom = mDragListener.onStartDrag(mPositionFrom);
        }
        // Running one move step with the down event places the overlay at once.
        return duringDrag(mActionDownEvent);
    }

    /**
     * During drag item
     *
     * @param event
     *            MotionEvent object
     */
    private boolean duringDrag(final MotionEvent event) {
        if (mDragging && mDragImageView != null) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            int scrollSpeed = 0;
            final int listHeight = getHeight();
            final int middle = listHeight / 2;
            final int speedFastHeight = listHeight / 9;
            final int speedSlowHeight = listHeight / 4;
            // Edge scrolling begins only 500 ms after the down time, so the first call from
            // startDrag never scrolls. The bands scale with height: for a 900 px list the fast
            // band is y < 100 or y > 800, and the slow band is y < 225 or y > 675.
            if (event.getEventTime() - event.getDownTime() >= 500) {
                // Scroll speed
                if (y < speedSlowHeight) {
                    if (y < speedFastHeight) {
                        // Scroll to top fastly
                        scrollSpeed = -SCROLL_SPEED_FAST;
                    } else {
                        // Scroll to top slowly
                        scrollSpeed = -SCROLL_SPEED_SLOW;
                    }
                } else if (y > listHeight - speedSlowHeight) {
                    if (y > listHeight - speedFastHeight) {
                        // Scroll to last fastly
                        scrollSpeed = SCROLL_SPEED_FAST;
                    } else {
                        // Scroll to last slowly
                        scrollSpeed = SCROLL_SPEED_SLOW;
                    }
                }
            }

            if (scrollSpeed != 0) {
                // Scrolls by re-placing the row at the list's vertical middle (x = 0); if that
                // point hits no row, such as a divider, it retries one divider plus 64 px lower.
                // If that also misses, getChildAt gets an out-of-range index and returns null, so
                // no scroll happens.
                final int position = pointToPosition(0, middle);
                int viewPosition = position;
                if (position == -1) {
                    viewPosition = pointToPosition(0, middle + getDividerHeight() + 64);
                }

                final View view = getChildByIndex(viewPosition);
                if (view != null) {
                    // Moving that row's top by -scrollSpeed scrolls the content: top 400 with
                    // speed 25 puts the row at 375, which moves later rows up.
                    setSelectionFromTop(viewPosition, view.getTop() - scrollSpeed);
                }
            }

            if (mDragImageView.getHeight() < 0) {
                mDragImageView.setVisibility(View.INVISIBLE);
            } else {
                mDragImageView.setVisibility(View.VISIBLE);
            }

            // Updated before every relayout so the overlay tracks the finger.
            updateLayoutParams((int) event.getRawY());
            getWindowManager().updateViewLayout(mDragImageView, mLayoutParams);

            // During drag item
            if (mDragListener != null) {
                // The target is -1 when the finger is over no row; the listener's return value
                // becomes the new source.
                int positionTo = pointToPosition(x, y);
                mPositionFrom = mDragListener.onDuringDrag(mPositionFrom, positionTo);
            }
            return true;
        }
        return false;
    }

    /**
     * finish drag item
     *
     * @param event
     *            MotionEvent object
     * @return True if stopped drag
     */
    private boolean stopDrag(final MotionEvent event, final boolean isTouchUp) {
        if (!mDragging) {
            // Stopped already
            return false;
        }
        // Only a finger-up reports a drop, giving the row under the up point, which may be -1.
        if (isTouchUp && mDragListener != null) {
            mDragListener.onStopDrag(mPositionFrom, eventToPosition(event));
        }
        mDragging = false;

        // Remove drag view
        if (mDragImageView != null) {
            getWindowManager().removeView(mDragImageView);
            mDragImageView = null;
            mDragBitmap = null;

            // obj to null
            mActionDownEvent.recycle();
            mActionDownEvent = null;

            return true;
        }
        return false;
    }

    private View getChildByIndex(final int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    protected WindowManager getWindowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    protected void initLayoutParams() {
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so touches keep reaching the list under the overlay;
        // no-limits lets the overlay be placed beyond the screen edges.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.windowAnimations = 0;

        // Starts at the list's left and top in its parent; updateLayoutParams then overwrites y on
        // every move.
        mLayoutParams.x = getLeft();
        mLayoutParams.y = getTop();
    }

    protected void updateLayoutParams(final int rawY) {
        // Overlay y is the raw screen Y minus 220 px; x is never changed after initLayoutParams.
        mLayoutParams.y = rawY - 220;
    }
}
