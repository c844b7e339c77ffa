/*
 * Chooses which conflict state is active by passing each listener event to the current
 * AnytimeTalkConflictState and then rebuilding the state. resolve walks PRIORITY_ORDER and keeps
 * the first state that AnytimeTalkConflictStateFactory returns non-null for, falling back to an
 * UNKNOWN state. start installs the request handler, resolves once and only then creates the
 * dispatcher that feeds events in; stop releases the dispatcher and drops the handler. Events
 * arrive on the dispatcher's thread, while start and stop run on their caller's thread.
 */
package com.velnenor.hostapp.xer10.features.anytimetalk.state;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Resolve which of some conflict is adopted.
 */
public class AnytimeTalkConflictResolver implements AnytimeTalkConflictEventListener {

    private static final Class<AnytimeTalkConflictResolver> LOG_TAG = AnytimeTalkConflictResolver.class;
    private final Context mContext;
    private AnytimeTalkConflictEventDispatcher mConflictEventDispatcher;
    private AnytimeTalkConflictStateRequestHandler mRequestHandler;
    private AnytimeTalkConflictState mState;
    /**
     * Makes start and stop act once per cycle; both methods are synchronized on this resolver.
     */
    private Boolean mIsStarted = false;

    /**
     * Earlier entries win: when the factory would yield a state for both CALL and MUSIC, CALL is
     * taken and MUSIC is never tried.
     */
    private static final AnytimeTalkConflictState.StateType[] PRIORITY_ORDER = {
            AnytimeTalkConflictState.StateType.CALL,
            AnytimeTalkConflictState.StateType.ANYTIME_TALK,
            AnytimeTalkConflictState.StateType.SPOT,
            AnytimeTalkConflictState.StateType.MUSIC,
            AnytimeTalkConflictState.StateType.IDLE
    };

    public AnytimeTalkConflictResolver(@NonNull Context context) {
        mContext = context;
        // Placeholder until start, built with a null request handler.
        mState = AnytimeTalkConflictStateFactory.create(mContext, AnytimeTalkConflictState.StateType.UNKNOWN, null);
    }

    @Override
    public void onCallIdle() {
        // Every event method follows this pattern: the current state is told first, then resolve
        // runs, so the state sees the event before it is replaced.
        mState.onCallIdle();
        resolve();
    }

    @Override
    public void onOffHook() {
        mState.onOffHook();
        resolve();
    }

    @Override
    public void onRinging() {
        mState.onRinging();
        resolve();
    }

    @Override
    public void onPlayMusic() {
        mState.onPlayMusic();
        resolve();
    }

    @Override
    public void onStopMusic() {
        mState.onStopMusic();
        resolve();
    }

    @Override
    public void onStartupMessage() {
        mState.onStartupMessage();
        resolve();
    }

    @Override
    public void onVoiceCommand() {
        mState.onVoiceCommand();
        resolve();
    }

    @Override
    public void onVoiceNotification() {
        mState.onVoiceNotification();
        resolve();
    }

    @Override
    public void onStartVoiceInteraction() {
        mState.onStartVoiceInteraction();
        resolve();
    }

    @Override
    public void onStopVoiceInteraction() {
        mState.onStopVoiceInteraction();
        resolve();
    }

    @Override
    public void onPlayWelcomeSound() {
        mState.onPlayWelcomeSound();
        resolve();
    }

    @Override
    public void onStopWelcomeSound() {
        mState.onStopWelcomeSound();
        resolve();
    }

    @Override
    public void onPlayOnlineSound() {
        mState.onPlayOnlineSound();
        resolve();
    }

    @Override
    public void onStopOnlineSound() {
        mState.onStopOnlineSound();
        resolve();
    }

    @Override
    public void onStartMyTalk() {
        mState.onStartMyTalk();
        resolve();
    }

    @Override
    public void onStopMyTalk() {
        mState.onStopMyTalk();
        resolve();
    }

    @Override
    public void onStartOtherUserTalk() {
        mState.onStartOtherUserTalk();
        resolve();
    }

    @Override
    public void onStopOtherUserTalk() {
        mState.onStopOtherUserTalk();
        resolve();
    }

    @Override
    public void onPlayGestureSound() {
        mState.onPlayGestureSound();
        resolve();
    }

    @Override
    public void onStopGestureSound() {
        mState.onStopGestureSound();
        resolve();
    }

    @Override
    public void onScoConnected() {
        mState.onScoConnected();
        resolve();
    }

    @Override
    public void onScoConnecting() {
        mState.onScoConnecting();
        resolve();
    }

    @Override
    public void onScoDisconnected() {
        mState.onScoDisconnected();
        resolve();
    }

    /**
     * A second start without a stop only logs and keeps the first handler.
     */
    public synchronized void start(AnytimeTalkConflictStateRequestHandler handler) {

        HostAppLog.w(LOG_TAG, "start");

        if (!mIsStarted) {
            mIsStarted = true;
            // Assigned before resolve, so the state created here already has the handler.
            mRequestHandler = handler;
            resolve(); // call once for initial setup
            // Created after the initial resolve, so mState is already set up when the first
            // dispatched event reaches it.
            mConflictEventDispatcher = new AnytimeTalkConflictEventDispatcher(mContext, this);
        } else {
            HostAppLog.w(LOG_TAG, "start: resolver is already started");
        }
    }

    /**
     * Stop observing events.
     * After this method call, any events will not be dispatched.
     * Call when this feature should not act.
     */
    public synchronized void stop() {

        HostAppLog.w(LOG_TAG, "stop");

        if (mIsStarted) {
            // mState is kept as it is; the next start resolves it afresh with the new handler.
            mConflictEventDispatcher.release();
            mRequestHandler = null;
            mIsStarted = false;
        }
    }

    /**
     * Runs after each event. It ignores mState's current type and only checks what the factory
     * returns for each priority in turn. After stop, mRequestHandler is null, so states built then
     * receive no handler.
     */
    private void resolve() {

        HostAppLog.d(LOG_TAG, "resolve: current=" + mState.toString());

        AnytimeTalkConflictState state = null;

        for(AnytimeTalkConflictState.StateType eachType : PRIORITY_ORDER) {
            state = AnytimeTalkConflictStateFactory.create(mContext, eachType, mRequestHandler);
            if (state != null) {
                break;
            } // else do nothing
        }

        // Reached when the factory returns null for every type, IDLE included.
        if (state == null) {
            HostAppLog.w(LOG_TAG, "resolve: Nothing assigned to state.");
            mState = AnytimeTalkConflictStateFactory.create(mContext, AnytimeTalkConflictState.StateType.UNKNOWN, null);
        } else {
            mState = state;
        }

        HostAppLog.d(LOG_TAG, "resolve: new=" + mState.toString());
    }
}
