/*
 * Runs a home-screen card for a voice talk group, choosing in bindViewHolder between a large
 * first-run view and a small live view with a member list, talk timer, enable switch and disabled
 * mask. A connection-event listener is registered in onStarted and removed in onFinished (also on
 * card tap). It updates the shared AnytimeTalkGroupItem list on the calling thread and posts
 * adapter and view changes to a main-looper handler. Accessory connect and disconnect calls update
 * the switch when a holder is bound, or else set a flag so the next small-view bind applies the
 * connection state once. An empty group list while a target group exists schedules a single
 * delayed refresh.
 */
package com.velnenor.hostapp.xer10.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.UserListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingTimerAnimation;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItem;
import com.velnenor.hdl.features.anytimetalk.voice.ui.view.StretchListView;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea10.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * First page card item for Anytime Talk.
 */
public class AnytimeTalkCardItem extends FirstPageItem implements CompoundButton.OnCheckedChangeListener {

    /**
     * Class object used as the tag for every HostAppLog call here.
     */
    private static final Class<AnytimeTalkCardItem> LOG_TAG = AnytimeTalkCardItem.class;

    /**
     * Group sizes used as switch cases in updateSmallImage; a count above five falls to the
     * default branch and keeps the minimum height and talk-on image.
     */
    private static final int ANYTIME_TALK_GROUP_MEMBERS_0 = 0;
    private static final int ANYTIME_TALK_GROUP_MEMBERS_1 = 1;
    private static final int ANYTIME_TALK_GROUP_MEMBERS_2 = 2;
    private static final int ANYTIME_TALK_GROUP_MEMBERS_3 = 3;
    private static final int ANYTIME_TALK_GROUP_MEMBERS_4 = 4;
    private static final int ANYTIME_TALK_GROUP_MEMBERS_5 = 5;

    /**
     * Delay in ms before mUpdateGroupListRunnable retries reading the group list.
     */
    private static final int DELAY_TIME_MS = 1000;

    /**
     * Time in ms the enable switch stays disabled after the user flips it, so it cannot be flipped
     * again during those 4 seconds.
     */
    private static final int TOGGLE_SWITCH_DELAY = 4000;

    private final int mTitleResId;

    private final int mBigSubTextResId;

    private final int mSmallDisabledSubTextResId;

    private final int mBigImageResId;

    private final int mSmallImageResId;

    /**
     * Supplied by the creator and run on each tap of the big or small card, before the first-run
     * flag is cleared.
     */
    private final Runnable mRunnable;

    private final FirstRunCardPreferenceManager.FirstRunCardType mCardType;

    private final UserListAdapter mAdapter;

    private final Context mContext;

    /**
     * Recreated on every bindViewHolder and null before the first bind, which
     * changeCardStateOnConnection checks.
     */
    private AnytimeTalkSettings mAnytimeTalkSettings;

    private AccessoryController mAccessoryController;

    /**
     * Main-looper handler; callbacks and accessory notifications post through it so view changes
     * run on the main thread whatever thread delivered the event.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Assigned only in bindViewHolder, yet dereferenced by onTalkError, controlViewVisibility and
     * the retry logic, so those paths need a prior bind.
     */
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    private TalkingTimerAnimation mTalkingTimerAnimation;

    /**
     * Null until the first bind; most helpers return early while it is null, so events before
     * binding only touch the shared group list.
     */
    private AnytimeTalkCardViewHolder mViewHolder;

    /**
     * Starts true so the first small-view bind syncs the switch with the accessory; set again when
     * a connection change arrives with no holder bound, and cleared once applied.
     */
    private boolean mNeedCardStateChange = true;

    /**
     * Non-null while a one-shot layout listener is registered, so repeated updateSmallImage calls
     * do not stack listeners.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mSmallCardOnGlobalLayoutListener = null;

    private final ConnectionEventListener mConnectionEventListener =
            new BaseConnectionEventListener() {
                // Both membership-change callbacks here and below follow the same order: reload
                // adapter data, resize the small image for the new count, then redraw the list.
                @Override
                public void onUserFound(@NonNull String groupId, @NonNull UserInfo info) {
                    HostAppLog.d(LOG_TAG, "onUserFound");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.refreshUserInfo();
                            updateSmallImage();
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onMyTalkStarted(@NonNull String groupId) {
                    HostAppLog.d(LOG_TAG, "onMyTalkStarted");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A talk error left from an earlier attempt is cleared before the own
                            // row is marked talking and the shared timer animation is started.
                            mAdapter.clearTalkError();
                            mAdapter.updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState.TALKING);
                            mAdapter.handleMyTalkTimeAnimation(mTalkingTimerAnimation,
                                    AnytimeTalkVoiceController.TalkState.TALKING);
                        }
                    });
                }

                @Override
                public void onTalkStarted(@NonNull String groupId, @NonNull final UserInfo userInfo) {
                    HostAppLog.d(LOG_TAG, "onTalkStarted() userId : " + userInfo.getId());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Passes a null error type for this user before setting them to
                            // talking, then drives the shared timer animation for that user.
                            mAdapter.updateTalkError(null, userInfo);
                            mAdapter.updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState.TALKING, userInfo);
                            mAdapter.handleOtherTalkTimeAnimation(mTalkingTimerAnimation,
                                    AnytimeTalkVoiceController.TalkState.TALKING, userInfo);
                        }
                    });
                }

                @Override
                public void onMyTalkStopped(@NonNull String groupId) {
                    HostAppLog.d(LOG_TAG, "onMyTalkStopped");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stopping mirrors onMyTalkStarted with NOT_TALKING, so the error, row
                            // state and timer animation are reset together.
                            mAdapter.clearTalkError();
                            mAdapter.updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                            mAdapter.handleMyTalkTimeAnimation(mTalkingTimerAnimation,
                                    AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                        }
                    });
                }

                @Override
                public void onTalkStopped(@NonNull String groupId, @NonNull final UserInfo userInfo) {
                    HostAppLog.d(LOG_TAG, "onTalkStopped() userId : " + userInfo.getId());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState.NOT_TALKING, userInfo);
                            mAdapter.handleOtherTalkTimeAnimation(mTalkingTimerAnimation,
                                    AnytimeTalkVoiceController.TalkState.NOT_TALKING, userInfo);
                        }
                    });
                }

                @Override
                public void onUserLeft(@NonNull String groupId, @NonNull final String userId) {
                    // The shared list is edited synchronously, before the post. When the leaving
                    // id is the own user the whole list is cleared; an unknown id (null lookup) or
                    // another member is removed by id.
                    AnytimeTalkUserItem info = AnytimeTalkGroupItem.getUserInfo(userId);
                    if (info != null && info.isSelf()) {
                        AnytimeTalkGroupItem.clearList();
                    } else {
                        AnytimeTalkGroupItem.removeUser(userId);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.refreshUserInfo();
                            updateSmallImage();
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onOnlineStateChanged(@NonNull String groupId, final @NonNull UserInfo userInfo) {
                    HostAppLog.d(LOG_TAG, "onOnlineStateChanged() userId : " + userInfo.getId());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateOtherOnlineStatus(userInfo.getOnlineState(), userInfo);
                        }
                    });
                }

                @Override
                public void onMyOnlineStateChanged(@NonNull String groupId, final @NonNull OnlineState onlineState) {
                    HostAppLog.d(LOG_TAG, "onMyOnlineStateChanged = " + onlineState.name());

                    // Going offline empties the shared list at once, so the posted refresh below
                    // already sees zero members and shrinks the card.
                    if (onlineState == OnlineState.OFFLINE) {
                        AnytimeTalkGroupItem.clearList();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            controlViewVisibility();
                            // Only ONLINE is pushed to the adapter; other states act through
                            // controlViewVisibility and the emptied list.
                            if (OnlineState.ONLINE == onlineState) {
                                mAdapter.updateMyOnlineStatus(onlineState);
                            }
                            // Refreshes and, if the list is still empty while a target group
                            // exists and the feature is enabled, schedules one retry after
                            // DELAY_TIME_MS.
                            refreshUserInfoWithRetry();
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onNetworkStateChanged(final boolean isNetworkAvailable) {
                    HostAppLog.d(LOG_TAG, "onNetworkStateChanged() isNetworkAvailable : " + isNetworkAvailable);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The disabled mask is shown exactly when the network is unavailable.
                            updateSmallViewMask(!isNetworkAvailable);
                        }
                    });
                }

                @Override
                public void onTalkError(@NonNull String groupId, final @NonNull ConnectionEventListener.TalkErrorType talkErrorType, final UserInfo userInfo) {
                    // Errors are dropped when the own talk state is NOT_TALKING; any other state
                    // lets them through to the posted handler.
                    AnytimeTalkVoiceController.TalkState myTalkStatus = mAnytimeTalkVoiceController.getMyTalkState();
                    if (myTalkStatus == AnytimeTalkVoiceController.TalkState.NOT_TALKING) {
                        return;
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only two error types are handled: a single lost target needs a
                            // non-null user, and all-lost marks every row; any other type posts
                            // nothing visible.
                            if (talkErrorType == ConnectionEventListener.TalkErrorType.TARGET_USER_LOST) {
                                if (userInfo != null) {
                                    mAdapter.updateTalkError(talkErrorType, userInfo);
                                }
                            } else if (talkErrorType == ConnectionEventListener.TalkErrorType.ALL_TARGET_USER_LOST) {
                                mAdapter.updateTalkErrorAll(talkErrorType);
                            }
                        }
                    });
                }

                @Override
                public void onExpiredAccessIdRemoved(@NonNull String groupId, @NonNull String accessIdStr,
                                                     int accessIdInt) {
                    // Removes the member keyed by the decimal text of the int id, so accessIdInt
                    // 42 removes "42".
                    AnytimeTalkGroupItem.removeUser(String.valueOf(accessIdInt));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.refreshUserInfo();
                            updateSmallImage();
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };

    /**
     * Constructor.
     */
    AnytimeTalkCardItem(final Context context,
                        final int id,
                        final int titleResId,
                        final int bigSubTextResId,
                        final int smallDisabledSubTextResId,
                        final int bigImageResId,
                        final int smallImageResId,
                        final Runnable runnable,
                        final FirstRunCardPreferenceManager.FirstRunCardType cardType) {
        // Stores resource ids and collaborators; the accessory controller comes from Feature by
        // key and is also used when syncing the switch on bind.
        super(id);
        mAdapter = new UserListAdapter(context, UserListAdapter.IconType.CARD);
        mTitleResId = titleResId;
        mBigSubTextResId = bigSubTextResId;
        mSmallDisabledSubTextResId = smallDisabledSubTextResId;
        mBigImageResId = bigImageResId;
        mSmallImageResId = smallImageResId;
        mRunnable = runnable;
        mCardType = cardType;
        mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory", context);
        mContext = context;
    }

    @Override
    public void bindViewHolder(final Context context, RecyclerView.ViewHolder viewHolder) {
        // The cast relies on the holder coming from AnytimeTalkCardViewHolderFactory.
        mViewHolder = (AnytimeTalkCardViewHolder) viewHolder;
        final FirstRunCardPreferenceManager firstRunCardManager = new FirstRunCardPreferenceManager(context, mCardType);
        mAnytimeTalkSettings = new AnytimeTalkSettings(context);
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", context
        );

        // A tap runs the supplied action, marks the first-run card as seen, and unregisters the
        // connection listener through onFinished.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRunnable.run();
                firstRunCardManager.setDisplayFirstRunCard(false);
                onFinished(mAnytimeTalkVoiceController);
            }
        };

        // Once setup is complete the first-run flag is forced off, so the small view is chosen
        // below.
        if (mAnytimeTalkSettings.isAnytimeTalkSetupCompleted()) {
            firstRunCardManager.setDisplayFirstRunCard(false);
        }

        // Enabled means the last accessory reports connected; a disabled card gets its mask shown.
        final boolean enable = isEnable();

        // First-run path: only the big view is shown and wired; timer, switch and user list are
        // not touched.
        if (firstRunCardManager.isDisplayFirstRunCard()) {
            mViewHolder.mSmallView.setVisibility(View.GONE);

            mViewHolder.mBigView.setEnabled(enable);
            mViewHolder.mBigView.setVisibility(View.VISIBLE);
            mViewHolder.mBigView.setOnClickListener(onClickListener);

            mViewHolder.mBigTitle.setText(mTitleResId);
            mViewHolder.mBigSubText.setText(mBigSubTextResId);
            mViewHolder.mBigImage.setImageResource(mBigImageResId);

            if (enable) {
                mViewHolder.mBigDisabledViewMask.setVisibility(View.GONE);
            } else {
                mViewHolder.mBigDisabledViewMask.setVisibility(View.VISIBLE);
            }
        } else {
            mViewHolder.mBigView.setVisibility(View.GONE);

            mViewHolder.mSmallView.setEnabled(enable);
            mViewHolder.mSmallView.setVisibility(View.VISIBLE);
            mViewHolder.mSmallView.setOnClickListener(onClickListener);

            mViewHolder.mSmallTitle.setText(mTitleResId);
            mViewHolder.mSmallImage.setImageResource(mSmallImageResId);
            mViewHolder.mSmallSubText.setText(mSmallDisabledSubTextResId);
            // Small-view path: binds the adapter and then configures timer, visibility, switch and
            // member-sized image.
            mViewHolder.mUserList.setAdapter(mAdapter);

            if (enable) {
                mViewHolder.mSmallDisabledViewMask.setVisibility(View.GONE);
            } else {
                mViewHolder.mSmallDisabledViewMask.setVisibility(View.VISIBLE);
            }

            // The timer animation is obtained per context and pointed at this holder's text view,
            // replacing any earlier target.
            mTalkingTimerAnimation = TalkingTimerAnimation.getInstance(mContext);
            mTalkingTimerAnimation.setTalkingTimeView(mViewHolder.mTalkingTime);

            // Resets the timer to zero unless a talk is running or the last talk was
            // auto-disconnected, in which case the previous text stays. Formatting epoch 0 in UTC
            // keeps the result at zero elapsed regardless of the device time zone.
            if (!isTalking(mAnytimeTalkVoiceController) && !mAnytimeTalkVoiceController.isLastTalkAutoDisconnected()) {

                SimpleDateFormat timerFormat = new SimpleDateFormat(
                        context.getString(R.string.anytime_talk_talk_timer_format), Locale.ENGLISH);
                timerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                mViewHolder.mTalkingTime.setText(timerFormat.format(0));
            }

            // Order matters: visibility first, then the switch listener, then the connection sync,
            // which uses isIntialized true and so keeps that listener attached while setting the
            // checked state.
            controlViewVisibility();

            initAnytimeTalkSwitch();

            if (mNeedCardStateChange) {
                changeCardStateOnConnection(mAccessoryController.getLastAccessory().isConnected(), true);
                mNeedCardStateChange = false;
            }

            // User data is loaded only after setup; before that the list stays hidden by
            // controlViewVisibility anyway.
            if (mAnytimeTalkSettings.isAnytimeTalkSetupCompleted()) {
                mAdapter.refreshUserInfo();
            }

            updateSmallImage();

            enableTalkButton(context);
        }
    }

    /**
     * Registers for talk events and, if the own user is not talking, stops the shared timer
     * animation so it does not run on while idle.
     */
    void onStarted(AnytimeTalkVoiceController anytimeTalkVoiceController) {

        anytimeTalkVoiceController.registerConnectionEventListener(mConnectionEventListener);

        mTalkingTimerAnimation = TalkingTimerAnimation.getInstance(mContext);

        if (mTalkingTimerAnimation != null && !isTalking(anytimeTalkVoiceController)) {
            mTalkingTimerAnimation.stop();
        }
    }

    void onFinished(AnytimeTalkVoiceController anytimeTalkVoiceController) {
        // Pairs with onStarted; also stops every row's talk animation in the adapter.
        anytimeTalkVoiceController.unregisterConnectionEventListener(mConnectionEventListener);
        mAdapter.stopAllTalkStatusAnimation();
    }

    private boolean isTalking(AnytimeTalkVoiceController anytimeTalkVoiceController) {
        AnytimeTalkVoiceController.TalkState myTalkStatus = anytimeTalkVoiceController.getMyTalkState();
        return AnytimeTalkVoiceController.TalkState.TALKING == myTalkStatus;
    }

    /**
     * Returns false with no target group; otherwise true only when the own state in that group is
     * ONLINE.
     */
    private boolean isOnLine(AnytimeTalkVoiceController anytimeTalkVoiceController) {
        String targetGroupId = anytimeTalkVoiceController.getTargetGroupId();
        if (targetGroupId == null) {
            return false;
        }
        OnlineState onlineState = anytimeTalkVoiceController.getMyOnlineState(targetGroupId);
        return OnlineState.ONLINE == onlineState;
    }

    /**
     * Shows the member list only when setup is done, the controller is initialized and the user is
     * online; otherwise the subtext shows and the timer is hidden.
     */
    private void controlViewVisibility() {
        if (mViewHolder == null) {
            return;
        }

        if (mAnytimeTalkSettings.isAnytimeTalkSetupCompleted() && mAnytimeTalkVoiceController.isInitialized() && isOnLine(mAnytimeTalkVoiceController)) {
            mViewHolder.mSmallSubText.setVisibility(View.GONE);
            mViewHolder.mUserList.setVisibility(View.VISIBLE);

            // When not talking and the last talk was auto-disconnected, timer visibility is left
            // as is, so the last shown value stays on screen.
            if (isTalking(mAnytimeTalkVoiceController)) {
                mViewHolder.mTalkingTime.setVisibility(View.VISIBLE);
            } else if (!mAnytimeTalkVoiceController.isLastTalkAutoDisconnected()) {
                mViewHolder.mTalkingTime.setVisibility(View.INVISIBLE);
            }
        } else {
            mViewHolder.mSmallSubText.setVisibility(View.VISIBLE);
            mViewHolder.mUserList.setVisibility(View.GONE);
            mViewHolder.mTalkingTime.setVisibility(View.INVISIBLE);
        }

        updateSmallViewMask(!mAnytimeTalkVoiceController.isNetworkAvailable());
    }

    /**
     * The switch listener is attached only after setup, so before that flipping it writes no
     * setting.
     */
    private void initAnytimeTalkSwitch() {
        if (mViewHolder == null) {
            return;
        }

        if (mAnytimeTalkSettings.isAnytimeTalkSetupCompleted()) {
            mViewHolder.mCardEnable.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Persists the new enabled value, then locks the switch for TOGGLE_SWITCH_DELAY; the re-enable
     * runs on the main handler 4000 ms later.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mAnytimeTalkSettings.setAnytimeTalkEnabled(isChecked);
        mViewHolder.mCardEnable.setEnabled(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewHolder.mCardEnable.setEnabled(true);
            }
        }, TOGGLE_SWITCH_DELAY);
    }

    /**
     * Sizes the small image from the online member count (zero when offline). For example, 0 or 1
     * members give minimum height with the sss_talk image, 3 give the three-member height with the
     * talk-on image, and 7 give minimum height with the talk-on image.
     */
    private void updateSmallImage() {
        if (mViewHolder == null) {
            return;
        }

        // Registered before the size change so the next layout pass can stretch the image if the
        // content ends up taller.
        addOnGlobalLayoutListener();

        ViewGroup.LayoutParams layoutParams = mViewHolder.mSmallImage.getLayoutParams();

        // This holds a dimen resource id, not pixels; it is converted with getDimensionPixelSize
        // below.
        int height = R.dimen.anytime_talk_card_min_height;
        int smallImageId = R.drawable.kizi_card_talk_on_crop_center;
        int groupCount = 0;
        if (isOnLine(mAnytimeTalkVoiceController)) {
            groupCount = AnytimeTalkGroupItem.getList().size();
        }

        switch (groupCount) {
            case ANYTIME_TALK_GROUP_MEMBERS_0:
                // fall through
            case ANYTIME_TALK_GROUP_MEMBERS_1:
                smallImageId = R.drawable.kizi_card_sss_talk;
                break;
            case ANYTIME_TALK_GROUP_MEMBERS_2:
                height = R.dimen.anytime_talk_card_two_member_height;
                break;
            case ANYTIME_TALK_GROUP_MEMBERS_3:
                height = R.dimen.anytime_talk_card_three_member_height;
                break;
            case ANYTIME_TALK_GROUP_MEMBERS_4:
                height = R.dimen.anytime_talk_card_four_member_height;
                break;
            case ANYTIME_TALK_GROUP_MEMBERS_5:
                height = R.dimen.anytime_talk_card_five_member_height;
                break;
            default:
                break;
        }

        layoutParams.height = mContext.getResources().getDimensionPixelSize(height);
        mViewHolder.mSmallImage.setLayoutParams(layoutParams);
        mViewHolder.mSmallImage.setImageResource(smallImageId);
    }

    private void updateSmallViewMask(final boolean show) {
        if (mViewHolder == null) {
            return;
        }

        if (show) {
            mViewHolder.mSmallDisabledViewMask.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mSmallDisabledViewMask.setVisibility(View.GONE);
        }
    }

    /**
     * One-shot check after layout: when the main content is taller than the image, the image
     * height becomes MATCH_PARENT. The listener removes itself first and then clears the field so
     * a later call can register again.
     */
    private void addOnGlobalLayoutListener() {
        if (mSmallCardOnGlobalLayoutListener == null) {
            mSmallCardOnGlobalLayoutListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // With no holder the field is cleared so the next updateSmallImage can
                            // add a fresh listener.
                            if (mViewHolder == null) {
                                mSmallCardOnGlobalLayoutListener = null;
                                return;
                            }
                            mViewHolder.mSmallView.getViewTreeObserver().removeOnGlobalLayoutListener(
                                    mSmallCardOnGlobalLayoutListener);

                            int mainContentHeight = mViewHolder
                                    .mSmallCardMainContent
                                    .getHeight();
                            int bitmapHeight = mViewHolder
                                    .mSmallImage
                                    .getHeight();

                            if (mainContentHeight > bitmapHeight) {
                                ViewGroup.LayoutParams layoutParams =
                                        mViewHolder.mSmallImage.getLayoutParams();
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                mViewHolder.mSmallImage.setLayoutParams(layoutParams);
                            }

                            mSmallCardOnGlobalLayoutListener = null;
                        }
                    };
            mViewHolder.mSmallView.getViewTreeObserver().addOnGlobalLayoutListener(
                    mSmallCardOnGlobalLayoutListener);
        }
    }

    /**
     * The ViewHolder factory.
     */
    public static class AnytimeTalkCardViewHolderFactory implements ViewHolderFactory {
        @Override
        public AnytimeTalkCardViewHolder createViewHolder(@NonNull final ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with attachToRoot false, since the RecyclerView attaches the view itself.
            final View view = inflater.inflate(R.layout.anytime_talk_card, parent, false);
            return new AnytimeTalkCardViewHolder(view);
        }
    }

    private static class AnytimeTalkCardViewHolder extends RecyclerView.ViewHolder {
        private final View mBigView;

        private final ImageView mBigImage;

        private final TextView mBigTitle;

        private final TextView mBigSubText;

        private final View mBigDisabledViewMask;

        private final View mSmallView;

        private final ImageView mSmallImage;

        private final View mSmallCardMainContent;

        private final TextView mSmallTitle;

        private final TextView mTalkingTime;

        private final CompoundButton mCardEnable;

        private final TextView mSmallSubText;

        private final View mSmallDisabledViewMask;

        private final StretchListView mUserList;

        private AnytimeTalkCardViewHolder(View itemView) {
            super(itemView);

            mBigView = itemView.findViewById(R.id.big_card_view);
            mBigImage = (ImageView) itemView.findViewById(R.id.big_card_image);
            mBigTitle = (TextView) itemView.findViewById(R.id.big_card_title);
            mBigSubText = (TextView) itemView.findViewById(R.id.big_card_sub_text);
            mBigDisabledViewMask = itemView.findViewById(R.id.big_card_disable_view);

            mSmallView = itemView.findViewById(R.id.small_card_view);
            mSmallImage = (ImageView) itemView.findViewById(R.id.small_card_icon);
            mSmallCardMainContent = itemView.findViewById(R.id.small_card_main_content);
            mSmallTitle = (TextView) itemView.findViewById(R.id.small_card_title);
            mTalkingTime = (TextView) itemView.findViewById(R.id.talking_time_text);
            mCardEnable = (CompoundButton) itemView.findViewById(R.id.anytime_talk_card_enable);
            mSmallSubText = (TextView) itemView.findViewById(R.id.small_card_sub_text);
            mSmallDisabledViewMask = itemView.findViewById(R.id.small_card_disable_view);

            mUserList = (StretchListView) itemView.findViewById(R.id.user_list);
            // The member list is display-only: disabled and not clickable.
            mUserList.setEnabled(false);
            mUserList.setClickable(false);
        }
    }

    /**
     * Single retry: reloads the adapter, drops any other pending copy of itself, and resizes the
     * image only when members were found; it does not reschedule.
     */
    private final Runnable mUpdateGroupListRunnable = new Runnable() {
        @Override
        public void run() {
            mAdapter.refreshUserInfo();
            mHandler.removeCallbacks(this);
            if (AnytimeTalkGroupItem.getList().size() > 0) {
                updateSmallImage();
            }
        }
    };

    /**
     * Posted to the main thread; with no holder bound the change is deferred through
     * mNeedCardStateChange to the next bind.
     */
    public void onAccessoryConnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryConnected");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mViewHolder == null) {
                    mNeedCardStateChange = true;
                } else {
                    // Passing false detaches the switch listener while the checked state is set,
                    // so this sync does not write the enabled setting.
                    changeCardStateOnConnection(true, false);

                    mAdapter.refreshUserInfo();

                    // Schedules a retry only when the list is still empty after the refresh, a
                    // target group exists and the feature is enabled.
                    if (AnytimeTalkGroupItem.getList().size() == 0
                            && mAnytimeTalkVoiceController.getTargetGroupId() != null
                            && mAnytimeTalkSettings.isAnytimeTalkEnabled()) {
                        // This clears only an earlier pending retry. Other queued tasks on
                        // mHandler are kept.
                        mHandler.removeCallbacks(mUpdateGroupListRunnable);
                        mHandler.postDelayed(mUpdateGroupListRunnable, DELAY_TIME_MS);
                    }
                }
            }
        });
    }

    public void onAccessoryDisconnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryDisconnected");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mViewHolder == null) {
                    mNeedCardStateChange = true;
                } else {
                    // A disconnect unchecks and disables the switch, because both are ANDed with
                    // the connection state.
                    changeCardStateOnConnection(false, false);
                }
            }
        });
    }

    /**
     * Checked equals connected AND the enabled setting; enabled equals connected AND setup
     * complete. For example, connected with setting off and setup done gives an unchecked but
     * usable switch. mViewHolder is dereferenced directly, so callers must have a bound holder.
     */
    private void changeCardStateOnConnection(boolean state, final boolean isIntialized) {
        if (mViewHolder.mCardEnable != null && mAnytimeTalkSettings != null) {
            if (isIntialized) {
                mViewHolder.mCardEnable.setChecked(state && mAnytimeTalkSettings.isAnytimeTalkEnabled());
            } else {
                mViewHolder.mCardEnable.setOnCheckedChangeListener(null);
                mViewHolder.mCardEnable.setChecked(state && mAnytimeTalkSettings.isAnytimeTalkEnabled());
                mViewHolder.mCardEnable.setOnCheckedChangeListener(this);
            }

            mViewHolder.mCardEnable.setEnabled(state && mAnytimeTalkSettings.isAnytimeTalkSetupCompleted());
        }
    }

    private void refreshUserInfoWithRetry() {
        // Called after online-state changes, where an empty list may only be filled in later.
        mAdapter.refreshUserInfo();
        if (AnytimeTalkGroupItem.getList().size() == 0
                && mAnytimeTalkVoiceController.getTargetGroupId() != null
                && mAnytimeTalkSettings.isAnytimeTalkEnabled()) {
            // Same as in onAccessoryConnected: an earlier pending retry is removed before the
            // single retry is scheduled 1000 ms later.
            mHandler.removeCallbacks(mUpdateGroupListRunnable);
            mHandler.postDelayed(mUpdateGroupListRunnable, DELAY_TIME_MS);
        }
        updateSmallImage();
    }

    /**
     * Looks the accessory controller up again by key instead of reusing mAccessoryController, and
     * reports whether its last accessory is connected.
     */
    private boolean isEnable() {
        AccessoryController accessoryController =
                (AccessoryController) Feature.get("hdl_feature_accessory", mContext);
        return accessoryController.getLastAccessory().isConnected();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void enableTalkButton(final Context context) {
    }
}
