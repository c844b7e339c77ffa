/*
 * Holds the map component's dialog setting types and the string values they use. Each
 * RecipeDialogSettingType pairs RecipeComponentConfigItemId.MAP with one of the string constants
 * below as its second argument. The settings cover transit mode, which map app to use, and the
 * navi transit mode setting.
 */
package com.draratro.csx.sagent.recipe.map.api.a2;

import com.draratro.csx.sagent.recipe.common.api.RecipeDialogSettingType;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.RecipeDialogSettingTypeImpl;

/**
 * The setting types refer to string constants declared further down; those are compile-time
 * constants, so their values are already there when the setting types are built.
 */
public final class MapRecipeSettings {
    /**
     * 経路取得時に使用する交通手段。{@link String}
     */
    public static final RecipeDialogSettingType MAP_TRANSIT_MODE = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.MAP, MapRecipeSettings.CAR);

    /**
     * マップ組み込みAppを有効にするかどうかのパラメータ.{@link String}
     */
    public static final RecipeDialogSettingType MAP_USE_MAP_APP = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.MAP,
            MapRecipeSettings.MAP_APP_GOOGLE);

    /**
     * Map app values are numeric strings, alongside MAP_APP_GOOGLE "0".
     */
    public static final String MAP_APP_WAZE = "1";

    public static final String MAP_APP_NOT_INSTALLED = "-1";

    /**
     * グーグルマップ
     */
    public static final String MAP_APP_GOOGLE = "0";

    /**
     * 車でのナビ送信時の検索モード。ユーザーの指示の有無によらず一定にするための設定値{@link String}
     */
    public static final RecipeDialogSettingType MAP_NAVI_TRANSIT_MODE_EVERY_TIME = new RecipeDialogSettingTypeImpl(RecipeComponentConfigItemId.MAP,
            MapRecipeSettings.MAP_NAVI_TRANSIT_MODE_EVERY_TIME_OFF);

    /**
     * "CAR" equals MapRouteType.CAR's name, so MapRouteType.getEnum("CAR") returns CAR.
     */
    public static final String CAR = "CAR";

    /**
     * These ON/OFF values belong to MAP_NAVI_TRANSIT_MODE_EVERY_TIME, which is built with the OFF
     * value.
     */
    public static final String MAP_NAVI_TRANSIT_MODE_EVERY_TIME_ON = "MAP_NAVI_TRANSIT_MODE_EVERY_TIME_ON";

    public static final String MAP_NAVI_TRANSIT_MODE_EVERY_TIME_OFF = "MAP_NAVI_TRANSIT_MODE_EVERY_TIME_OFF";

    /**
     * The class is final with a private constructor, so it only serves as a constant holder.
     */
    private MapRecipeSettings() {
    }
}
