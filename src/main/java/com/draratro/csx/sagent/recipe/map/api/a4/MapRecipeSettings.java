/*
 * Holds the MAP recipe's dialog setting types, each pairing RecipeComponentConfigItemId.MAP with
 * one of the string constants declared below, and the values those settings take. The string
 * constants are compile-time constants, so the setting types can use them before their
 * declarations.
 */
package com.draratro.csx.sagent.recipe.map.api.a4;

import com.draratro.csx.sagent.recipe.common.api.RecipeDialogSettingType;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.RecipeDialogSettingTypeImpl;

/***
 * MAPレシピの設定時に使う値を格納する
 * 
 */
public final class MapRecipeSettings {
    /***
     * 経路取得時に使用する交通手段。{@link String}
     */
    public static final RecipeDialogSettingType MAP_TRANSIT_MODE = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.MAP, MapRecipeSettings.CAR);

    /**
     * Built with MAP_APP_GOOGLE "0" as its second argument.
     */
    public static final RecipeDialogSettingType MAP_USE_MAP_APP = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.MAP,
            MapRecipeSettings.MAP_APP_GOOGLE);

    /**
     * Built with the OFF value of the pair declared below.
     */
    public static final RecipeDialogSettingType MAP_NAVI_TRANSIT_MODE_EVERY_TIME = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.MAP,
            MapRecipeSettings.MAP_NAVI_TRANSIT_MODE_EVERY_TIME_OFF);

    /**
     * Matches the name of MapRouteType.CAR.
     */
    public static final String CAR = "CAR";

    public static final String MAP_APP_GOOGLE = "0";

    public static final String MAP_APP_WAZE = "1";

    /**
     * "-1" is the not-installed value, next to "0" and "1".
     */
    public static final String MAP_APP_NOT_INSTALLED = "-1";

    public static final String MAP_NAVI_TRANSIT_MODE_EVERY_TIME_ON = "MAP_NAVI_TRANSIT_MODE_EVERY_TIME_ON";

    public static final String MAP_NAVI_TRANSIT_MODE_EVERY_TIME_OFF = "MAP_NAVI_TRANSIT_MODE_EVERY_TIME_OFF";

    /**
     * The class cannot be instantiated.
     */
    private MapRecipeSettings() {
    }
}
