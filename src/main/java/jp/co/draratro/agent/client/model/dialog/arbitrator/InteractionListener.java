package jp.co.draratro.agent.client.model.dialog.arbitrator;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.dialog.user_act.UserAct;

/**
 * Interactionの発生を感知したり、結果を通知する
 */
public interface InteractionListener {

    /**
     * 発話のユーザインタラクションを開始する。
     * 以降のユーザインタラクションを受け付ける。
     */
    void onSpeechRecognitionForegroundDialogTaskStart();

    /**
     * 発話のユーザインタラクションが完了通知後を受け付ける。
     *
     * @param sagentErrorCode エラーコード
     * @param recipeResult RecipeResult
     * @param speechRecognitionResult SpeechRecognitionResult
     */
    void onSpeechRecognitionForegroundDialogTaskEnd(SAgentErrorCode sagentErrorCode, RecipeResult recipeResult, SpeechRecognitionResult speechRecognitionResult);

    /**
     * 非発話/発話のインタラクションを開始する。
     * 以降のインタラクションを受け付ける。
     */
    void onPresentationForegroundDialogTaskStart(SAgentErrorCode error, RecipeResult recipeResultOpt);

    /**
     * 非発話/発話のインタラクションが完了通知後を受け付ける。
     *
     * @param sagentError Error
     * @param recipeResult Recipe execution result
     */
    void onPresentationForegroundDialogTaskEnd(SAgentErrorCode sagentError, RecipeResult recipeResult);

    /**
     * 非発話/発話のユーザインタラクションを開始する。
     * 以降のユーザインタラクションを受け付ける。
     */
    void onRecipeForegroundDialogTaskStart();

    /**
     * 非発話/発話のユーザインタラクションが完了通知後を受け付ける。
     *
     * @param sagentError Error情報
     * @param unused ServiceStatus
     * @param recipeResult Recipe実行結果
     */
    void onRecipeForegroundDialogTaskEnd(SAgentErrorCode sagentError, ServiceStatus unused, RecipeResult recipeResult);

    /**
     * UserAct を通知する
     *
     * @param userAct UserAct
     */
    void onUserAct(UserAct userAct);

    /**
     * Dialogライブラリの初期化完了を通知する
     */
    void onDialogConductorInitialized();

}
