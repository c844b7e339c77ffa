package jp.co.draratro.agent.client.model.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionListener;

/**
 * Base of the dialog model: a model that listens to the interactions of the dialog conductor.
 */
public abstract class DialogBaseModel extends BaseModel implements InteractionListener {

    /**
     * ctor.
     * @param context the Context
     */
    public DialogBaseModel(@NonNull final Context context) {
        super(context);
    }
}
