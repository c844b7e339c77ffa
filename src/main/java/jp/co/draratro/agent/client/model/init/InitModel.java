/*
 * Tracks whether the dialog client is initialized and reports each step as an InitializeEvent.
 * initialize saves the current state, moves to INITIALIZING, posts STARTED, and only then asks the
 * DialogInitializer to start. The responder callbacks finish the cycle. onInitializeCompleted
 * moves to INITIALIZED and posts COMPLETED. onError, when it arrives during INITIALIZING, restores
 * the saved state and posts FAILED.
 */
package jp.co.draratro.agent.client.model.init;

import android.content.Context;

import com.draratro.csx.sagent.client.client_manager.ClientManagerInitializeParam;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.responder.ClientResponder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitModel extends BaseModel implements ClientResponder.InitializeCompletedListener {
    public static enum InitState {
        NOT_INITIALIZED,
        INITIALIZING,
        INITIALIZED,
    }

    private final Logger mLogger = LoggerFactory.getLogger(InitModel.class);

    private InitState mState = InitState.NOT_INITIALIZED;
    /**
     * State before the most recent initialize call; null until initialize has run once.
     */
    private InitState mPrevState;

    private DialogInitializer mDialogInitializer;

    public InitModel(final Context context, final DialogInitializer init) {
        super(context);

        mDialogInitializer = init;
    }

    @Override
    public void onInitializeCompleted() {
        mLogger.debug("onInitializeCompleted");
        // Sets INITIALIZED from any state, not only from INITIALIZING.
        setInitState(InitState.INITIALIZED);
        postEvent(new InitializeEvent(InitializeEvent.InitializeEventType.COMPLETED));
    }

    public void initialize(final ClientManagerInitializeParam clientManagerInitializeParam) {
        // Saved so that a failure can roll back: a re-initialize from INITIALIZED that fails
        // returns to INITIALIZED, not to NOT_INITIALIZED.
        mPrevState = mState;
        setInitState(InitState.INITIALIZING);
        postEvent(new InitializeEvent(InitializeEvent.InitializeEventType.STARTED));
        mDialogInitializer.initialize(clientManagerInitializeParam);
    }

    @Override
    public void onError() {
        // An error arriving in any other state changes nothing and posts no event.
        if (mState == InitState.INITIALIZING) {
            mState = mPrevState;
            postEvent(new InitializeEvent(InitializeEvent.InitializeEventType.FAILED));
        }
    }

    private void setInitState(InitState state) {
        if (mState.equals(state)) {
            return; // 状態に変化が無い
        }
        mState = state;
    }

}
