/*
 * Forms the base for loaders of first-run cards. The content is reloaded whenever the last
 * accessory connects or disconnects, or when the first-run card preference manager reports a state
 * change. Start registers the accessory listener and registers this loader with the preference
 * manager. Reset undoes both.
 */
package com.velnenor.hostapp.xer10.cards;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;

/**
 * Base class for loaders of first run cards.
 */
public abstract class BaseFirstRunCardLoader extends FirstPageItemLoader implements FirstRunCardListener {

    /**
     * Either direction of the connection change triggers a reload through onContentChanged.
     */
    private final AccessoryConnectionStateListener mAccessoryConnectionStateListener = new AccessoryConnectionStateListener() {
        @Override
        public void onAccessoryConnected() {
            onContentChanged();
        }

        @Override
        public void onAccessoryDisconnected() {
            onContentChanged();
        }
    };

    private FirstRunCardPreferenceManager mFirstRunCardPreferenceManager;
    private AccessoryController mAccessoryController;
    private Accessory mRegisteredAccessory;

    public BaseFirstRunCardLoader(int viewType) {
        super(viewType);
    }

    @Override
    protected void onStartLoading() {
        // Keeps the accessory that was registered, so onReset unregisters from the same object.
        mRegisteredAccessory = getAccessory();
        mRegisteredAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
        getFirstRunCardPreferenceManager().registerFirstCardListener(this);
    }

    @Override
    protected void onReset() {
        if (mRegisteredAccessory != null) {
            mRegisteredAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
            mRegisteredAccessory = null;
        }
        // Unregistering takes no argument, so the manager removes whatever first-card listener it
        // holds.
        getFirstRunCardPreferenceManager().unregisterFirstCardListener();
    }

    @Override
    public void onCardStateChanged() {
        onContentChanged();
    }

    protected FirstRunCardPreferenceManager getFirstRunCardPreferenceManager() {
        // The manager is created on first use rather than in the constructor. This means the
        // subclass's getFirstRunCardType runs only after the subclass is fully constructed. The
        // same instance is reused afterwards.
        if (mFirstRunCardPreferenceManager == null) {
            mFirstRunCardPreferenceManager = new FirstRunCardPreferenceManager(getContext(), getFirstRunCardType());
        }
        return mFirstRunCardPreferenceManager;
    }

    protected abstract FirstRunCardPreferenceManager.FirstRunCardType getFirstRunCardType();

    private Accessory getAccessory() {
        if (mAccessoryController == null) {
            mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory",
                    getContext());
        }

        return mAccessoryController.getLastAccessory();
    }
}
