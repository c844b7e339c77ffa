/*
 * Builds the first-page tips card for the greeting voice message and starts
 * SAgentGreetingMessageActivity when the card is tapped. onStartLoading creates a preference
 * manager for the GREETING_VOICE_MESSAGE key, registers this loader as its listener and looks up
 * the accessory controller; onReset unregisters. loadInBackground reads whether the last accessory
 * is connected and puts that flag into a FirstRunCardItem together with the card's texts, images,
 * tap action and type.
 */
package com.velnenor.hostapp.xer10.cards;

import android.content.Intent;

import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.cards.FirstRunCardPreferenceManager.FirstRunCardType;

import jp.co.draratro.agent.client.activities.SAgentGreetingMessageActivity;

/**
 * Loader for Greeting voice message tips card.
 */
public class GreetingVoiceMessageCardLoader extends BaseFirstRunCardLoader {
    private FirstRunCardPreferenceManager mFirstRunCardPreferenceManager;
    private AccessoryController mAccessoryController;

    /**
     * Constructor.
     *
     * @param viewType Needs to call base class constructor.
     */
    public GreetingVoiceMessageCardLoader(final int viewType) {
        super(viewType);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        mFirstRunCardPreferenceManager = new FirstRunCardPreferenceManager(
                getContext(), FirstRunCardType.GREETING_VOICE_MESSAGE);
        // The loader passes itself as the listener, so a change to this card's display preference
        // reaches it through onCardStateChanged.
        mFirstRunCardPreferenceManager.registerFirstCardListener(this);
        // loadInBackground dereferences this controller, so it relies on onStartLoading having run
        // first.
        mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory",
                getContext());
    }

    @Override
    protected void onReset() {
        super.onReset();
        // The manager is created in onStartLoading, so onReset expects loading to have been
        // started.
        mFirstRunCardPreferenceManager.unregisterFirstCardListener();
    }

    @Override
    protected FirstPageItem loadInBackground() {
        // The item holds a snapshot of the connection state, so a later connect or disconnect only
        // shows after another load.
        boolean connected = mAccessoryController.getLastAccessory().isConnected();
        return new FirstRunCardItem(
                mViewType,
                connected,
                R.string.host_strings_greeting_message_title_txt,
                R.string.host_strings_greeting_message_description_txt,
                R.drawable.host_greeting_message_image,
                R.drawable.host_greeting_message_small_image,
                mFirstCardTapRunnable,
                FirstRunCardType.GREETING_VOICE_MESSAGE);
    }

    @Override
    protected FirstRunCardType getFirstRunCardType() {
        return FirstRunCardType.GREETING_VOICE_MESSAGE;
    }

    /**
     * getContext() may return a non-Activity context, and starting an activity from such a context
     * requires FLAG_ACTIVITY_NEW_TASK.
     */
    private final Runnable mFirstCardTapRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getContext(), SAgentGreetingMessageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    };
}
