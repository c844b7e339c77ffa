/*
 * Supplies neutral defaults for an entry point: each attach variant returns score 0 with no start
 * node, and the help key is null. getNodeClass stays abstract, so every concrete subclass
 * implements it.
 */
package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.semantics.Frame;

/**
 * EntryPointのベースクラス。<br/>
 * アプリ作成者は全てのEntryPointインターフェイスを実装する必要はなく、必要なものだけ実装すればいい。<br/>
 * 本ベースクラスにデフォルト実装があるので、これを継承してロジックを実装する。
 */
public abstract class EntryPointBase implements EntryPoint {

    @Override
    public AttachResult attach(DialogContext dc) {
        return new AttachResult(0, null);
    }

    @Override
    public AttachResult attachEvent(DialogContext dc) {
        return new AttachResult(0, null);
    }

    @Override
    public AttachResult attach(DialogContext dc, Frame parent) {
        return new AttachResult(0, null);
    }

    @Override
    public HelpKey getHelpKey() {
        return null;
    }

}
