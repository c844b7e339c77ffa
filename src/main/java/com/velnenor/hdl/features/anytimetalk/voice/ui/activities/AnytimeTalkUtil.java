/*
 * Reports on the current target group from the voice controller: online and talking counts of
 * other members, the own user's ID and whether the own user is online. Each query looks up the
 * target group again on every call and falls back to 0, false or null when the group, the own user
 * or the list is missing. startListen and stopListen register and unregister one connection
 * listener that forwards events to a single Callback.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;

import java.util.List;

public class AnytimeTalkUtil {
    private Context mContext;
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    /**
     * Null means not listening; stopListen uses it to tell whether the listener is registered.
     */
    private AnytimeTalkUtil.Callback mCallback = null;

    public AnytimeTalkUtil(Context context) {
        this.mContext = context;
        this.mAnytimeTalkVoiceController = (AnytimeTalkVoiceController)Feature.get("hdl_feature_anytime_talk_voice", this.mContext);
    }

    /**
     * Counts non-null members, other than the own user, whose online state is ONLINE. For example,
     * the own user A, B online and C offline gives 1. Returns 0 when there is no target group, no
     * own user ID or no user list.
     */
    public int getOtherOnlineCount() {
        String targetGroupId = this.mAnytimeTalkVoiceController.getTargetGroupId();
        if(targetGroupId == null) {
            return 0;
        } else {
            String myUserId = this.getMyUserId();
            if(myUserId == null) {
                return 0;
            } else {
                List<UserInfo> userInfos = this.mAnytimeTalkVoiceController.getGroupUsers(targetGroupId);
                if(userInfos == null) {
                    return 0;
                } else {
                    int result = 0;

                    for(UserInfo userInfo : userInfos) {
                        // Null entries and the own user are skipped before the online state is
                        // queried.
                        if(userInfo != null && !userInfo.getId().equals(myUserId)) {
                            OnlineState onlineState = this.mAnytimeTalkVoiceController.getOnlineState(targetGroupId, userInfo.getId());
                            if(onlineState == OnlineState.ONLINE) {
                                ++result;
                            }
                        }
                    }

                    return result;
                }
            }
        }
    }

    /**
     * Returns null when there is no target group or the controller has no own user info for it.
     */
    public String getMyUserId() {
        String targetGroupId = this.mAnytimeTalkVoiceController.getTargetGroupId();
        if(targetGroupId == null) {
            return null;
        } else {
            UserInfo user = this.mAnytimeTalkVoiceController.getMyUserInfo(targetGroupId);
            return user == null?null:user.getId();
        }
    }

    /**
     * Reads the online state from the own UserInfo, not through getOnlineState.
     */
    public boolean isMyOnline() {
        String targetGroupId = this.mAnytimeTalkVoiceController.getTargetGroupId();
        if(targetGroupId == null) {
            return false;
        } else {
            UserInfo user = this.mAnytimeTalkVoiceController.getMyUserInfo(targetGroupId);
            return user == null?false:user.getOnlineState() == OnlineState.ONLINE;
        }
    }

    /**
     * Subtracts the own user if present. For example, talking [A, B] with own ID A gives 1, and
     * [B, C] gives 2. Returns 0 when there is no own user ID, even if others are talking.
     */
    public int getOtherTalkingCount() {
        String targetGroupId = this.mAnytimeTalkVoiceController.getTargetGroupId();
        if(targetGroupId == null) {
            return 0;
        } else {
            List<String> talkingMembers = this.mAnytimeTalkVoiceController.getTalkingMembers(targetGroupId);
            if(talkingMembers == null) {
                return 0;
            } else {
                String myUserId = this.getMyUserId();
                if(myUserId == null) {
                    return 0;
                } else {
                    int count = talkingMembers.size();
                    if(talkingMembers.contains(myUserId)) {
                        --count;
                    }

                    return count;
                }
            }
        }
    }

    /**
     * Calling stopListen first means a repeated call unregisters the old registration before
     * registering again, and the new callback replaces the old one.
     */
    public void startListen(AnytimeTalkUtil.Callback callback) {
        this.stopListen();
        this.mCallback = callback;
        this.mAnytimeTalkVoiceController.registerConnectionEventListener(this.mConnectionEventListener);
    }

    /**
     * Unregisters only when a callback is set, so calling it twice is harmless.
     */
    public void stopListen() {
        if(this.mCallback != null) {
            this.mCallback = null;
            this.mAnytimeTalkVoiceController.unregisterConnectionEventListener(this.mConnectionEventListener);
        }
    }

    /**
     * Each event handler checks mCallback first, so the events do nothing while no callback is
     * set.
     */
    private ConnectionEventListener mConnectionEventListener = new BaseConnectionEventListener() {
        public void onUserFound(@NonNull String groupId, @NonNull UserInfo userInfo) {
            if(AnytimeTalkUtil.this.mCallback != null) {
                AnytimeTalkUtil.this.mCallback.onMemberStateChanged();
            }

        }

        public void onMyTalkStarted(@NonNull String groupId) {
            if(AnytimeTalkUtil.this.mCallback != null) {
                AnytimeTalkUtil.this.mCallback.onMemberStateChanged();
            }

        }

        public void onMyTalkStopped(@NonNull String groupId) {
            if(AnytimeTalkUtil.this.mCallback != null) {
                AnytimeTalkUtil.this.mCallback.onMemberStateChanged();
            }

        }

        public void onTalkStarted(@NonNull String groupId, @NonNull UserInfo userInfo) {
            if(AnytimeTalkUtil.this.mCallback != null) {
                AnytimeTalkUtil.this.mCallback.onMemberStateChanged();
            }

        }

        public void onTalkStopped(@NonNull String groupId, @NonNull UserInfo userInfo) {
            if(AnytimeTalkUtil.this.mCallback != null) {
                AnytimeTalkUtil.this.mCallback.onMemberStateChanged();
            }

        }

        public void onUserLeft(@NonNull String groupId, @NonNull String userId) {
            if(AnytimeTalkUtil.this.mCallback != null) {
                AnytimeTalkUtil.this.mCallback.onMemberStateChanged();
            }

        }

        public void onOnlineStateChanged(@NonNull String groupId, @NonNull UserInfo userInfo) {
            if(AnytimeTalkUtil.this.mCallback != null) {
                AnytimeTalkUtil.this.mCallback.onMemberStateChanged();
            }

        }

        // Only this event is split, into onMyOnline for ONLINE and onMyOffline for any other
        // state. The other events all map to onMemberStateChanged.
        public void onMyOnlineStateChanged(@NonNull String groupId, @NonNull OnlineState onlineState) {
            if(AnytimeTalkUtil.this.mCallback != null) {
                if(onlineState == OnlineState.ONLINE) {
                    AnytimeTalkUtil.this.mCallback.onMyOnline();
                } else {
                    AnytimeTalkUtil.this.mCallback.onMyOffline();
                }
            }

        }

        public void onExpiredAccessIdRemoved(@NonNull String groupId, @NonNull String accessId, int guestId) {
            if(AnytimeTalkUtil.this.mCallback != null) {
                AnytimeTalkUtil.this.mCallback.onMemberStateChanged();
            }

        }
    };

    /**
     * Implemented by the caller of startListen. The methods carry no data, so the caller re-reads
     * the counts through this class's getters.
     */
    public interface Callback {
        void onMemberStateChanged();

        void onMyOnline();

        void onMyOffline();
    }
}
