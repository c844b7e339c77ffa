package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.recipe.common.api.HelpItem;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;

import java.util.List;

/**
 * WebAPIのIntrospectをサポートするためのHelpインターフェイス。アプリ側でHelpコンテンツをこのインターフェイスを実装して登録。
 * 
 * EntryPointBaseを継承しているEntryPointsEntryPointBaseクラスを実装し、アプリごとに登録する。
 */
public interface Help {

    /**
     * アプリ側はこのメソッドで各方言ごとにコンテンツを作成する。helpItemLanguageはHelpItem内にあるものを使う。
     * コンテンツは、messageKeyとtextKeyを使って割り振る。
     * デフォルトhelpMessage.propertiesはhelpText.propertiesのキーから取得しているので、ここで省略できる。
     */
    public abstract List<HelpItem> getHelp(DialogContext dc);
}
