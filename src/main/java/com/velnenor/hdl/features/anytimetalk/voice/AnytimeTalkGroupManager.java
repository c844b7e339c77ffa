/*
 * Drives Anytime Talk voice group changes through the feature's voice controller and reports the
 * outcome to a Callback the caller supplies. Joining or creating first turns the Anytime Talk
 * setting off. runAfterLeaveGroup then leaves whatever group the controller currently targets and
 * only afterwards runs the join or create step; with no target, that step runs at once. The
 * controller answers through the inner callback classes, which turn each result into a done call
 * or an ErrorInfo on the same Callback. Protect and unprotect go straight to the controller
 * without leaving any group.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.app.CreateGroupCallback;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.LeaveGroupCallback;
import com.velnenor.anytimetalk.voice.app.ProtectGroupCallback;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.List;

public class AnytimeTalkGroupManager {
    private static final Class<AnytimeTalkGroupManager> LOG_TAG = AnytimeTalkGroupManager.class;
    private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private AnytimeTalkSettings mAnytimeTalkSettings;

    /**
     * Fetches the voice controller registered as a feature under this key and casts it to
     * AnytimeTalkVoiceController.
     */
    public AnytimeTalkGroupManager(Context context) {
        mAnytimeTalkVoiceController =
                (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", context);
        mAnytimeTalkSettings = new AnytimeTalkSettings(context);
    }

    /**
     * The Callback may be null, in which case results are only logged. A false return from
     * runAfterLeaveGroup, meaning the controller is not initialized or leaving the current group
     * could not start, is reported as a join error with UNKNOWN_ERROR.
     */
    public void joinToGroup(final String groupId, final String userName, Callback callback) {
        HostAppLog.d(LOG_TAG, "joinToGroup groupId:" + groupId + " userName:" + userName);
        disableAnytimeTalk();
        // The group name is passed as null, so on success JoinGroupCallbackImpl looks the name up
        // in the controller's group list.
        final JoinGroupCallbackImpl joinGroupCallback = new JoinGroupCallbackImpl(null, userName, callback);
        if (!runAfterLeaveGroup(new Runnable() {
            @Override
            public void run() {
                HostAppLog.d(LOG_TAG, "run joinToGroup: " + groupId);
                // Runs either right away or from LeaveAllGroupCallback once no group is targeted;
                // a false return from the controller is turned into a join UNKNOWN_ERROR.
                boolean ret = mAnytimeTalkVoiceController.joinToGroup(groupId, userName, joinGroupCallback);
                if (!ret) {
                    HostAppLog.d(LOG_TAG, "failed to join to group : " + groupId);
                    onError(new ErrorInfo(JoinGroupCallback.ResultType.UNKNOWN_ERROR), callback);
                }
            }
        }, callback)) {
            onError(new ErrorInfo(JoinGroupCallback.ResultType.UNKNOWN_ERROR), callback);
        }
    }

    /**
     * Same flow as the groupId variant, except the controller resolves the group from a Uri.
     */
    public void joinToGroup(final Uri uri, final String userName, Callback callback) {
        HostAppLog.d(LOG_TAG, "joinToGroup uri:" + uri + " userName:" + userName);
        disableAnytimeTalk();
        final JoinGroupCallbackImpl joinGroupCallback = new JoinGroupCallbackImpl(null, userName, callback);
        if (!runAfterLeaveGroup(new Runnable() {
            @Override
            public void run() {
                HostAppLog.d(LOG_TAG, "run joinToGroup: " + uri);
                boolean ret = mAnytimeTalkVoiceController.joinToGroup(uri, userName, joinGroupCallback);
                if (!ret) {
                    HostAppLog.d(LOG_TAG, "failed to join to group : " + uri);
                    onError(new ErrorInfo(JoinGroupCallback.ResultType.UNKNOWN_ERROR), callback);
                }
            }
        }, callback)) {
            onError(new ErrorInfo(JoinGroupCallback.ResultType.UNKNOWN_ERROR), callback);
        }
    }

    /**
     * Creates the group, then joins it: CreateGroupCallbackImpl starts the join once creation
     * succeeds and carries groupName along, so no lookup is needed afterwards.
     */
    public void createAndJoinGroup(final String groupId, final String groupName, final String userName, Callback callback) {
        HostAppLog.d(LOG_TAG, "createAndJoinGroup groupId:" + groupId + " groupName:" + groupName + "userName:" + userName);
        disableAnytimeTalk();
        final CreateGroupCallbackImpl createGroupCallback = new CreateGroupCallbackImpl(groupName, userName, callback);
        if (!runAfterLeaveGroup(new Runnable() {
            @Override
            public void run() {
                HostAppLog.d(LOG_TAG, "run createGroup: " + groupId);
                boolean ret = mAnytimeTalkVoiceController.createGroup(groupId, groupName, createGroupCallback);
                if (!ret) {
                    onError(new ErrorInfo(CreateGroupCallback.ResultType.UNKNOWN_ERROR), callback);
                }
            }
        }, callback)) {
            onError(new ErrorInfo(CreateGroupCallback.ResultType.UNKNOWN_ERROR), callback);
        }
    }

    /**
     * Acts on the given group without leaving the current one. Success reaches the Callback as
     * doneProtectGroup.
     */
    public void protectGroup(String groupId, Callback callback) {
        HostAppLog.d(LOG_TAG, "protectGroup groupId:" + groupId);
        boolean ret = mAnytimeTalkVoiceController.protectGroup(groupId, new ProtectGroupCallbackImpl(callback));
        if (!ret) {
            onError(new ErrorInfo(ProtectGroupCallback.ResultType.UNKNOWN_ERROR), callback);
        }
    }

    /**
     * Shares ProtectGroupCallbackImpl with protectGroup, so only failures of this request reach
     * the Callback.
     */
    public void unprotectGroup(String groupId, Callback callback) {
        HostAppLog.d(LOG_TAG, "UnprotectGroup groupId:" + groupId);
        boolean ret = mAnytimeTalkVoiceController.unprotectGroup(groupId, new ProtectGroupCallbackImpl(callback));
        if (!ret) {
            onError(new ErrorInfo(ProtectGroupCallback.ResultType.UNKNOWN_ERROR), callback);
        }
    }

    /**
     * Leaves every targeted group, then calls doneLeaveAllGroup. Unlike join and create, this path
     * turns the setting off only after a successful leave, and not at all when no group was
     * targeted.
     */
    public void leaveAllGroup(final Callback callback) {
        if (!runAfterLeaveGroup(new Runnable() {
            @Override
            public void run() {
                doneLeaveAllGroup(callback);
            }
        }, callback)) {
            onError(new ErrorInfo(LeaveGroupCallback.ResultType.UNKNOWN_ERROR), callback);
        }
    }

    /**
     * Returns true once the action has either run or been handed to the leave chain; later leave
     * failures reach the caller through onError, not through this return value. Returns false
     * without running anything when the controller is not initialized or leaveGroup refuses the
     * request.
     */
    private boolean runAfterLeaveGroup(@NonNull Runnable runnable, @Nullable Callback callback) {
        if (!mAnytimeTalkVoiceController.isInitialized()) {
            HostAppLog.d(LOG_TAG, "AnytimeTalkVoiceController is not initialized");
            return false;
        }

        String targetGroupId = mAnytimeTalkVoiceController.getTargetGroupId();
        if (targetGroupId != null) {
            HostAppLog.d(LOG_TAG, "leave current group: " + targetGroupId);
            // Only the current target is left here. LeaveAllGroupCallback keeps leaving until
            // getTargetGroupId returns null and then runs the action.
            boolean ret = mAnytimeTalkVoiceController.leaveGroup(targetGroupId, new LeaveAllGroupCallback(runnable, callback));
            if (!ret) {
                HostAppLog.d(LOG_TAG, "failed to leave group : " + targetGroupId);
                return false;
            }
        } else {
            runnable.run();
        }
        return true;
    }

    private void doneProtectGroup(String groupId, Callback callback) {
        HostAppLog.d(LOG_TAG, "doneProtectGroup groupId:" + groupId);
        if (callback != null) {
            callback.doneProtectGroup(groupId);
        }
    }

    private void doneJoinGroup(String groupId, String groupName, String userName, Callback callback) {
        HostAppLog.d(LOG_TAG, "doneJoinGroup groupId:" + groupId + " userName:" + userName);
        if (callback != null) {
            callback.doneJoinGroup(groupId, groupName, userName);
        }
    }

    private void doneLeaveAllGroup(Callback callback) {
        HostAppLog.d(LOG_TAG, "doneLeaveAllGroup");
        if (callback != null) {
            callback.doneLeaveAllGroup();
        }
    }

    private void onError(ErrorInfo errorInfo, Callback callback) {
        HostAppLog.d(LOG_TAG, "onError " + errorInfo.mErrorType);
        if (callback != null) {
            callback.onError(errorInfo);
        }
    }

    /**
     * Searches the controller's groups in order for a matching id. Returns null for a null id, a
     * null list or no match.
     */
    private String getGroupName(String groupId) {
        if (groupId == null) {
            return null;
        }

        List<Group> groups = mAnytimeTalkVoiceController.getGroups();
        if (groups != null) {
            for (Group group : groups) {
                if (groupId.equals(group.getId())) {
                    return group.getName();
                }
            }
        }

        return null;
    }

    private void disableAnytimeTalk() {
        mAnytimeTalkSettings.setAnytimeTalkEnabled(false);
    }

    /**
     * Describes the failure of one operation. Each constructor sets mErrorType and exactly one
     * result field from the matching callback type, leaving the other three null, so readers
     * should use the getter that mErrorType points to.
     */
    public static class ErrorInfo {
        private final ErrorType mErrorType;
        private final LeaveGroupCallback.ResultType mLeaveGroupResult;
        private final CreateGroupCallback.ResultType mCreateGroupResult;
        private final JoinGroupCallback.ResultType mJoinGroupResult;
        private final ProtectGroupCallback.ResultType mProtectGroupResult;

        ErrorInfo(LeaveGroupCallback.ResultType result) {
            mErrorType = ErrorType.ERROR_LEAVE_GROUP_FAILED;
            mLeaveGroupResult = result;
            mCreateGroupResult = null;
            mJoinGroupResult = null;
            mProtectGroupResult = null;
        }

        ErrorInfo(CreateGroupCallback.ResultType result) {
            mErrorType = ErrorType.ERROR_CREATE_GROUP_FAILED;
            mLeaveGroupResult = null;
            mCreateGroupResult = result;
            mJoinGroupResult = null;
            mProtectGroupResult = null;
        }

        ErrorInfo(JoinGroupCallback.ResultType result) {
            mErrorType = ErrorType.ERROR_JOIN_GROUP_FAILED;
            mLeaveGroupResult = null;
            mCreateGroupResult = null;
            mJoinGroupResult = result;
            mProtectGroupResult = null;
        }

        ErrorInfo(ProtectGroupCallback.ResultType result) {
            mErrorType = ErrorType.ERROR_PROTECT_GROUP_FAILED;
            mLeaveGroupResult = null;
            mCreateGroupResult = null;
            mJoinGroupResult = null;
            mProtectGroupResult = result;
        }

        public ErrorType getErrorType() {
            return mErrorType;
        }

        public LeaveGroupCallback.ResultType getLeaveGroupResult() {
            return mLeaveGroupResult;
        }

        public CreateGroupCallback.ResultType getCreateGroupResult() {
            return mCreateGroupResult;
        }

        public JoinGroupCallback.ResultType getJoinGroupResult() {
            return mJoinGroupResult;
        }

        public ProtectGroupCallback.ResultType getProtectGroupResult() {
            return mProtectGroupResult;
        }
    }

    public enum ErrorType {
        ERROR_LEAVE_GROUP_FAILED,
        ERROR_CREATE_GROUP_FAILED,
        ERROR_JOIN_GROUP_FAILED,
        ERROR_PROTECT_GROUP_FAILED
    }

    /**
     * Receives the outcomes of the manager's requests; doneJoinGroup also signals that
     * createAndJoinGroup finished successfully.
     */
    public interface Callback {
        void doneProtectGroup(String groupId);

        void doneJoinGroup(String groupId, String groupName, String userName);

        void doneLeaveAllGroup();

        void onError(ErrorInfo errorInfo);
    }

    /**
     * Chains creation into joining. A failed create yields ERROR_CREATE_GROUP_FAILED, while any
     * failure after creation is reported as a join error.
     */
    private class CreateGroupCallbackImpl implements CreateGroupCallback {
        private final String mGroupName;
        private final String mUserName;
        @Nullable
        private final Callback mCallback;

        CreateGroupCallbackImpl(String groupName, String userName, @Nullable Callback callback) {
            mGroupName = groupName;
            mUserName = userName;
            mCallback = callback;
        }

        @Override
        public void onResult(@NonNull ResultType result, @Nullable String groupId) {
            HostAppLog.d(LOG_TAG, "CreateGroupCallback :" + result);
            switch (result) {
                case SUCCEEDED:
                    HostAppLog.d(LOG_TAG, "CreateGroupCallback joinToGroup:" + groupId);
                    // Joins the id the controller returned for the new group; if that join cannot
                    // be started, the caller gets a join UNKNOWN_ERROR.
                    if (!mAnytimeTalkVoiceController.joinToGroup(groupId, mUserName, new JoinGroupCallbackImpl(mGroupName, mUserName, mCallback))) {
                        onError(new ErrorInfo(JoinGroupCallback.ResultType.UNKNOWN_ERROR), mCallback);
                    }
                    break;
                default:
                    onError(new ErrorInfo(result), mCallback);
                    break;
            }
        }
    }

    /**
     * Shared by both joinToGroup variants and by createAndJoinGroup; mGroupName is null for plain
     * joins.
     */
    private class JoinGroupCallbackImpl implements JoinGroupCallback {
        private final String mGroupName;
        private final String mUserName;
        @Nullable
        private final Callback mCallback;

        JoinGroupCallbackImpl(String groupName, String userName, @Nullable Callback callback) {
            mGroupName = groupName;
            mUserName = userName;
            mCallback = callback;
        }

        @Override
        public void onResult(@NonNull ResultType result, @Nullable String groupId) {
            HostAppLog.d(LOG_TAG, "JoinGroupCallback :" + result + " groupId:" + groupId);
            switch (result) {
                case SUCCEEDED:
                    // The name is taken from the stored name, then the controller's group list,
                    // then "-". For example, joining id "g1" by id alone, with "g1" absent from
                    // getGroups, reports groupName "-".
                    String groupName = mGroupName;
                    if (groupName == null) {
                        groupName = getGroupName(groupId);
                        if (groupName == null) {
                            groupName = "-";
                        }
                    }
                    doneJoinGroup(groupId, groupName, mUserName, mCallback);
                    break;
                default:
                    onError(new ErrorInfo(result), mCallback);
                    break;
            }
        }
    }

    /**
     * Passes itself to each further leaveGroup call, so one instance carries the pending action
     * and the Callback through the whole chain until no group is targeted.
     */
    private class LeaveAllGroupCallback implements LeaveGroupCallback {
        @Nullable
        private final Callback mCallback;
        @NonNull
        private Runnable mNextAction;

        LeaveAllGroupCallback(@NonNull Runnable runnable, @Nullable Callback callback) {
            mNextAction = runnable;
            mCallback = callback;
        }

        @Override
        public void onResult(@NonNull ResultType result, @Nullable String groupId) {
            HostAppLog.d(LOG_TAG, "LeaveAllGroupCallback :" + result);
            switch (result) {
                case SUCCEEDED:
                    // If the controller is no longer initialized, the chain stops here: the next
                    // action does not run and the Callback gets no call.
                    if (!mAnytimeTalkVoiceController.isInitialized()) {
                        break;
                    }

                    String targetGroupId = mAnytimeTalkVoiceController.getTargetGroupId();
                    if (targetGroupId != null) {
                        HostAppLog.d(LOG_TAG, "LeaveAllGroupCallback leave current group: " + targetGroupId);
                        if (!mAnytimeTalkVoiceController.leaveGroup(targetGroupId, this)) {
                            onError(new ErrorInfo(LeaveGroupCallback.ResultType.UNKNOWN_ERROR), mCallback);
                        }
                    } else {
                        // This is the only place leaveAllGroup turns the setting off; for join and
                        // create it repeats what they did up front.
                        disableAnytimeTalk();
                        mNextAction.run();
                    }
                    break;
                default:
                    // Any result other than success ends the chain and reaches the caller as
                    // ERROR_LEAVE_GROUP_FAILED, even when the pending action was a join or create.
                    onError(new ErrorInfo(result), mCallback);
                    break;
            }
        }
    }

    private class ProtectGroupCallbackImpl implements ProtectGroupCallback {
        @Nullable
        private final Callback mCallback;

        ProtectGroupCallbackImpl(@Nullable Callback callback) {
            mCallback = callback;
        }

        @Override
        public void onResult(@NonNull ResultType result, @Nullable String groupId) {
            HostAppLog.d(LOG_TAG, "ProtectGroupCallback :" + result);
            switch (result) {
                case PROTECT_SUCCEEDED:
                    doneProtectGroup(groupId, mCallback);
                    break;
                // Unprotect success is logged only; no Callback method reports it.
                case UNPROTECT_SUCCEEDED:
                    break;
                default:
                    onError(new ErrorInfo(result), mCallback);
                    break;
            }
        }
    }
}
