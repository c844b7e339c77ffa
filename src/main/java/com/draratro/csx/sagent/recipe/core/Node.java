package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.semantics.Frame;

/**
 * Nodeの定義。<br/>
 * 本インターフェイスに定義された全てのメソッドを実装する必要はなく、必要なものだけ実装すればいい。<br/>
 * NodeBaseにデフォルト実装があるので、これを継承してロジックを実装する。
 *
 */
public interface Node {
    /**
     * 対話の開始メソッド。<br>
     * このメソッドでは以下に示す二つの処理を実装する。
     * <ul>
     * <li> ユーザーのコマンドがこのNodeによって対応可能かどうか判断する。
     * <li> 対応可能な場合は、必要に応じてクライアントアプリに対するレスポンスを作成する。
     * </ul>
     * このメソッドでは、次に実行すべきNodeを後述するDialogContext#setNextNodeKey(NodeMapper)を用いて指定するか、対応可能であることはわかったがユーザーとの対話を元に次に実行すべきNodeを決める場合は
     * {@link com.draratro.csx.sagent.recipe.common.api.ControllerResponseCode#CONTINUE} を返すようにする。<br>
     * 何も設定しない場合は、IME入力を解析して各対話シナリオに該当するかどうかを判定する。<br> 該当しない場合は、{@link com.draratro.csx.sagent.recipe.common.api.ControllerResponseCode#USER_ERROR}が自動的に返される。
     * 該当があれば{@link com.draratro.csx.sagent.recipe.common.api.ControllerResponseCode#CONTINUE}が返される。<br>
     * アプリでは、1度このメソッドが呼ばれた後、各々の対話シナリオで対応可能と判断された場合、しかるべきNodeの受けるメソッドを指定する等の対応が必要。
     *
     * @param dc 対話の状態
     * @return 対話の状態
     */
    DialogContext onInvoke(DialogContext dc);

    /**
     * レシピシェアリング用。onInvoke呼び出し時に、{@link com.draratro.csx.sagent.recipe.semantics.Logic}または、その継承クラスで指定されたFrameを第二引数で受け取る。<br/>
     * 注意：本メソッドを実装する場合、レシピ単体で使う必要があるときのみ利用し、共通部品・共通リソースのみ使った方が予めデバッグしやすく、両者で結合度が上がるため、極力使わないことが望ましい。
     *
     * @param dc
     * @param frame
     * @return
     */
    DialogContext onInvoke(DialogContext dc, Frame frame);

    /**
     * IMEからコントローラーに流れていく流れのエントリーポイント。AttachResultで設定されたStartNodeから呼び出される。アプリ側はNode#onInvokeを呼び出す。<br/>
     * パラメータ入力結果もこのメソッドで受け取る。<br>
     * 
     * @see {@link com.draratro.csx.sagent.nlp.ime.api.ImeMessageUtil#createParamControlCommand(Object, String, String, long, com.draratro.csx.sagent.recipe.common.api.ControlCommand)}
     *
     * @param dc
     * @return
     */
    DialogContext onAnalyze(DialogContext dc);

    /**
     * レシピシェアリング用。onAnalyze呼び出し時に、{@link com.draratro.csx.sagent.recipe.semantics.Logic}または、その継承クラスで指定されたFrameを第二引数で受け取る。<br/>
     * 注意：本メソッドを実装する場合、レシピ単体で使う必要があるときのみ利用し、共通部品・共通リソースのみ使った方が予めデバッグしやすく、両者で結合度が上がるため、極力使わないことが望ましい。
     *
     * @param dc
     * @param frame
     * @return
     */
    DialogContext onAnalyze(DialogContext dc, Frame frame);

    /**
     * トラバースのAPIのEntryPoint。TraverseMessageを受け取る。<br/>
     *
     * @param dc
     * @return
     */
    DialogContext onTraverseResult(DialogContext dc);

    /**
     * ReverseProcessInvokerから戻ってきたのを受け取る。<br/>
     * ProcessLogの操作にも使え、rewindedPrimaryProcessLogsが設定されている。
     *
     * @param dc
     * @return
     */
    DialogContext onReverseInvokerResult(DialogContext dc);

    /**
     * onInvokeのフローを途中で中断し、それを再開させる時に受け取るエントリポイント。
     *
     * @param dc
     * @return
     */
    DialogContext onResume(DialogContext dc);

    /**
     * スロットの更新とかされたとき、IME以外からのイベントをリッスンする時に使う。<br/>
     * 
     * @param dc
     * @return
     */
    DialogContext onSlotUpdate(DialogContext dc);

    /**
     * Class:PresentationUpdateMessageを受け取る。ミニアプリのシナリオと本アプリのシナリオの連携をとる場合に使う想定。
     * 
     * @param dc
     * @return
     */
    DialogContext onPresentationUpdate(DialogContext dc);

    /**
     * クライアント側からとられた制御コマンドを受け取る。 例：ミュート
     * 
     * @param dc
     * @return
     */
    DialogContext onControlCommand(DialogContext dc);

    /**
     * イベントを受け取る。 タイマーの定時・アラームなどのアプリ内部に含まれるイベント
     * 
     * @param dc
     * @return
     */
    DialogContext onEvent(DialogContext dc);

    /**
     * ユニークキーを返す。
     *
     * @return
     */
    NodeMapper getKey();
}
