/*
 * Gives each optional Node callback a default that throws UnsupportedOperationException, leaving
 * onInvoke(DialogContext), onAnalyze(DialogContext) and getKey abstract. A caller that reaches an
 * unimplemented callback therefore fails at once instead of receiving a null context.
 */
package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.semantics.Frame;

/**
 * Nodeのベースクラス。<br/>
 * 必ず実装する必要のあるメソッドについてはabstractで定義し、任意の実装であるものはデフォルト実装thrownでのUnsupportedOperationException実装でない例外としてNodeクラスを実装者が実装するメソッドを最小化できるように定義する。
 * <p>
 * <li>onInvoke(DialogContext, Frame)</li>
 * <li>onAnalyze(DialogContext, Frame)</li>
 * <li>onReverseInvokerResult(DialogContext)</li>
 * <li>onResume(DialogContext)</li>
 * <li>onSlotUpdate(DialogContext)</li>
 * <li>onPresentationUpdate(DialogContext)</li>
 * <li>onControlCommand(DialogContext)</li>
 * <li>onEvent(DialogContext)</li>
 * <li>onTraverseResult(DialogContext)</li>
 * 
 */
public abstract class NodeBase implements Node {

    @Override
    public DialogContext onInvoke(DialogContext dc, Frame frame) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DialogContext onAnalyze(DialogContext dc, Frame frame) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DialogContext onReverseInvokerResult(DialogContext dc) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DialogContext onResume(DialogContext dc) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DialogContext onSlotUpdate(DialogContext dc) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DialogContext onPresentationUpdate(DialogContext dc) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DialogContext onControlCommand(DialogContext dc) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DialogContext onEvent(DialogContext dc) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DialogContext onTraverseResult(DialogContext dc) {
        throw new UnsupportedOperationException();
    }
}
