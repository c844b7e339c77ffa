/*
 * Per-call callbacks for a background recipe task: a start notice with no data, and an end notice
 * with error code, service status and result.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

public interface DialogConductBgListener {
    void onRecipeBackgroundDialogTaskStart();

    void onRecipeBackgroundDialogTaskEnd(
            SAgentErrorCode errorCode, ServiceStatus serviceStatus, RecipeResult result);
}
