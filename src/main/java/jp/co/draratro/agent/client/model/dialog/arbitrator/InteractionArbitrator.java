package jp.co.draratro.agent.client.model.dialog.arbitrator;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Queue;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.ArbitrationResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.Interaction;

/**
 * UIの優先順位と割り込みを仲介するインターフェース。
 */
public interface InteractionArbitrator {

    /**
     * 各インタラクションからの要求を優先順タスクメンバの調整を行う。
     * 戻り値の ArbitrationResult を確認し処理する。
     *
     * @param interaction {@link Interaction} 要求されたインタラクション
     * @return {@link ArbitrationResult} 調整結果
     */
    ArbitrationResult arbitrate(final Interaction interaction);

    /**
     * 現在実行中のタスクメンバを取得する.
     *
     * @return {@link Interaction} 実行中のインタラクション
     */
    Interaction getCurrentInteraction();

    /**
     * 現在実行中のタスクメンバーの状態を更新する.
     *
     * @param state {@link Interaction.ContextState}
     */
    void updateCurrentState(final Interaction.ContextState state);

    /**
     * 現在実行中のタスクメンバーのレシピ実行結果を更新する.
     *
     * @param recipeResult {@link RecipeResult}
     * @param sAgentError {@link SAgentErrorCode}
     */
    void updateCurrentResult(final RecipeResult recipeResult, final SAgentErrorCode sAgentError);


    /**
     * InteractionのQueueから次のTask用のInteractionを取得する.
     *
     * @return {@link Interaction} 次のインタラクション
     */
    Interaction pollInteractionQueue();

    /**
     * 指定したtypeIdと一致する{@link jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareInteraction}があるなら取得する.
     * あるなら、キュー上の当該インタラクションは削除される
     *
     * @param typeId prepare type Id
     * @return {@link Interaction} 一致したインタラクション
     */
    Interaction removePrepareInteraction(final String typeId);

    /**
     * 登録されている全ての予測中のサマリ取得を取得する.
     *
     * @return サマリ取得のインタラクションのキュー
     */
    Queue<Interaction> getAllSummaryPrepareInteraction();

    /**
     * 登録されている全ての予測中のサマリ取得のリクエストを削除する.
     */
    void removeAllSummaryPrepareInteraction();


    /**
     * 一致する{@link jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareInteraction}があるなら取得する.
     * キュー上のインタラクションは消さない
     *
     * @param typeId {@link String} typeId
     * @return {@link Interaction}
     */
    Interaction getPrepareInteraction(final String typeId);
}
