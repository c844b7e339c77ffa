/*
 * Maps each ActivityKind that the talk feature asks for to one of the app's screens, and launches
 * it from the stored context. Every launch adds FLAG_ACTIVITY_NEW_TASK, which Android requires
 * when an activity is started from a context that is not an activity. The introduction screen also
 * gets the extra key_hide_go_to_settings set to true.
 */
package com.velnenor.hostapp.xer10.features.anytimetalk;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.ActivityStarter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkIntroductionActivity;
import com.velnenor.hostapp.xer10.activities.HowToStartTalkActivity;
import com.velnenor.hostapp.xer10.activities.VoiceStampInstructionActivity;
import com.velnenor.hostapp.xer10.activities.Xer10FirstPageActivity;

public class Xea10ActivityStarter implements ActivityStarter {
    private static final Class<Xea10ActivityStarter> LOG_TAG = Xea10ActivityStarter.class;

    private final Context mContext;

    public Xea10ActivityStarter(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public void startActivity(@NonNull ActivityKind kind) {
        final Intent intent;
        
        switch (kind) {
            case FIRST_PAGE:
                intent = new Intent(mContext, Xer10FirstPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case HOW_TO_START_TALK_FROM_SETTINGS:
                intent = new Intent(mContext, HowToStartTalkActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case WHAT_IS_ANYTIME_TALK:
                intent = new Intent(mContext, AnytimeTalkIntroductionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key_hide_go_to_settings", true);
                break;
            case HOW_TO_USE_GESTURE_SOUND:
                intent = new Intent(mContext, VoiceStampInstructionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            // Covers any kind not listed above. It returns before startActivity because no intent
            // was built.
            default:
                HostAppLog.w(LOG_TAG, "Unknown ActivityKind: " + kind);
                return;
        }
        
        mContext.startActivity(intent);
    }
}
