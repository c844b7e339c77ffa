package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.recipe.common.api.CommonDialogSettingType;
import com.draratro.csx.sagent.recipe.common.api.RecipeDialogSettingType;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.common.TemperatureUnit;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

/**
 * Client terminal settings, read through DialogContext#getClientCapabilities. The confirm type,
 * read type and temperature unit have deprecated counterparts on DialogContext. Setting lookups
 * take typed keys (RecipeDialogSettingType, CommonDialogSettingType, ComponentConfigItemId) and
 * return plain strings, so callers parse the values themselves.
 */
public interface ClientCapabilities {

    /**
     * クライアントの電話アプリ連携が有効かを返す。
     * @return クライアント側で電話アプリ連携が有効かどうかのフラグ。true なら開始ノードに電話系の開始ノードを加える。
     */
    public boolean isPhoneAvailable();

    /**
     * クライアントのタイマーアプリ連携が有効かを返す。
     * @return クライアント側でタイマーアプリ連携が有効かどうかのフラグ。true ならタイマー系の開始ノードを加える。
     */
    public boolean isTimerAvailable();

    /**
     * 温度表記に利用する単位を返す
     * @return 温度の単位
     */
    public TemperatureUnit getTemperatureUnit();

    /**
     * 発話意図による混信を吸収するためのダイアログ
     * @return NONE:混信吸収ダイアログを表示しない、CONFIRM_REQUEST：通常通り混信吸収ダイアログを表示する
     */
    public ConfirmType getConfirmType();

    /**
     * NORMALS:通常通り読み上げる、READABLE:読み上げやすい文章に変換して読み上げる
     * @return READ_TYPE
     */
    public ReadType getReadType();

    /**
     * 選択したレシピ機能IDの設定値を返す。
     *
     * @param comConfigId 選択したレシピ機能ID
     * @return 設定値
     */
    String getRecipePrivacy(ComponentConfigItemId comConfigId);

    /**
     * レシピ機能IDが使えるか否かを返す。
     *
     * @param comConfigId レシピ機能ID
     * @return その時点の有効レシピ中で、有効であるか否か
     */
    boolean isEnabledRecipe(ComponentConfigItemId comConfigId);

    /**
     * 設定項目ID-設定値のペアを取り出す。
     * key は端末設定の分類粒度。これはComponentConfig内の設定アイテムと独立に同じ値を取りうる。
     * 通信上その文字列で払い出すのはIMEの仕事とするので、何か新しいグループ化をしたくなった場合も
     * IME側を変更すれば対処可能な状態にする。
     *
     * @param key 端末のアプリID
     * @return 利用可能なキーを全部取り出す。
     */
    public String getRecipeDialogSetting(RecipeDialogSettingType key);


    /**
     * getRecipeDialogSettingの共通設定版。
     * key は端末設定の分類粒度。これはComponentConfig内の設定アイテムと独立に同じ値を取りうる。
     * 通信上その文字列で払い出すのはIMEの仕事とするので、何か新しいグループ化をしたくなった場合も
     * IME側を変更すれば対処可能な状態にする。
     *
     * key には、"commonDialog" 等の共通設定の設定名が入ってくる想定。
     */
    public String getCommonDialogSetting(CommonDialogSettingType key);
}
