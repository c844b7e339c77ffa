/*
 * Offers a read-only view of what the client supports, read freshly from the DialogContainer on
 * every call, so answers follow whatever the container currently holds. Confirm and read types
 * come from the client service info. Temperature unit, timer and phone availability come from the
 * client app info. The recipe-enabled, dialog-setting and privacy lookups each pass the app's
 * dialog settings, with the requested key or item id, to DialogSettingUtils, which does the actual
 * lookup.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.common.api.CommonDialogSettingType;
import com.draratro.csx.sagent.recipe.common.api.DialogSettingUtils;
import com.draratro.csx.sagent.recipe.common.api.RecipeDialogSettingType;
import com.draratro.csx.sagent.recipe.core.dialog.ClientCapabilities;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.common.TemperatureUnit;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

/**
 * Internal implementation of ClientCapabilities.
 */
public final class ClientCapabilitiesImpl implements ClientCapabilities {

    private final DialogContainer mContainer;

    ClientCapabilitiesImpl(DialogContextBase dialogContextBase) {
        // Only the container is kept, fetched once at construction; the context itself is not
        // stored.
        mContainer = dialogContextBase.getContainer();
    }

    @Override
    public ConfirmType getConfirmType() {
        return mContainer.getClientServiceInfo().getConfirmType();
    }

    @Override
    public ReadType getReadType() {
        return mContainer.getClientServiceInfo().getReadType();
    }

    @Override
    public TemperatureUnit getTemperatureUnit() {
        return mContainer.getClientAppInfo().getTemperatureUnit();
    }

    @Override
    public boolean isTimerAvailable() {
        return mContainer.getClientAppInfo().isTimerAvailable();
    }

    @Override
    public boolean isPhoneAvailable() {
        return mContainer.getClientAppInfo().isPhoneAvailable();
    }

    @Override
    public boolean isEnabledRecipe(ComponentConfigItemId componentConfigItemId) {
        // Whether a recipe counts as enabled is decided by DialogSettingUtils from the client
        // app's dialog settings, not by this class.
        return DialogSettingUtils.isRecipeEnabled(mContainer.getClientAppInfo().getDialogSettings(), componentConfigItemId);
    }

    @Override
    public String getRecipeDialogSetting(RecipeDialogSettingType recipeDialogSettingType) {
        return DialogSettingUtils.getRecipeDialogSetting(mContainer.getClientAppInfo().getDialogSettings(), recipeDialogSettingType);
    }

    @Override
    public String getCommonDialogSetting(CommonDialogSettingType commonDialogSettingType) {
        return DialogSettingUtils.getCommonDialogSetting(mContainer.getClientAppInfo().getDialogSettings(), commonDialogSettingType);
    }

    @Override
    public String getRecipePrivacy(ComponentConfigItemId componentConfigItemId) {
        return DialogSettingUtils.getRecipePrivacy(mContainer.getClientAppInfo().getDialogSettings(), componentConfigItemId);
    }
}
