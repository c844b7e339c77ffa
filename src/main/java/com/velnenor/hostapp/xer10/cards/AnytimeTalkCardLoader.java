/*
 * Supplies the Anytime Talk card to the first page, and only in countries where Anytime Talk is
 * supported. On start it resolves the accessory and voice controllers, builds the card item once,
 * points a connection listener on the last accessory at that item, and starts the item with the
 * voice controller. Reset reverses each of these steps. A tap on the card opens the settings
 * screen once setup is completed and the welcome screen before that. The loader returns the cached
 * item, which is null until a start passes the country check.
 */
package com.velnenor.hostapp.xer10.cards;

import android.content.Intent;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkSettingsActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkWelcomeActivity;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PhoneUtil;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hostapp.xea10.R;

/**
 * Loader for the Anytime Talk card.
 */
public class AnytimeTalkCardLoader extends BaseFirstRunCardLoader {

    /**
     * Passes accessory connect and disconnect events to the card item. It is registered only after
     * createAnytimeTalkCardItem has run, so the item is set whenever these callbacks fire.
     */
    private final AccessoryConnectionStateListener mAccessoryConnectionStateListener = new AccessoryConnectionStateListener() {
        @Override
        public void onAccessoryConnected() {
            mAnytimeTalkCardItem.onAccessoryConnected();
        }

        @Override
        public void onAccessoryDisconnected() {
            mAnytimeTalkCardItem.onAccessoryDisconnected();
        }
    };

    /**
     * Reads the setup state again on every tap, so finishing setup changes the destination without
     * rebuilding the card. FLAG_ACTIVITY_NEW_TASK is needed when the context used to start the
     * activity is not itself an Activity.
     */
    private final Runnable mFirstCardTapRunnable = new Runnable() {
        @Override
        public void run() {
            if (new AnytimeTalkSettings(getContext()).isAnytimeTalkSetupCompleted()) {
                Intent intent = new Intent(getContext(), AnytimeTalkSettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), AnytimeTalkWelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
    };
    private AnytimeTalkCardItem mAnytimeTalkCardItem;
    private AccessoryController mAccessoryController;
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private Accessory mRegisteredAccessory;

    public AnytimeTalkCardLoader(int viewType) {
        super(viewType);
    }

    @Override
    protected void onStartLoading() {
        // The base class registers its own accessory listener and the first-run card listener
        // here. These stay registered until onReset, even when the country check below returns
        // early.
        super.onStartLoading();

        // Returning here leaves the item, the controllers and the registered accessory unset.
        // loadInBackground then yields null and no card is shown.
        if (!PhoneUtil.isAnytimeTalkSupportedCountry(getContext())) {
            return;
        }
        mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory",
                getContext());
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", getContext());
        // Creates the item only on the first start that passes the country check. Later starts
        // reuse that item, so its state carries over across reset and start.
        createAnytimeTalkCardItem();
        // Keeps the exact accessory that was registered. onReset can then unregister from it even
        // if the controller's last accessory has changed since.
        mRegisteredAccessory = getAccessory();
        mRegisteredAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
        mAnytimeTalkCardItem.onStarted(mAnytimeTalkVoiceController);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // This is null when onStartLoading returned early. In that case there is nothing to
        // unregister.
        if (mRegisteredAccessory != null) {
            mRegisteredAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
            mRegisteredAccessory = null;
        }

        // Both checks cover resets after an early return, when neither the item nor the voice
        // controller was created.
        if (mAnytimeTalkCardItem != null && mAnytimeTalkVoiceController != null) {
            mAnytimeTalkCardItem.onFinished(mAnytimeTalkVoiceController);
        }
    }

    @Override
    protected FirstPageItem loadInBackground() {
        // Does no work in the background. It hands back the item built in onStartLoading, or null
        // if none has been built yet.
        return mAnytimeTalkCardItem;
    }

    @Override
    protected FirstRunCardPreferenceManager.FirstRunCardType getFirstRunCardType() {
        return FirstRunCardPreferenceManager.FirstRunCardType.ANYTIME_TALK;
    }

    private void createAnytimeTalkCardItem() {
        if (mAnytimeTalkCardItem == null) {
            mAnytimeTalkCardItem = new AnytimeTalkCardItem(getContext(), mViewType,
                    R.string.anytime_talk_strings_anytime_talk_title_txt,
                    R.string.host_strings_att_initial_setup_introduction_txt,
                    R.string.host_strings_att_initial_setup_introduction_txt,
                    R.drawable.kizi_card_p_talk, R.drawable.kizi_card_talk_on_crop_center,
                    mFirstCardTapRunnable,
                    FirstRunCardPreferenceManager.FirstRunCardType.ANYTIME_TALK);
        }
    }

    /**
     * onStartLoading has already set the controller before this is called, so the lookup here only
     * runs if this method is reached first.
     */
    private Accessory getAccessory() {
        if (mAccessoryController == null) {
            mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory",
                    getContext());
        }

        return mAccessoryController.getLastAccessory();
    }

}
