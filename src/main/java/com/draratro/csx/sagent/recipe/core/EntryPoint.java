package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.semantics.Frame;
import com.draratro.csx.sagent.util.common.DialogType;

/**
 * 対話フレームワークへの入り口になるクラス。
 * レシピを使用しないアプリでは、アプリごとにEntryPointを用意します。
 */
public interface EntryPoint {

    /**
     * ユーザ発話のIMEインプットを自分が扱うかどうかを受け取り、その結果を返すメソッド
     *
     * @param dc
     * @return
     */
    AttachResult attach(DialogContext dc);

    /**
     * ControlCommand等のIMEインプットを自分が扱うかどうかを受け取り、その結果を返すメソッド
     *
     * @param dc
     * @return
     */
    AttachResult attachEvent(DialogContext dc);

    /**
     * レシピシェアリング用。このEntryPointが扱う対話を包含する包含する親Frameを受け取り、そのFrameでハンドリング可能な発話であるかの評価をして、その結果を返すメソッド。
     *
     * @param dc
     * @param parent
     * @return
     */
    AttachResult attach(DialogContext dc, Frame parent);

    /**
     * 最初のノードクラスを取得する。 NOT_FOUNDの場合、ClientResouce.TECHNICAL_ERROR等の無限ループに陥る可能性があるので、NULLを返すべき。
     *
     * @param key ALLEXCEPT_XX 等のwildcard付のキーを渡す。
     * @param dialogType Controller等のstatelessメソッドを呼び出す際に使用。
     * @return
     */
    Class<? extends Node> getNodeClass(String key, DialogType dialogType);

    /**
     * WebAPIのIntrospectをサポートするためのHelpを返す場所。{@code com.draratro.csx.sagent.recipe.core.Help}のキーを返すメソッド。
     * 
     * @return
     */
    HelpKey getHelpKey();
}
