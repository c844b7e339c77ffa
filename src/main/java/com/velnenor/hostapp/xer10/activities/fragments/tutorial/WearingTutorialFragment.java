/*
 * Guides the user through wearing the device by cycling pages in a child container: HOLD, INSERT,
 * GET_FIT_IN, then HOLD again. The page changes every 4000 ms until one full pass has finished and
 * wearing is detected. It then shows the DONE page and clicks Next on the host activity 2000 ms
 * later. The depth of the child back stack records the current page, because HOLD and DONE clear
 * the stack and are not added to it, while INSERT and GET_FIT_IN are each added. One Handler
 * carries both runnables. onPause clears it and removes the listeners, and onResume registers them
 * again and reschedules.
 */
package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.useraction.UserActionController;

import jp.co.draratro.agent.client.activities.TutorialControlProvider;

/**
 * Fragment for prompting to fit into a user's ear.
 * <ul>
 * <li>Display wearing guide image &amp; text.</li>
 * <li>Change guide title, image &amp; text after 4 sec.</li>
 * <li>Detect 'WEARING' status. After that, set DONE guide image &amp; text and perform next tutorial.</li>
 * </ul>
 *
 */
public class WearingTutorialFragment extends BaseTutorialFragment implements UserActionController.UserActionListener {
    /**
     * Time the DONE page stays on screen before Next is clicked.
     */
    private static final long PERFORM_DONE_TUTORIAL_DELAY_MS = 2000L;
    private static final long WEARING_GUIDE_CHANGE_DELAY_MS = 4000L;

    /**
     * Child back-stack depth while the named page is showing. getNextItem uses these values to
     * choose the page that follows.
     */
    private static final int HOLD_XEA10_BACK_STACK_COUNT = 0;
    private static final int INSERT_XEA10_BACK_STACK_COUNT = 1;
    private static final int GET_FIT_IN_XEA10_BACK_STACK_COUNT = 2;

    private static final Class<WearingTutorialFragment> LOG_TAG = WearingTutorialFragment.class;

    private UserActionController mUserActionController;
    private WearingGuideItem mCurrentWearingGuideItem;
    private Handler mWearingGuideHandler;
    /**
     * Set once the GET_FIT_IN page has been shown for a full interval and never cleared here.
     * Until it is set, wearing is ignored.
     */
    private boolean mPlayedOneTime;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mUserActionController = (UserActionController) Feature.get("hostapp_feature_user_action", activity);
        // A Handler created without a Looper on the attaching thread, which is normally the main
        // thread, so both runnables post back to it.
        mWearingGuideHandler = new Handler();
        mCurrentWearingGuideItem = createItem(WearingGuideType.HOLD);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only done on a fresh start, so recreating the fragment does not lay another HOLD page
        // over the restored child fragment.
        if (savedInstanceState == null) {
            updateWearingGuideFragment(R.id.content_wearing_tutorial);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_wearing_tutorial_root, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TutorialControlProvider controlProvider = (TutorialControlProvider) getActivity();
        controlProvider.setBackButtonState(false, false);
        controlProvider.setNextButtonState(false, false);
        controlProvider.setDoneButtonState(false, false);
        controlProvider.setStepIndicatorState(true);

        mUserActionController.registerUserActionListener(this);
        // If the user is already wearing the device after a full pass, DONE is shown at once and
        // Next follows 2000 ms later. Otherwise a DONE page that was left by pausing is reset to
        // HOLD and the cycle restarts.
        if (mUserActionController.isWearing() && mPlayedOneTime) {
            mCurrentWearingGuideItem = createItem(WearingGuideType.DONE);
            updateWearingGuideFragment(false, true, R.id.content_wearing_tutorial);
            mWearingGuideHandler.postDelayed(mNextTutorialRunnable, PERFORM_DONE_TUTORIAL_DELAY_MS);
        } else {
            if (mCurrentWearingGuideItem.mType == WearingGuideType.DONE) {
                mCurrentWearingGuideItem = createItem(WearingGuideType.HOLD);
                updateWearingGuideFragment(R.id.content_wearing_tutorial);
            } else {
                controlProvider.setSkipButtonState(true, true);
            }
            mWearingGuideHandler.postDelayed(mWearingGuideRunnable, WEARING_GUIDE_CHANGE_DELAY_MS);
        }
        // Registered after this resume's runnable is posted. From then on, any change to the child
        // back stack, including a pop, restarts the 4000 ms timer.
        getChildFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mUserActionController.unregisterUserActionListener(this);
        // Removes both pending runnables, so no page change or Next click happens while the
        // fragment is paused.
        mWearingGuideHandler.removeCallbacksAndMessages(null);
        getChildFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
    }

    @Override
    public void hideTutorialContents() {
        // nop
    }

    @Override
    public void onUserAction(UserActionController.UserAction action) {
        if (UserActionController.UserAction.WEARING == action) {
            HostAppLog.d(LOG_TAG, "Detected wearing status.");
            // Wearing is ignored before one full pass. Example: HOLD shows at 0 s, INSERT at 4 s
            // and GET_FIT_IN at 8 s, and mPlayedOneTime is set at 12 s, so detection counts only
            // from then on.
            if (!mPlayedOneTime) {
                return;
            }
            scheduleNextTutorial();
        }
    }

    private void scheduleNextTutorial() {
        // Clears any pending page change first, so the cycle cannot replace the DONE page.
        mWearingGuideHandler.removeCallbacksAndMessages(null);
        mCurrentWearingGuideItem = createItem(WearingGuideType.DONE);
        updateWearingGuideFragment(false, true, R.id.content_wearing_tutorial);
        mWearingGuideHandler.postDelayed(mNextTutorialRunnable, PERFORM_DONE_TUTORIAL_DELAY_MS);
    }

    private void updateWearingGuideFragment(int containerId) {
        updateWearingGuideFragment(true, true, containerId);
    }

    private void updateWearingGuideFragment(boolean isFadeIn, boolean isFadeOut, int containerId) {

        HostAppLog.d(LOG_TAG, "updateWearingGuideFragment item type :" + String.valueOf(mCurrentWearingGuideItem.mType));
        // HOLD and DONE pop the whole child stack and are not added, so each sits at depth 0. The
        // Skip button is shown on every page except DONE.
        boolean shouldPopBackStack = mCurrentWearingGuideItem.mType == WearingGuideType.HOLD
                || mCurrentWearingGuideItem.mType == WearingGuideType.DONE;
        boolean shouldAddBackStack = !shouldPopBackStack;
        boolean shouldSkip = mCurrentWearingGuideItem.mType != WearingGuideType.DONE;

        if (shouldPopBackStack) {
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Activity activity = getActivity();
        if (activity != null) {
            TutorialControlProvider controlProvider = (TutorialControlProvider) activity;
            controlProvider.setSkipButtonState(shouldSkip, true);
        }

        replaceFragment(isFadeIn, isFadeOut, shouldAddBackStack, null, containerId,
                mCurrentWearingGuideItem.getFragment());
    }

    private void replaceFragment(boolean isFadeIn, boolean isFadeOut, boolean addToBackStack, String backStackName,
            int containerId, Fragment fragment) {
        // 0 means no animation. The same pair is used both for the replace and for popping it
        // back.
        int enter = isFadeIn ? android.R.animator.fade_in : 0;
        int exit = isFadeOut ? android.R.animator.fade_out : 0;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(enter, exit, enter,
                exit);
        if (addToBackStack) {
            transaction.addToBackStack(backStackName);
        }
        transaction.replace(containerId, fragment);
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved. The cost is that this change is not kept in the saved state.
        transaction.commitAllowingStateLoss();
    }

    private WearingGuideItem getNextItem() {

        WearingGuideItem item;
        // Example: at depth 1, where INSERT is showing, the next page is GET_FIT_IN. At depth 2 or
        // deeper, the cycle returns to HOLD.
        switch (getChildFragmentManager().getBackStackEntryCount()) {
            case HOLD_XEA10_BACK_STACK_COUNT:
                item = createItem(WearingGuideType.INSERT);
                break;
            case INSERT_XEA10_BACK_STACK_COUNT:
                item = createItem(WearingGuideType.GET_FIT_IN);
                break;
            case GET_FIT_IN_XEA10_BACK_STACK_COUNT:
                item = createItem(WearingGuideType.HOLD);
                break;
            default:
                item = createItem(WearingGuideType.HOLD);
                break;
        }
        return item;
    }

    private WearingGuideItem createItem(WearingGuideType type) {

        WearingGuideItem item;
        switch (type) {
            case HOLD:
                item = new WearingGuideItem(R.drawable.host_wearing_tutorial_image,
                        R.string.host_strings_put_into_ear_guide_1_txt, WearingGuideType.HOLD);
                break;
            case INSERT:
                item = new WearingGuideItem(R.drawable.host_wearing_tutorial_2_image,
                        R.string.host_strings_put_into_ear_guide_2_txt, WearingGuideType.INSERT);
                break;
            case GET_FIT_IN:
                item = new WearingGuideItem(R.drawable.host_wearing_tutorial_3_image,
                        R.string.host_strings_put_into_ear_guide_3_txt, WearingGuideType.GET_FIT_IN);
                break;
            case DONE:
                // DONE reuses the GET_FIT_IN image and only changes the text.
                item = new WearingGuideItem(R.drawable.host_wearing_tutorial_3_image,
                        R.string.host_strings_put_into_ear_guide_4_txt, WearingGuideType.DONE);
                break;
            // Falls back to the HOLD page for any other value.
            default:
                item = new WearingGuideItem(R.drawable.host_wearing_tutorial_image,
                        R.string.host_strings_put_into_ear_guide_1_txt, WearingGuideType.HOLD);
                break;
        }
        return item;
    }

    private enum WearingGuideType {
        HOLD, INSERT, GET_FIT_IN, DONE;
    }

    private static class WearingGuideItem {
        private final int mImageId;
        private final int mDescriptionTextId;
        private final WearingGuideType mType;

        public WearingGuideItem(int imageId, int descriptionTextId, WearingGuideType type) {
            mImageId = imageId;
            mDescriptionTextId = descriptionTextId;
            mType = type;
        }

        /**
         * Builds a new contents fragment on each call, passing the resource IDs as its arguments.
         */
        public Fragment getFragment() {
            Bundle bundle = new Bundle();
            bundle.putInt(WearingTutorialContentsFragment.KEY_WEARING_IMAGE, mImageId);
            bundle.putInt(WearingTutorialContentsFragment.KEY_WEARING_DESCRIPTION, mDescriptionTextId);
            WearingTutorialContentsFragment f = new WearingTutorialContentsFragment();
            f.setArguments(bundle);
            return f;
        }
    }

    private Runnable mWearingGuideRunnable = new Runnable() {
        @Override
        public void run() {
            // The pass counts as complete when this runnable fires while GET_FIT_IN is showing,
            // which is 4000 ms after GET_FIT_IN was shown.
            if (mCurrentWearingGuideItem.mType == WearingGuideType.GET_FIT_IN) {
                mPlayedOneTime = true;
            }

            if (mUserActionController.isWearing() && mPlayedOneTime) {
                HostAppLog.d(LOG_TAG, "Wearing guide played one time and wearing detected.");
                scheduleNextTutorial();
            } else {
                mCurrentWearingGuideItem = getNextItem();
                updateWearingGuideFragment(R.id.content_wearing_tutorial);
                // A HOLD page reposts the runnable here. INSERT and GET_FIT_IN are rescheduled by
                // the back-stack listener when their entry is added.
                if (mCurrentWearingGuideItem.mType == WearingGuideType.HOLD) {
                    // repeat
                    mWearingGuideHandler.postDelayed(mWearingGuideRunnable, WEARING_GUIDE_CHANGE_DELAY_MS);
                }
            }
        }
    };

    private Runnable mNextTutorialRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs 2000 ms after it is posted, so the fragment may already be detached. The
            // null check skips the click in that case.
            Activity activity = getActivity();
            if (activity != null) {
                TutorialControlProvider controlProvider = (TutorialControlProvider) activity;
                controlProvider.performNextButtonClick();
            }
        }
    };

    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            HostAppLog.d(LOG_TAG,
                    "onBackStackChanged stack :" + getChildFragmentManager().getBackStackEntryCount());
            // Returns early on the DONE page, because the removeCallbacksAndMessages call below
            // would also cancel the pending Next click.
            if (mCurrentWearingGuideItem.mType == WearingGuideType.DONE) {
                return;
            }
            mWearingGuideHandler.removeCallbacksAndMessages(null);
            mWearingGuideHandler.postDelayed(mWearingGuideRunnable, WEARING_GUIDE_CHANGE_DELAY_MS);

        }
    };
}
