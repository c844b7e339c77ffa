/*
 * Defines the weather recipe's dialog settings in two layers. First come plain string keys, then
 * RecipeDialogSettingType objects that pair each key with the weather component id. Each object
 * takes its key from the matching string constant, so renaming a key string also changes the
 * object built from it. The permission constant is the one key that does not follow the
 * "_param_key" naming.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.recipe.common.api.RecipeDialogSettingType;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.RecipeDialogSettingTypeImpl;

/**
 * Weather Recipe 設定値一覧。
 */
public final class WeatherRecipeSettings {
    /** ロケーションパラメータID */
    public static final String WEATHER_LOCATION_ID_PARAM_KEY = "weather_location_id_param_key";
    /** ロケーションパラメータ名 */
    public static final String WEATHER_LOCATION_NAME_PARAM_KEY = "weather_location_name_param_key";
    /** 温度表記パラメータ */
    public static final String WEATHER_TEMPERATURE_TYPE_PARAM_KEY = "weather_temperature_type_param_key";
    /** AccuWeather取得を許可するパーミッション */
    public static final String PERMISSION_ACCUWEATHER = "weather_permission_accuweather";

    /** ロケーションパラメータID */
    public static final RecipeDialogSettingType WEATHER_LOCATION_ID_PARAM = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.WEATHER, WEATHER_LOCATION_ID_PARAM_KEY);
    /** ロケーションパラメータ名 */
    public static final RecipeDialogSettingType WEATHER_LOCATION_NAME_PARAM = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.WEATHER, WEATHER_LOCATION_NAME_PARAM_KEY);
    /** 温度表記パラメータ */
    public static final RecipeDialogSettingType WEATHER_TEMPERATURE_TYPE_PARAM = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.WEATHER, WEATHER_TEMPERATURE_TYPE_PARAM_KEY);
    /** AccuWeather取得を許可するパーミッション */
    public static final RecipeDialogSettingType WEATHER_PERMISSION_ACCUWEATHER = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.WEATHER, PERMISSION_ACCUWEATHER);

    /**
     * Private constructor, so the class serves only as a holder of these static constants.
     */
    private WeatherRecipeSettings() {
    }
}
