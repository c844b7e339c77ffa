/*
 * Declares one dialog setting type for the communication component, built from a fixed key string.
 */
package com.draratro.csx.sagent.recipe.communication.api.a2;

import com.draratro.csx.sagent.recipe.common.api.RecipeDialogSettingType;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.RecipeDialogSettingTypeImpl;

/**
 * 電話/SMSレシピ用のRecipeDialogSettingType一覧です。
 */
public final class CommunicationRecipeSettings {
    /**
     * Package-private key string from which the public setting type is built.
     */
    static final String READ_REPLY_SEND_PARAM_KEY = "read_reply_send_param_key";

    public static final RecipeDialogSettingType READ_REPLY_SEND_PARAM = new RecipeDialogSettingTypeImpl(
            RecipeComponentConfigItemId.COMMUNICATION, READ_REPLY_SEND_PARAM_KEY);

}
