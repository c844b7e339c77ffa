package com.draratro.csx.sagent.recipe.mplayer.api.a4;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;

/**
 * Eventに使用するEvent TypeとOption Dataのキーを定義するクラス。
 */
public class MplayerEvents {

    /** 音楽プレイヤーの情報を取得する為のEvent Type。 */
    public static final String MPLAYER_READ_MUSIC_INFO_TYPE = EventUtils.createEventType(RecipeComponentConfigItemId.MPLAYER, "MPLAYER_READ_MUSIC_INFO_TYPE");

    /** 音楽プレイヤーの情報を取得する際に使用するキー */
    public static final String MUSIC_INFO_DATA_KEY = EventUtils.createOptionDataKey(RecipeComponentConfigItemId.MPLAYER, "MUSIC_INFO_DATA_KEY");
}
