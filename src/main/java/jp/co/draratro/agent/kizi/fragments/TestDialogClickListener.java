/*
 * Debug click handler that works through the fragment's package-private fields: it starts a dialog
 * when the model is DONE and cancels the dialog otherwise.
 */
package jp.co.draratro.agent.kizi.fragments;

import android.view.View;

import jp.co.draratro.agent.client.model.dialog.DialogModel;

class TestDialogClickListener implements View.OnClickListener {

    final SAgentHistoryFragment fragment;

    TestDialogClickListener(SAgentHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        fragment.mLogger.debug("[TEST] onClick() sDialogContextState:" + fragment.mDialogModel.getDialogContextState());
        // Any state other than DIALOG_CONTEXT_DONE, such as listening or processing, leads to a
        // cancel.
        if (DialogModel.DialogContextState.DIALOG_CONTEXT_DONE == fragment.mDialogModel.getDialogContextState()) {
            fragment.mDialogController.startDialog(false);
        } else {
            fragment.mDialogController.cancelDialog(true);
        }
    }

}
