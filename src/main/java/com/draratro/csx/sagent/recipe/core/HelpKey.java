package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.util.common.DialogType;

/**
 * WebAPIのIntrospectをサポートするためのHelpのキーを返す場所。{@code com.draratro.csx.sagent.recipe.core.Help}のキーを返す。
 * アプリ側で作ったHelp実装のKeyを登録するためのインターフェイス。
 *
 * EntryPointクラスを実装し、アプリごとに登録する。
 */
public interface HelpKey {

    /**
     * Helpのクラスを登録
     *
     * @param dialogType
     * @return
     */
    public abstract Class<? extends Help> getHelpClass(DialogType dialogType);
}
