/*
 * Supplies dialog flows to a list view, one row per flow. Each row is a FrameLayout that wraps the
 * view ViewFactory builds for that flow. Only the last row, and the row before it when the last
 * flow has no dialog items, get extra work. The last row gets the confirm view appended and its
 * children from the current view count onward hidden. A raise spacer (an EmptyView) is then
 * appended so the newest content can sit at a set scroll position. The spacer's size comes from
 * the list, navigation bar, and Centauri heights and the density, which callers set through the
 * setters before rows are built. While any of these is zero, a fixed 72 dp spacer is used instead.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

import jp.co.draratro.agent.client.model.history.DialogFlow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Class which provides view of content list.
 */
public class HistoryAdapter extends BaseAdapter {

    private final Logger mLogger = LoggerFactory.getLogger(HistoryAdapter.class);

    final Context mContext;

    /**
     * The list is kept as passed, so changes to it show up in the next getCount and getView calls.
     */
    List<DialogFlow> mDialogFlowList;
    private int mCentauriHeight;
    private int mNavigationBarHeight;
    private int mListViewHeight;
    private float mDensity;

    /**
     * This is the index of the first child of the last row to hide, and a value of zero also
     * selects case #6 of the spacer sizing.
     */
    private int mCurrentViewCount;

    /**
     * The margin is in dp and is multiplied by mDensity wherever it is compared with pixel
     * heights.
     */
    private final static int HEADER_MARGIN_HEIGHT_DP = 24;

    /**
     * Constructor.
     *
     * @param context
     *            A context
     * @param dialogFlows
     *            A List<DialogFlow>
     */
    public HistoryAdapter(final Context context, final List<DialogFlow> dialogFlows) {
        super();
        mContext = context;
        mDialogFlowList = dialogFlows;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mDialogFlowList.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public Object getItem(final int position) {
        return mDialogFlowList.get(position);
    }

    // Items are not selectable
    @Override
    public boolean isEnabled(final int position) {
        return false;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final DialogFlow dialogFlow = mDialogFlowList.get(position);

        FrameLayout frameLayout;
        if (convertView != null) {
            // A recycled row is cleared so the previous flow's view is not left beneath the new
            // one. The cast assumes every convertView is a FrameLayout that this adapter created.
            frameLayout = FrameLayout.class.cast(convertView);
            frameLayout.removeAllViews();
        } else {
            frameLayout = new FrameLayout(getContext());
        }

        // A fresh flow view is built on every call; only the wrapping frame is reused.
        final View view = ViewFactory.getInstance().getView(getContext(), dialogFlow);

        if ((getCount() - 1) == position) { // Last
            final View confirmView = ViewFactory.getInstance().getConfirmView(
                    getContext(), dialogFlow);
            if ((view != null) && (confirmView != null)) {
                // Appending here assumes the flow view is a LinearLayout whenever a confirm view
                // exists.
                LinearLayout.class.cast(view).addView(confirmView);
            }

            if (view != null) {
                // Hiding uses INVISIBLE, so the hidden children still count toward the heights
                // measured in the steps below.
                setCurrentViewInvisible(view, mCurrentViewCount);
            }

            if ((view != null) && (getTargetViewHeight(view) > 0)
                    && !ViewFactory.getInstance().isEmptyViewToRaisePosition(view)) {
                addEmptyViewToRaisePosition(view);
            }
        } else if ((getCount() - 2) >= 0  && (getCount() - 2) == position) { // Last - 1
            if ((0 == mDialogFlowList.get(getCount() - 1).getDialogItemList().size()) && (view != null)
                    && !ViewFactory.getInstance().isEmptyViewToRaisePosition(view)) {
                if (getTargetViewHeight(view) > 0) {
                    addEmptyViewToRaisePosition(view);
                } else {
                    displaceNavigationBarHeight(view);
                }
            }
        }

        // A null flow view still returns an empty frame, so the list always receives a row.
        if (view != null) {
            frameLayout.addView(view);
        }
        return frameLayout;
    }

    /**
     * getCentauriHeight.
     *
     * @return
     *          Centauri height
     */
    public int getCentauriHeight() {
        return mCentauriHeight;
    }

    /**
     * SetCentauriHeight.
     *
     * @param height
     *  Centauri height
     */
    public void setCentauriHeight(final int height) {
        mCentauriHeight = height;
    }

    /**
     * getNavigationBarHeight.
     *
     * @return
     *          Navigation bar height
     */
    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    /**
     * SetNavigationBarHeight.
     *
     * @param height
     *  Navigation bar height
     */
    public void setNavigationBarHeight(final int height) {
        mNavigationBarHeight = height;
    }

    /**
     * getListViewHeight.
     *
     * @return
     *          List view height
     */
    public int getListViewHeight() {
        return mListViewHeight;
    }

    /**
     * SetListViewHeight.
     *
     * @param height
     *  List view height
     */
    public void setListViewHeight(final int height) {
        mListViewHeight = height;
    }

    /**
     * getDensity.
     *
     * @return
     *          Density
     */
    public float getDensity() {
        return mDensity;
    }

    /**
     * SetDensity.
     *
     * @param density
     *  Density
     */
    public void setDensity(final float density) {
        mDensity = density;
    }

    /**
     * Set current view count.
     * @param currentViewCount
     */
    public void setCurrentViewCount(final int currentViewCount) {
        mCurrentViewCount = currentViewCount;
    }

    /**
     * Sums the measured heights of the children from the last UserUtteranceView to the end, that
     * one included. For example, with children A 100, User 50, B 200, User 40, C 300, the sum
     * restarts at the second User, giving 40 + 300 = 340. It returns 0 when there is no user
     * child, the view is not a ViewGroup, or it measures zero height.
     */
    private int getHeightFromLastUserToLast(final View targetView) {
        if (null == targetView) {
            mLogger.debug("getHeightFromLastUserToLast targetView==null");
            return 0;
        }
        int height = 0;

        if ((targetView != null) && (getTargetViewHeight(targetView) > 0)
                && ViewGroup.class.isInstance(targetView)) {
            ViewGroup viewGroup = ViewGroup.class.cast(targetView);
            View userView = null;
            int tmpHeight = 0;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                boolean isUser = UserUtteranceView.class.isInstance(viewGroup.getChildAt(i));
                mLogger.debug("getHeightFromLastUserToLast ChildAt({}) user={} getHeight={} getMeasuredHeight={} getTargetViewHeight={}",
                        i, isUser, viewGroup.getChildAt(i).getHeight(),
                        viewGroup.getChildAt(i).getMeasuredHeight(),
                        getTargetViewHeight((viewGroup.getChildAt(i))));
                if (isUser) {
                    userView = viewGroup.getChildAt(i);
                    tmpHeight = 0;
                }
                tmpHeight += getTargetViewHeight((viewGroup.getChildAt(i)));
            }
            if (userView != null) {
                height = tmpHeight;
            }
            mLogger.debug("getHeightFromLastUserToLast height={}", height);
        }

        return height;
    }

    private void addEmptyViewToRaisePosition(final View targetView) {
        // Until all four sizes are set, the fixed 72 dp spacer is used in place of a computed one.
        if (!checkEssentialValue()) {
            displaceNavigationBarHeight(targetView);
            return;
        }

        int dialogHeight = getTargetViewHeight(targetView);
        int heightFromLastUserToLast = getHeightFromLastUserToLast(targetView);

        mLogger.debug(
                "addEmptyViewToRaisePosition mListViewHeight={} mCentauriHeight={} mNavigationBarHeight={} dialogHeight={} heightFromLastUserToLast={}"
                , mListViewHeight, mCentauriHeight, mNavigationBarHeight
                , dialogHeight, heightFromLastUserToLast);

        EmptyView emptyView = null;
        // All heights here are in pixels. The spacer height is divided by mDensity because
        // EmptyView multiplies it back to pixels. With no user utterance in the row, a dialog
        // taller than the list gets a navigation-bar-sized spacer (#1). Otherwise the spacer fills
        // the rest of the list (#2): for example, list 1600, dialog 1000, density 2 gives (1600 -
        // 1000) / 2 = 300 dp.
        if (heightFromLastUserToLast == 0) {
            if (dialogHeight > mListViewHeight) { // #1
                mLogger.debug("#1 addEmptyViewToRaisePosition emptyView height={}",
                        (int) (mNavigationBarHeight / mDensity));
                emptyView = new EmptyView(getContext(), (int) (mNavigationBarHeight / mDensity),
                        false, true);
            } else { // #2
                mLogger.debug("#2 addEmptyViewToRaisePosition emptyView height={}",
                        (int) ((mListViewHeight - dialogHeight) / mDensity));
                emptyView = new EmptyView(getContext(),
                        (int) ((mListViewHeight - dialogHeight) / mDensity), false, true);
            }
        } else {
            // Case #3 applies when the part from the last user utterance onward is taller than the
            // list; the spacer then only clears the navigation bar. Case #4 applies when the list
            // space left below the whole dialog exceeds the Centauri height; the spacer fills that
            // space.
            if (mListViewHeight < heightFromLastUserToLast) { // #3
                mLogger.debug("#3 addEmptyViewToRaisePosition emptyView height={}",
                        (int) (mNavigationBarHeight / mDensity));
                emptyView = new EmptyView(getContext(), (int) (mNavigationBarHeight / mDensity),
                        false, true);
            } else if ((mListViewHeight - dialogHeight) > mCentauriHeight) { // #4
                mLogger.debug("#4 addEmptyViewToRaisePosition emptyView height={}",
                        (int) ((mListViewHeight - dialogHeight) / mDensity));
                emptyView = new EmptyView(getContext(),
                        (int) ((mListViewHeight - dialogHeight) / mDensity), false, true);
            } else if ((mListViewHeight - heightFromLastUserToLast
                    - mDensity * HEADER_MARGIN_HEIGHT_DP) > mCentauriHeight) { // #5
                // Case #5 fills the list below the last user utterance, minus the 24 dp header
                // margin, when that is still larger than the Centauri height. For example, list
                // 1600, from-user 600, density 2 gives 1600 - 600 - 48 = 952 px, which exceeds a
                // Centauri height of 300, so the spacer is 476 dp.
                mLogger.debug(
                        "#5 addEmptyViewToRaisePosition emptyView height={}",
                        (int) (((mListViewHeight - heightFromLastUserToLast
                                - (mDensity * HEADER_MARGIN_HEIGHT_DP)) / mDensity)
                        )
                );
                emptyView = new EmptyView(getContext(),
                        (int) (((mListViewHeight - heightFromLastUserToLast - (HEADER_MARGIN_HEIGHT_DP * mDensity)) / mDensity)),
                        false, true);
            } else if (mCurrentViewCount == 0) { // #6
                // Case #6 is used when no children were hidden (view count 0), and the spacer only
                // clears the navigation bar. Otherwise case #7 gives a spacer the height of
                // Centauri.
                mLogger.debug("#6 addEmptyViewToRaisePosition emptyView height={}",
                        (int) (mNavigationBarHeight / mDensity));
                emptyView = new EmptyView(getContext(), (int) (mNavigationBarHeight / mDensity),
                        false, true);
            } else {
                mLogger.debug("#7 addEmptyViewToRaisePosition emptyView height={}",
                        (int) (mCentauriHeight / mDensity));
                emptyView = new EmptyView(getContext(), (int) (mCentauriHeight / mDensity), false, true);
            }
        }

        if (emptyView != null) {
            // The target must be a LinearLayout, or this cast throws.
            LinearLayout.class.cast(targetView).addView(emptyView);
        }

    }

    /**
     * Hides every child from index start onward, except an ExampleView sitting exactly at start.
     * It acts only on a ViewGroup that measures a nonzero height.
     */
    private void setCurrentViewInvisible(final View targetView, int start) {
        if (null == targetView) {
            mLogger.debug("setCurrentViewInvisible targetView==null");
            return;
        }

        if ((targetView != null) && (getTargetViewHeight(targetView) > 0)
                && ViewGroup.class.isInstance(targetView)) {
            ViewGroup viewGroup = ViewGroup.class.cast(targetView);
            for (int i = start; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if ((null != child) && ((i != start) || !(ExampleView.class.isInstance(child)))) {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private int getTargetViewHeight(final View targetView) {
        // Measuring with UNSPECIFIED in both directions yields the view's natural height, not
        // bounded by the list. It also replaces whatever measurement the view held before.
        targetView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return targetView.getMeasuredHeight();
    }

    private boolean checkEssentialValue() {
        // Zero means not yet set. A nonzero density also keeps the divisions by mDensity in
        // addEmptyViewToRaisePosition finite.
        return ((mListViewHeight != 0) && (mNavigationBarHeight != 0) && (mCentauriHeight != 0) && (mDensity != 0));
    }

    private void displaceNavigationBarHeight ( final View targetView ) {
        EmptyView emptyView = null;

        // 72 is in dp and does not depend on any measured size.
        emptyView = new EmptyView(getContext(), 72, false, true);
        if (emptyView != null) {
            LinearLayout.class.cast(targetView).addView(emptyView);
        }
    }

}
