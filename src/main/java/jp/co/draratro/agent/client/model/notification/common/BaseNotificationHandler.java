/*
 * Gives notification handlers one shared way into the dialog conductor manager. Subclasses read
 * models and the message manager from it, pass built events to its startEvent, and turn objects
 * into strings with the SIMPLEJSON_1 serializer. The manager given to the constructor is the only
 * state, and it is held for the handler's whole lifetime.
 */
package jp.co.draratro.agent.client.model.notification.common;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.recipe.common.api.event.Event;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.message.SAgentMessageManager;

public abstract class BaseNotificationHandler {
    private DialogConductorManager mDialogConductorManager;

    public BaseNotificationHandler(final DialogConductorManager manager) {
        // A null manager throws NullPointerException here, so the helpers below can use the field
        // without checks.
        Preconditions.checkNotNull(manager);
        mDialogConductorManager = manager;
    }

    protected <T extends BaseModel> T getModel(final ModelType type) {
        return mDialogConductorManager.getModel(type);
    }

    protected SAgentMessageManager getMessageManager() {
        return mDialogConductorManager.getMessageManager();
    }

    protected void putEvent(final Event event) {
        mDialogConductorManager.startEvent(event);
    }

    protected String serializeToString(final Object obj) {
        return getSAgentSerializer().serializeToString(obj);
    }

    private SAgentCharacterBasedSerializer getSAgentSerializer() {
        // A new serializer is asked for on every call, and nothing is cached between
        // serializations.
        return (SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1);
    }

}
