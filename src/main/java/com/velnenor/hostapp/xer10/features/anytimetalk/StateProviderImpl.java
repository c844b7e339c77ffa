package com.velnenor.hostapp.xer10.features.anytimetalk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.StateProvider;
import com.velnenor.hostapp.xer10.useraction.UserActionController;

/**
 * Reports whether the accessory is being worn by asking the user action controller. The controller
 * is fetched once from the feature registry at construction.
 */
public class StateProviderImpl implements StateProvider {
    private UserActionController mUserActionController;

    /**
     * The cast expects the registry to hold a UserActionController under this feature name.
     */
    public StateProviderImpl(@NonNull final Context context) {
        //noinspection ConstantConditions
        mUserActionController = (UserActionController) Feature.get("hostapp_feature_user_action", context);
    }

    @Override
    public boolean isWearing() {
        return mUserActionController.isWearing();
    }
}
