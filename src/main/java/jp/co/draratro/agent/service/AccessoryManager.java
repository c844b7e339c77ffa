/*
 * Connects a Bluetooth accessory manager to the client's dialog, accessory and service-condition
 * controllers. The constructor takes controllers and models from the ApplicationController, adds
 * the accessory model's states listener and an inner command listener to BtManager, and registers
 * a model event observer. close() removes these same three registrations. Dialog model events are
 * reduced to two cached booleans, and BtManager is told only when one of them flips. Accessory
 * commands flow the other way: they start, cancel or answer dialogs, report wearing status and ask
 * for a client update check. The observer writes mIsDialogInProgress, and onStartOrCancelDialog
 * reads it to choose between starting and cancelling.
 */
package jp.co.draratro.agent.service;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocImplement;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocItem;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;
import com.draratro.csx.sagent.util.common.dialog_response.DialogResponseCommand;

import java.io.Closeable;
import java.util.List;

import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.audio.bt.BtManagerCommandListener;
import jp.co.draratro.agent.client.controller.ClientAccessoryController;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.ClientServiceConditionCheckController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory.ControllerType;
import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.Accessory.AccessoryWearingStatus;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.dialog.DialogModel.DialogContextState;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class which manages BT accessories.
 *
 */
final public class AccessoryManager implements Closeable {
    /**
     * Logger.
     */
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
    /**
     * Controller for Accessory device.
     */
    private final ClientAccessoryController mClientAccessoryController;
    /**
     * Controller for dialog.
     */
    private final ClientDialogController mClientDialogController;

    /**
     * Controller for Service Condition Check.
     */
    private final ClientServiceConditionCheckController mServiceConditionCheckController;

    /**
     * Model for dialog.
     */
    private final DialogModel mDialogModel;
    /**
     * Model for Accessory device.
     */
    private final AccessoryModel mAccessoryModel;
    /**
     * Model event's observer.
     */
    private final ModelEventObserver mModelEventObserver;
    /**
     * Bt manager.
     */
    private final BtManager mBtManager;
    /**
     * Bt manager's listener.
     */
    private final BtManagerCommandListener mBtManagerCommandListener;
    /**
     * Confirmation is in-progress or not.
     */
    private boolean mIsConfirmationInProgress;
    /**
     * Dialog is in-progress or not.
     */
    private boolean mIsDialogInProgress;

    /**
     * Constructor.
     *
     * @param applicationController Application Controller
     * @param btManager BtManager
     */
    public AccessoryManager(
            final ApplicationController applicationController,
            final BtManager btManager) {
        // Both listeners are built before anything else because they are handed to BtManager and
        // the event bus further down.
        mBtManagerCommandListener = new BtManagerCommandListenerImpl();
        mModelEventObserver = new ModelEventObserverImpl();
        mLogger.debug("<{}>ctor() enter", Thread.currentThread().getId());
        mBtManager = btManager;
        // Each controller and model is cast from a generic lookup, so a type key that maps to a
        // different class fails here with ClassCastException while the manager is being built.
        mClientAccessoryController = (ClientAccessoryController)applicationController.getController(ControllerType.ACCESSORY);
        mClientDialogController = (ClientDialogController)applicationController.getController(ControllerType.DIALOG);
        mServiceConditionCheckController = (ClientServiceConditionCheckController)applicationController.getController(ControllerType.SERVICE_CONDITION_CHECK);
        mDialogModel = (DialogModel) applicationController.getModel(ModelType.DIALOG);
        mAccessoryModel = (AccessoryModel)applicationController.getModel(ModelType.ACCESSORY);
        // close() removes whatever getBtManagerStatesListener returns at that later time, so that
        // call must give back this same listener for the removal to match.
        mBtManager.addStatesListener(mAccessoryModel.getBtManagerStatesListener());
        mBtManager.addCommandListener(mBtManagerCommandListener);
        // Registration comes last, once every field used by onEvent has been set.
        ModelEventBus.register(mModelEventObserver);
        mLogger.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }
    @Override
    public void close() {
        // Undoes the constructor's three registrations. The controllers and models are left as
        // they are.
        mLogger.debug("<{}>close() enter", Thread.currentThread().getId());
        mBtManager.removeStatesListener(mAccessoryModel.getBtManagerStatesListener());
        mBtManager.removeCommandListener(mBtManagerCommandListener);
        ModelEventBus.unregister(mModelEventObserver);
        mLogger.debug("<{}>close() leave", Thread.currentThread().getId());
    }
    /**
     * Model event's observer. Public, so the event bus may call its onEvent through reflection
     * on any Java runtime.
     *
     */
    public final class ModelEventObserverImpl implements ModelEventObserver {
        /**
         * Compares the freshly read model state with the cached flag and notifies BtManager only
         * on a change. Example: both flags start false; a DIALOG_STATE_CHANGED while the context
         * is not DONE sets the flag to true and calls notifyDialogStateChanged(true), and a repeat
         * event with the same state only logs "skip".
         */
        public void onEvent(final DialogEvent event) {
            Preconditions.checkNotNull(event);
            mLogger.debug("<{}>{}#onEvent({}) enter", Thread.currentThread().getId(), getClass().getSimpleName(), event.getEventType());
            switch (event.getEventType()) {
            case DIALOG_STATE_CHANGED:
                // Any context state other than DIALOG_CONTEXT_DONE counts as a dialog in progress.
                final boolean isDialogInProgress = mDialogModel.getDialogContextState() != DialogContextState.DIALOG_CONTEXT_DONE;
                if (mIsDialogInProgress != isDialogInProgress) {
                    mLogger.debug("<{}>{}#onEvent({}) isDialogInProgress:{}->{} then notify", Thread.currentThread().getId() ,getClass().getSimpleName(), event.getEventType(), mIsDialogInProgress, isDialogInProgress);
                    // The cache is updated before notifying, so onStartOrCancelDialog already sees
                    // the new value if BtManager calls back during the notification.
                    mIsDialogInProgress = isDialogInProgress;
                    mBtManager.notifyDialogStateChanged(mIsDialogInProgress);
                } else {
                    mLogger.debug("<{}>{}#onEvent({}) isDialogInProgress:{}->{} then skip", Thread.currentThread().getId() ,getClass().getSimpleName(), event.getEventType(), mIsDialogInProgress, isDialogInProgress);
                }
                break;
            case UI_DOC_ACCEPT_STATE_CHANGED:
                // A confirmation counts as in progress exactly while the dialog model reports that
                // a UI document is acceptable.
                final boolean isConfirmationInProgress = mDialogModel.isUiDocAcceptable();
                if (mIsConfirmationInProgress != isConfirmationInProgress) {
                    mLogger.debug("<{}>{}#onEvent({}) isConfirmationInProgess:{}->{} then notify", Thread.currentThread().getId(), getClass().getSimpleName(), event.getEventType(), mIsConfirmationInProgress, isConfirmationInProgress);
                    mIsConfirmationInProgress = isConfirmationInProgress;
                    mBtManager.notifyConfirmationStateChanged(mIsConfirmationInProgress);
                } else {
                    mLogger.debug("<{}>{}#onEvent({}) isConfirmationInProgess:{}->{} then skip", Thread.currentThread().getId(), getClass().getSimpleName(), event.getEventType(), mIsConfirmationInProgress, isConfirmationInProgress);
                }
                break;
            // All other dialog event types are ignored and leave both flags unchanged.
            default:
                break;
            }
            mLogger.debug("<{}>{}#onEvent({}) leave", Thread.currentThread().getId(), getClass().getSimpleName(), event.getEventType());
        }
    }
    /**
     * BtManager's listener.
     *
     */
    final private class BtManagerCommandListenerImpl implements BtManagerCommandListener {
        @Override
        public void onStartDialog(final boolean isVoiceInput) {
            mLogger.debug("<{}>{}#onStartDialog() enter", Thread.currentThread().getId(), getClass().getSimpleName());
            // The voice-input choice from the accessory is passed straight through to the dialog
            // controller.
            mClientDialogController.startDialog(isVoiceInput);
            mLogger.debug("<{}>{}#onStartDialog() leave", Thread.currentThread().getId(), getClass().getSimpleName());
        }

        @Override
        public void onCancelDialog() {
            mLogger.debug("<{}>{}#onCancelDialog() enter", Thread.currentThread().getId(), getClass().getSimpleName());
            // A cancel from the accessory always passes true to cancelDialog.
            mClientDialogController.cancelDialog(true);
            mLogger.debug("<{}>{}#onCancelDialog() leave", Thread.currentThread().getId(), getClass().getSimpleName());
        }

        @Override
        public void onStartOrCancelDialog() {
            mLogger.debug("<{}>{}#onStartOrCancelDialog() enter", Thread.currentThread().getId(), getClass().getSimpleName());
            // Toggles by using the cached flag, which reflects the last DIALOG_STATE_CHANGED event
            // rather than a fresh read of the model. A start begun this way always uses
            // isVoiceInput false.
            if (mIsDialogInProgress) {
                onCancelDialog();
            } else {
                onStartDialog(false);
            }
            mLogger.debug("<{}>{}#onStartOrCancelDialog() leave", Thread.currentThread().getId(), getClass().getSimpleName());
        }

        @Override
        public void onStartEvent(final Event event) {
            mLogger.debug("<{}>{}#onStartEvent({}) enter", Thread.currentThread().getId(), getClass().getSimpleName(), event);
            // The event is forwarded as is, with no null check here.
            mClientDialogController.startEvent(event);
            mLogger.debug("<{}>{}#onStartEvent() leave", Thread.currentThread().getId(), getClass().getSimpleName());
        }

        @Override
        public void onRespondToConfirmation(final ConfirmResponseCommand command) {
            mLogger.debug("<{}>{}#onRespondToConfirmation({}) enter", Thread.currentThread().getId(), getClass().getSimpleName(), command);
            // Reads the confirmation document the dialog model holds now. If there is none, or
            // none of its items carries this command, the index is -1 and nothing is sent.
            final ConfirmUiDocImplement confirmUiDoc = mDialogModel.getConfirmUiDoc();
            final int confirmItemIndex = findConfirmItemIndex(confirmUiDoc, command);
            if (confirmItemIndex >= 0) {
                // Marks the matching item as chosen on the same document object before putting it
                // back to the dialog controller.
                confirmUiDoc.setSelectedItemIndex(confirmItemIndex);
                mClientDialogController.putUiDoc(confirmUiDoc);
            }
            mLogger.debug("<{}>{}#onRespondToConfirmation() confirmItemIndex:{} leave", Thread.currentThread().getId(), getClass().getSimpleName(), confirmItemIndex);
        }

        @Override
        public void onNotifyBatteryStatus(final BatteryStatus batteryStatus) {
            mLogger.debug("<{}>{}#onNotifyBatteryStatus({}) enter", Thread.currentThread().getId(), getClass().getSimpleName(), batteryStatus);
            // Battery status is only logged and is not passed on to any controller.
            mLogger.debug("<{}>{}#onNotifyBatteryStatus() leave", Thread.currentThread().getId(), getClass().getSimpleName());
        }

        @Override
        public void onNotifyWearingStatus(final boolean isWearing) {
            mLogger.debug("<{}>{}#onNotifyWearingStatus({}) enter", Thread.currentThread().getId(), getClass().getSimpleName(), isWearing);
            // Wraps the accessory's boolean in the accessory status model the controller expects.
            final AccessoryWearingStatus accessoryWearingStatus = new AccessoryWearingStatus(isWearing);
            mClientAccessoryController.notifyAccessoryStatus(accessoryWearingStatus);
            mLogger.debug("<{}>{}#onNotifyWearingStatus() leave", Thread.currentThread().getId(), getClass().getSimpleName());
        }

        @Override
        public void onCheckClientUpdate() {
            mLogger.debug("<{}>{}#onCheckClientUpdate() enter", Thread.currentThread().getId(), getClass().getSimpleName());
            // Takes no argument from the accessory; the controller runs its own client update
            // check.
            mServiceConditionCheckController.checkClientUpdateInfo();
            mLogger.debug("<{}>{}#onCheckClientUpdate() leave", Thread.currentThread().getId(), getClass().getSimpleName());
        }

        /**
         * Returns the position of the first item whose response command is this same
         * ConfirmResponseCommand instance, or -1. Example: items holding [a non-confirm command,
         * command X, command Y] and command X give 1; a null document or an empty item list gives
         * -1.
         */
        private int findConfirmItemIndex(
                final ConfirmUiDocImplement confirmUiDoc,
                final ConfirmResponseCommand confirmResponseCommand) {
            if (confirmUiDoc != null) { // for safe
                final List<ConfirmUiDocItem> confirmUiDocItems = confirmUiDoc.getConfirmUiDocItems();
                for (int i = 0; i < confirmUiDocItems.size(); i++) {
                    final DialogResponseCommand dialogResponseCommand = confirmUiDocItems.get(i).getDialogResponseCommand();
                    // Items whose command is null or another DialogResponseCommand type fail
                    // instanceof and are skipped.
                    if (dialogResponseCommand instanceof ConfirmResponseCommand) {
                        final ConfirmResponseCommand candidateConfirmResponseCommand = ConfirmResponseCommand.class.cast(dialogResponseCommand);
                        // Matching uses ==, so only the identical instance counts, not an equal
                        // but distinct object.
                        if (confirmResponseCommand == candidateConfirmResponseCommand) {
                            return i;
                        }
                    }
                }
            }
            return -1;
        }
    }
}
