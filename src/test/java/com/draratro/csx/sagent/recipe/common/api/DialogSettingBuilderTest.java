/*
 * DialogSettingBuilder turns per-recipe privacy, enabled flags, recipe dialog settings and common
 * settings into one flat String map. DialogSettingUtils reads each kind back by recipe id or key.
 * The first test sets six entries and reads each one back, along with the defaults for unset
 * recipes: privacy null and enabled true. The second test shows that a null map reads as the same
 * defaults.
 */
package com.draratro.csx.sagent.recipe.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratro.csx.sagent.recipe._default.api.a2.DefaultRecipeSettings;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.CommonDialogSettings;
import com.draratro.csx.sagent.recipe.greeting.api.a2.GreetingRecipeSettings;

import java.util.Map;

import org.junit.Test;

/**
 * Dialog settings the phone builds for the server, read back the way recipes read them.
 */
public class DialogSettingBuilderTest {

    @Test
    public void builtSettingsAreReadBackPerRecipeAndCommon() {
        Map<String, String> settings = new DialogSettingBuilder()
                .setRecipePrivacy(RecipeComponentConfigItemId.COMMUNICATION, RecipeApiConstants.RECIPE_PRIVACY_DENY_ALL)
                .setRecipeEnabled(RecipeComponentConfigItemId.NEWS, false)
                .setRecipeEnabled(RecipeComponentConfigItemId.CLOCK, true)
                .setRecipeDialogSetting(GreetingRecipeSettings.OOBE_GREETING_PARAM, GreetingRecipeSettings.OOBE_GREETING_ON)
                .setRecipeDialogSetting(DefaultRecipeSettings.DEFAULT_ANSWER_VOICE_SETTING_PARAM, "voice-1")
                .setCommonDialogSetting(CommonDialogSettings.PHONE_OWNER_NAME, "Taro")
                .build();

        assertEquals(RecipeApiConstants.RECIPE_PRIVACY_DENY_ALL,
                DialogSettingUtils.getRecipePrivacy(settings, RecipeComponentConfigItemId.COMMUNICATION));
        // SCHEDULE was never given a privacy, so none is read back.
        assertNull(DialogSettingUtils.getRecipePrivacy(settings, RecipeComponentConfigItemId.SCHEDULE));
        assertFalse(DialogSettingUtils.isRecipeEnabled(settings, RecipeComponentConfigItemId.NEWS));
        assertTrue(DialogSettingUtils.isRecipeEnabled(settings, RecipeComponentConfigItemId.CLOCK));
        assertTrue("unset means enabled", DialogSettingUtils.isRecipeEnabled(settings, RecipeComponentConfigItemId.SCHEDULE));
        assertEquals(GreetingRecipeSettings.OOBE_GREETING_ON,
                DialogSettingUtils.getRecipeDialogSetting(settings, GreetingRecipeSettings.OOBE_GREETING_PARAM));
        assertEquals("voice-1",
                DialogSettingUtils.getRecipeDialogSetting(settings, DefaultRecipeSettings.DEFAULT_ANSWER_VOICE_SETTING_PARAM));
        assertEquals("Taro", DialogSettingUtils.getCommonDialogSetting(settings, CommonDialogSettings.PHONE_OWNER_NAME));
        // The raw map key for the owner name is phone_owner_name_KEY, so code that reads the map
        // directly depends on that spelling.
        assertEquals("Taro", settings.get("phone_owner_name_KEY"));
        // Six builder calls give six entries: each call writes one key and no extra keys are
        // added.
        assertEquals(6, settings.size());
    }

    @Test
    public void missingSettingsMapReadsAsDefaults() {
        // A null map gives enabled true, and null for privacy and common settings.
        assertTrue(DialogSettingUtils.isRecipeEnabled(null, RecipeComponentConfigItemId.NEWS));
        assertNull(DialogSettingUtils.getCommonDialogSetting(null, CommonDialogSettings.PHONE_OWNER_NAME));
        assertNull(DialogSettingUtils.getRecipePrivacy(null, RecipeComponentConfigItemId.NEWS));
    }
}
