/*
 * Tracks four client flags (initialized, recognition state, speaking, dispatching), applies
 * batches of SAgentClientStateUpdate values to them, and resolves the combination to one
 * SAgentClientState through a four-dimensional lookup table. The resolved value is cached for
 * getState and logged with the applied flags on every update. It is handed to the registered
 * listener only when it differs from the previous one. The constructor applies the initial update
 * set before any listener can be registered, so that first state is never reported through the
 * callback.
 */
package com.draratro.csx.sagent.client.service.lib.client_state;

import com.draratro.csx.sagent.client.api.client_state.SAgentClientState;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SAgentClient における状態変数を一元的に管理する状態管理クラスです．
 * SAgentClient の状態管理はこのクラス以外に行わないでください．
 */
public class SAgentClientStateManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SAgentClientStateManager.class.getSimpleName());

    /**
     * Supplies the table's second index through mValue. It must be non-null before the first
     * lookup, which is why the constructor sets it first. The boolean flags start false.
     */
    private RecognitionState mRecognitionState;
    private boolean mIsSpeaking;
    private boolean mIsDispatching;
    private boolean mIsInitialized;
    /**
     * Only one listener is kept. Setting a new one replaces the old one, and null disables
     * notification.
     */
    private OnStateChangedLisnter mListener;
    /** 前回の SAgentClientState */
    private SAgentClientState mStateCache;

    private enum RecognitionState {
        /**
         * mValue is the second table index, so these values must stay 0, 1 and 2 to fit the three
         * B rows of CLIENT_MANAGER_STATE_TABLE.
         */
        INHIBITED(0x0), STOPPED(0x1), RUNNING(0x2);
        private final int mValue;

        private RecognitionState(final int value) {
            mValue = value;
        }
    }

    public interface OnStateChangedLisnter {
        void onStateChanged(SAgentClientState state);
    }

    /*
     * [A][B][C][D]
     * - A 初期化済み (0: 未, 1: 済)
     * - B 認識状態 (0: INHIBITED, 1: STOPPED, 2: RUNNING)
     * - C 発話中 (0: 停止, 1: 発話中)
     * - D 処理中 (0: 停止, 1: 処理中)
     * - null は無効な組み合わせ
     */
    private static final SAgentClientState[][][][] CLIENT_MANAGER_STATE_TABLE = {
            // A = 0 
            {
                    // B = 0 
                    {
                            // C = 0
                            {
                                    SAgentClientState.UNINITIALIZED, // D = 0
                                    SAgentClientState.UNINITIALIZED // D = 1
                            },
                            // C = 1
                            {
                                    SAgentClientState.UNINITIALIZED,
                                    SAgentClientState.UNINITIALIZED
                            }
                    },
                    // B = 1
                    {
                            // C = 0
                            {
                                    SAgentClientState.UNINITIALIZED,
                                    SAgentClientState.UNINITIALIZED
                            },
                            // C = 1
                            {
                                    SAgentClientState.UNINITIALIZED,
                                    SAgentClientState.UNINITIALIZED
                            }
                    },
                    // B = 2
                    {
                            { SAgentClientState.UNINITIALIZED, null },
                            { null, null }
                    }
            },
            // A = 1 
            {
                    // B = 0
                    {
                            // C = 0
                            {
                                    SAgentClientState.STOPPED_RECOGNITION_INHIBITED, // D = 0
                                    SAgentClientState.PROCESSING // D = 1
                            },
                            // C = 1
                            {
                                    SAgentClientState.SPEAKING_RECOGNITION_INHIBITED,
                                    SAgentClientState.PROCESSING
                            }
                    },
                    // B = 1
                    {
                            // C = 0
                            {
                                    SAgentClientState.STOPPED,
                                    SAgentClientState.PROCESSING
                            },
                            // C = 1
                            {
                                    SAgentClientState.SPEAKING,
                                    SAgentClientState.PROCESSING
                            }
                    },
                    // B = 2
                    {
                            { SAgentClientState.RECOGNIZING, null },
                            { null, null }
                    }
            }
    };

    /**
     * コンストラクタ
     * @param initUpdate 初期設定
     */
    public SAgentClientStateManager(final EnumSet<SAgentClientStateUpdate> initUpdate) {
        // Setting STOPPED before updateState keeps the index lookup from dereferencing a null
        // mRecognitionState. An initUpdate with no recognition flags therefore leaves recognition
        // STOPPED, and with no flags at all the state resolves to UNINITIALIZED.
        mRecognitionState = RecognitionState.STOPPED;
        updateState(initUpdate);
    }

    /**
     * リスナを登録します．
     * @param listener 状態変化リスナ
     */
    public void setOnStateChangedLisnter(final OnStateChangedLisnter listener) {
        mListener = listener;
    }

    /**
     * SAgentClientの現状態を取得します．
     * @return SAgentClient の状態
     */
    public SAgentClientState getState() {
        // Returns the value computed by the last updateState, without recomputing it. It is null
        // when the flags form an invalid combination, such as recognition RUNNING while speaking
        // or dispatching.
        return mStateCache;
    }

    /**
     * SAgentClientの現状態を更新します．
     * @param update 状態の更新フラグ
     */
    public void updateState(final EnumSet<SAgentClientStateUpdate> update) {
        // The checks run in a fixed order, so when a set holds contradictory flags the later check
        // wins: INITIALIZE_DONE beats INITIALIZE_UNDONE, RECOGNIZE_RUNNING beats STOPPED and
        // INHIBITED, SPEAK_RUNNING beats SPEAK_STOPPED, and PROCESS_RUNNING beats PROCESS_STOPPED.
        // Flags absent from the set leave their field as it was, so an empty set only recomputes
        // and logs.
        if (update.contains(SAgentClientStateUpdate.INITIALIZE_UNDONE)) {
            mIsInitialized = false;
        }
        if (update.contains(SAgentClientStateUpdate.INITIALIZE_DONE)) {
            mIsInitialized = true;
        }
        if (update.contains(SAgentClientStateUpdate.RECOGNIZE_INHIBITED)) {
            mRecognitionState = RecognitionState.INHIBITED;
        }
        if (update.contains(SAgentClientStateUpdate.RECOGNIZE_STOPPED)) {
            mRecognitionState = RecognitionState.STOPPED;
        }
        if (update.contains(SAgentClientStateUpdate.RECOGNIZE_RUNNING)) {
            mRecognitionState = RecognitionState.RUNNING;
        }
        if (update.contains(SAgentClientStateUpdate.SPEAK_STOPPED)) {
            mIsSpeaking = false;
        }
        if (update.contains(SAgentClientStateUpdate.SPEAK_RUNNING)) {
            mIsSpeaking = true;
        }
        if (update.contains(SAgentClientStateUpdate.PROCESS_STOPPED)) {
            mIsDispatching = false;
        }
        if (update.contains(SAgentClientStateUpdate.PROCESS_RUNNING)) {
            mIsDispatching = true;
        }
        final SAgentClientState old = mStateCache;
        // Example: initialized, recognition STOPPED (1), speaking and not dispatching gives
        // [1][1][1][0] = SPEAKING. Switching recognition to RUNNING while still speaking gives
        // [1][2][1][0] = null.
        mStateCache = CLIENT_MANAGER_STATE_TABLE[mIsInitialized ?1  :0][mRecognitionState.mValue][mIsSpeaking?1:0][mIsDispatching?1:0];
        logOut(old, mStateCache, update);
        // Because this is a reference comparison, repeating an update that resolves to the same
        // state fires no callback. The listener runs synchronously after mStateCache is set, so
        // getState inside it already returns the new state. A move into an invalid combination
        // passes null.
        if (old != mStateCache && mListener != null) {
            mListener.onStateChanged(mStateCache);
        }
    }

    /**
     * ログ出力を行います．
     * @param oldS 遷移前の状態
     * @param newS 遷移後の状態
     * @param uS 状態の更新フラグ
     */
    private static void logOut(final SAgentClientState oldS, final SAgentClientState newS, final EnumSet<SAgentClientStateUpdate> uS) {
        // Collects the applied flag names joined by '|', in the order of the checks below. The
        // separator is added only when a name already precedes it, so {SPEAK_RUNNING,
        // INITIALIZE_DONE} yields INITIALIZE_DONE|SPEAK_RUNNING.
        final StringBuilder updateSB = new StringBuilder();
        if (uS.contains(SAgentClientStateUpdate.INITIALIZE_UNDONE)) {
            updateSB.append(SAgentClientStateUpdate.INITIALIZE_UNDONE.toString());
        }
        if (uS.contains(SAgentClientStateUpdate.INITIALIZE_DONE)) {
            if (updateSB.length() > 0) {
                updateSB.append('|');
            }
            updateSB.append(SAgentClientStateUpdate.INITIALIZE_DONE.toString());
        }
        if (uS.contains(SAgentClientStateUpdate.RECOGNIZE_INHIBITED)) {
            if (updateSB.length() > 0) {
                updateSB.append('|');
            }
            updateSB.append(SAgentClientStateUpdate.RECOGNIZE_INHIBITED.toString());
        }
        if (uS.contains(SAgentClientStateUpdate.RECOGNIZE_STOPPED)) {
            if (updateSB.length() > 0) {
                updateSB.append('|');
            }
            updateSB.append(SAgentClientStateUpdate.RECOGNIZE_STOPPED.toString());
        }
        if (uS.contains(SAgentClientStateUpdate.RECOGNIZE_RUNNING)) {
            if (updateSB.length() > 0) {
                updateSB.append('|');
            }
            updateSB.append(SAgentClientStateUpdate.RECOGNIZE_RUNNING.toString());
        }
        if (uS.contains(SAgentClientStateUpdate.SPEAK_STOPPED)) {
            if (updateSB.length() > 0) {
                updateSB.append('|');
            }
            updateSB.append(SAgentClientStateUpdate.SPEAK_STOPPED.toString());
        }
        if (uS.contains(SAgentClientStateUpdate.SPEAK_RUNNING)) {
            if (updateSB.length() > 0) {
                updateSB.append('|');
            }
            updateSB.append(SAgentClientStateUpdate.SPEAK_RUNNING.toString());
        }
        if (uS.contains(SAgentClientStateUpdate.PROCESS_STOPPED)) {
            if (updateSB.length() > 0) {
                updateSB.append('|');
            }
            updateSB.append(SAgentClientStateUpdate.PROCESS_STOPPED.toString());
        }
        if (uS.contains(SAgentClientStateUpdate.PROCESS_RUNNING)) {
            if (updateSB.length() > 0) {
                updateSB.append('|');
            }
            updateSB.append(SAgentClientStateUpdate.PROCESS_RUNNING.toString());
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("ステート遷移:");
        // A null state is printed as INVALID. The table uses null for invalid combinations, and
        // mStateCache also holds null before the first update.
        sb.append(oldS == null ? "INVALID" : oldS.toString());
        sb.append(" → ");
        sb.append(newS == null ? "INVALID" : newS.toString());
        sb.append(" updateState(");
        sb.append(updateSB);
        sb.append(')');
        // Example output: ステート遷移:STOPPED → SPEAKING updateState(SPEAK_RUNNING).
        LOGGER.debug(sb.toString());
    }
}
