/*
 * Holds the weather recipe's setting keys: two OOBE key strings, three dialog parameter key
 * strings, and RecipeDialogSettingType instances that each pair the WEATHER config item id with a
 * key. Three instances reuse the string constants declared here. OOBE_WEATHER_PARAM instead takes
 * the literal "OOBE_WEATHER_PARAM_KEY", which has no matching String constant.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.recipe.common.api.RecipeDialogSettingType;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.RecipeDialogSettingTypeImpl;

/**
 * Final with a private constructor; used only through its static members.
 */
public final class WeatherRecipeSettings {

    /**
     * Oobeで利用するKey
     */
    public static final String OOBE_WEATHER_ON = "OOBE_WEATHER_ON";

    /**
     * Oobeで利用するKey
     */
    public static final String OOBE_WEATHER_OFF = "OOBE_WEATHER_OFF";

    /**
     * Passed to WEATHER_LOCATION_ID_PARAM below, so renaming this value changes the key that
     * setting is built with.
     */
    public static final String WEATHER_LOCATION_ID_PARAM_KEY = "weather_location_id_param_key";

    /**
     * Key for WEATHER_LOCATION_NAME_PARAM; it must differ from the other keys so the three
     * settings stay distinct.
     */
    public static final String WEATHER_LOCATION_NAME_PARAM_KEY = "weather_location_name_param_key";

    /**
     * Key for WEATHER_TEMPERATURE_TYPE_PARAM; the stored value pairs naturally with
     * WeatherTemperatureType.getEnum, which falls back to CELSIUS for unknown text.
     */
    public static final String WEATHER_TEMPERATURE_TYPE_PARAM_KEY = "weather_temperature_type_param_key";
    /**
     * ダイアログの設定Paramに使うEnum Type インスタンス
     */
    public static final RecipeDialogSettingType WEATHER_LOCATION_ID_PARAM = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.WEATHER,
                                                                                                            WEATHER_LOCATION_ID_PARAM_KEY);

    /**
     * ダイアログの設定Paramに使うEnum Type インスタンス
     */
    public static final RecipeDialogSettingType WEATHER_LOCATION_NAME_PARAM = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.WEATHER,
                                                                                                              WEATHER_LOCATION_NAME_PARAM_KEY);

    /**
     * ダイアログの設定Paramに使うEnum Type インスタンス
     */
    public static final RecipeDialogSettingType WEATHER_TEMPERATURE_TYPE_PARAM = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.WEATHER,
                                                                                                                 WEATHER_TEMPERATURE_TYPE_PARAM_KEY);

    /**
     * Oobe Param key
     */
    public static final RecipeDialogSettingType OOBE_WEATHER_PARAM = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.WEATHER, "OOBE_WEATHER_PARAM_KEY");

    /**
     * Prevents instantiation.
     */
    private WeatherRecipeSettings() {
    }
}
