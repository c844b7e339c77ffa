package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.recipe.common.api.ControlCommand;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

/**
 * IMEからの入力そのもの。<br>
 * 入力された文や、制御情報などはこのクラスからとり出す。
 */
public interface DialogInput extends Cloneable, SAgentSerializable {

    /**
     * 発話の文を抜き出す。
     *
     * @return 取り出したもの。
     */
    String[] getSentences();

    /**
     * 発話の文の識別子を抜き出す。UserInputの入力の存み。
     * 複数発話したものは、この識別子を基準に大雑把ではあるが推測する。<br>
     *
     * @see com.draratro.csx.sagent.nlp.ime.api.UserInput#getSentenceUID
     *
     * @return 識別子
     */
    String getSentenceUID();

    /**
     * 該当文だけ出す。UserInputの一つの発話のみの入力を取り出す。
     *
     * @return 取り出したもの。
     */
    String getSentence();

    /**
     * 対話の制御コマンドを取り出す。
     *
     * @see com.draratro.csx.sagent.recipe.common.api.ControlCommand
     *
     * @return 対話の制御コマンドを返す。
     */
    ControlCommand getControlCommand();

    /**
     * 現在入っているイベントを取得する。
     * 
     * @return イベント
     */
    Event getEvent();

    /**
     * 発話のUiDocを抜き出す。UserInputの入力の存み。
     * 
     * @see com.draratro.csx.sagent.nlp.ime.api.UserInput#getUiDoc()
     *
     * @return UiDoc
     */
    UiDoc getUiDoc();

    /**
     * インスタンスをクローンする。
     * 
     * @return クローンしたインスタンス
     */
    DialogInput clone();
}
