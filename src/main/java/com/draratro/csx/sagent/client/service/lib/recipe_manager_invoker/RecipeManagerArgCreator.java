package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerControlCommand;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerDispatchArg;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerEvent;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerSentence;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerUiDoc;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.recipe.common.api.ControlCommand;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;

import java.util.Calendar;
import java.util.List;

/**
 * 
 * リクエストの引数(RecipeManagerDispatchArg)を生成するためのクラスです。<br>
 * いずれかの create*メソッドを使って引数を生成してください
 * 
 * 
 */
public class RecipeManagerArgCreator {
    /**
     * クライアントアプリケーション情報
     */
    private ClientAppInfo mClientAppInfo;

    /**
     * Both info objects are kept exactly as passed, with no null check, and go into every argument
     * this class builds.
     */
    private ClientServiceInfo mClientServiceInfo;

    /**
     * コンストラクター
     * 
     * @param clientAppInfo
     *            クライアントアプリケーション情報
     */
    public RecipeManagerArgCreator(ClientAppInfo clientAppInfo, ClientServiceInfo clientServiceInfo) {
        this.mClientAppInfo = clientAppInfo;
        this.mClientServiceInfo = clientServiceInfo;
    }

    /**
     * 文字列からリクエストの引数を生成
     * 
     * @param sentences
     *            文字列
     * @param offset
     *            各文字列の先頭となるオフセット
     * @param isFinal
     *            確定フィラーのフラグ
     * @param sessionId
     *            セッションID
     * @return リクエストの引数
     */
    public RecipeManagerDispatchArg createArgFromSentences(List<String> sentences, List<Integer> offset,
            boolean isFinal, String sessionId, String language, String messageType) {

        // A new sentence object is built on every call, stamped with the time of this call rather
        // than the time it is sent.
        RecipeManagerSentence rmSentence = createRMSentence(sentences, offset, isFinal, sessionId, language,
                messageType);

        return new RecipeManagerDispatchArg(mClientAppInfo, mClientServiceInfo, rmSentence);
    }

    /**
     * イベントからリクエストの引数を生成
     * 
     * @param event
     *            イベント
     * @param sessionId
     *            セッションID
     * @param messageType
     *            メッセージタイプ
     * @return リクエストの引数
     */
    public RecipeManagerDispatchArg createArgFromEvent(Event event, String sessionId, String messageType) {

        RecipeManagerEvent rmEvent = createRMEvent(event, sessionId, messageType);

        return new RecipeManagerDispatchArg(mClientAppInfo, mClientServiceInfo, rmEvent);
    }

    /**
     * UI制御情報(SerializedUiDoc)からリクエストの引数を生成
     * 
     * {@link #createArgFromUiDoc(UiDoc, String, String)} の使用を強く推奨します
     * 
     * @param uiDocClass
     *            RecipeManagerUiDocに格納するクラス名
     * @param serializedUiDoc
     *            RecipeManagerUiDocに格納するシリアライズされた情報
     * @param sessionId
     *            セッションID
     * @param messageType
     *            メッセージタイプ
     * @return リクエストの引数
     */
    @Deprecated
    public RecipeManagerDispatchArg createArgFromUiDoc(String uiDocClass, String serializedUiDoc, String sessionId,
            String messageType) {

        // The class name and serialized text are stored exactly as given. Nothing checks that the
        // text matches the class or is valid.
        RecipeManagerUiDoc recipeManagerUiDoc = createRecipeManagerUiDoc(uiDocClass, serializedUiDoc, sessionId,
                messageType);

        return new RecipeManagerDispatchArg(mClientAppInfo, mClientServiceInfo, recipeManagerUiDoc);
    }

    /**
     * UI制御情報(UiDoc)からリクエストの引数を生成
     * 
     * @param uiDoc
     *            UI制御情報
     * @param sessionId
     *            セッションID
     * @param messageType
     *            メッセージタイプ
     * @return リクエストの引数
     */
    public RecipeManagerDispatchArg createArgFromUiDoc(UiDoc uiDoc, String sessionId, String messageType) {
        // A new serializer is made on every call. The cast throws ClassCastException if the spec
        // does not yield a character-based serializer.
        SAgentCharacterBasedSerializer uiDocSerializer = SAgentCharacterBasedSerializer.class
                .cast(SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1));
        // This stores the runtime class name, not the declared UiDoc type, so the name and the
        // JSON text describe the same concrete class. A null uiDoc fails here with
        // NullPointerException.
        RecipeManagerUiDoc recipeManagerUiDoc = createRecipeManagerUiDoc(uiDoc.getClass().getName(),
                uiDocSerializer.serializeToString(uiDoc), sessionId, messageType);
        return new RecipeManagerDispatchArg(mClientAppInfo, mClientServiceInfo, recipeManagerUiDoc);
    }

    /**
     * 文字列とUI制御情報からリクエストの引数を生成
     * 
     * @param sentences
     *            文字列
     * @param offset
     *            各文字列の先頭となるオフセット
     * @param isFinal
     *            確定フィラーのフラグ
     * @param uiDocClass
     *            RecipeManagerUiDocに格納するクラス名
     * @param serializedUiDoc
     *            RecipeManagerUiDocに格納するシリアライズされた情報
     * @param sessionId
     *            セッションID
     * @param messageType
     *            メッセージタイプ
     * @return リクエストの引数
     */
    public RecipeManagerDispatchArg createArgFromPresentation(List<String> sentences, List<Integer> offset,
            boolean isFinal, String uiDocClass, String serializedUiDoc, String sessionId, String language,
            String messageType) {

        // The sentence and the UI doc get the same sessionId and messageType. Only the sentence
        // gets the language.
        RecipeManagerSentence rmSentence = createRMSentence(sentences, offset, isFinal, sessionId, language,
                messageType);

        RecipeManagerUiDoc recipeManagerUiDoc = createRecipeManagerUiDoc(uiDocClass, serializedUiDoc, sessionId,
                messageType);

        return new RecipeManagerDispatchArg(mClientAppInfo, mClientServiceInfo, rmSentence, recipeManagerUiDoc);
    }

    /**
     * コントロールコマンドからリクエストの引数を生成
     * 
     * @param sessionId
     *            セッションID
     * @param command
     *            コントロールコマンド
     * @return リクエストの引数
     */
    public RecipeManagerDispatchArg createArgFromControlCommand(String sessionId, ControlCommand command) {
        RecipeManagerControlCommand recipeManagerControlCommand = createRecipeManagerControlCommand(sessionId, command);

        return new RecipeManagerDispatchArg(mClientAppInfo, mClientServiceInfo, recipeManagerControlCommand);
    }

    /**
     * 引数の生成
     * 
     * @param sentences
     *            文字列
     * @param offset
     *            各文字列の先頭となるオフセット
     * @param isFinal
     *            確定フィラーのフラグ
     * @param sessionId
     *            セッションID
     * @param messageType
     *            メッセージタイプ
     * @return RecipeManagerSentence
     */
    private static RecipeManagerSentence createRMSentence(List<String> sentences, List<Integer> offset,
            boolean isFinal, String sessionId, String language, String messageType) {
        // Calendar.getInstance() returns a new Calendar set to the current time, so each sentence
        // gets its own timestamp object.
        return new RecipeManagerSentence(sentences, offset, Calendar.getInstance(), isFinal, sessionId, language,
                messageType);
    }

    /**
     * 引数の生成
     * 
     * @param event
     *            イベント
     * @param sessionId
     *            セッションID
     * @param messageType
     *            メッセージタイプ
     * @return RecipeManagerEvent
     */
    private static RecipeManagerEvent createRMEvent(Event event, String sessionId, String messageType) {
        return new RecipeManagerEvent(event, sessionId, messageType);
    }

    /**
     * 引数の生成
     * 
     * @param uiDocClass
     *            RecipeManagerUiDocに格納するクラス名
     * @param serializedUiDoc
     *            RecipeManagerUiDocに格納するシリアライズされた情報
     * @param sessionId
     *            セッションID
     * @param messageType
     *            メッセージタイプ
     * @return RecipeManagerUiDoc
     */
    private static RecipeManagerUiDoc createRecipeManagerUiDoc(String uiDocClass, String serializedUiDoc,
            String sessionId, String messageType) {
        return new RecipeManagerUiDoc(uiDocClass, serializedUiDoc, sessionId, messageType);
    }

    /**
     * 引数の生成
     * 
     * @param sessionId
     *            セッションID
     * @param command
     *            コントロールコマンド
     * @return RecipeManagerControlCommand
     */
    private static RecipeManagerControlCommand createRecipeManagerControlCommand(String sessionId,
            ControlCommand command) {
        // The command time is a Date taken now. The last flag is always true for commands built
        // here.
        return new RecipeManagerControlCommand(command, Calendar.getInstance().getTime(), sessionId, true);
    }
}
