/*
 * Carries one dialog-related event as a fixed DialogEventType plus optional int and string extras
 * that the producer sets after construction. Nothing here ties an extra to a type, so a reader
 * must know which extra a given type uses; extras never set read as 0 and null.
 */
package jp.co.draratro.agent.client.model.dialog;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

public class DialogEvent implements ModelEventObject {
    /**
     * Set only by the constructor; there is no setter.
     */
    private DialogEventType mEventType;
    private int mIntExtra;
    private String mStringExtra;

    public enum DialogEventType {
        DIALOG_STATE_CHANGED,
        UI_DOC_ACCEPT_STATE_CHANGED,
        DIALOG_STOP,
        DIALOG_CANCEL,
        DIALOG_RMS_CHANGED,

        /**
         * TTS再生完了イベント
         */
        TTS_UTTERANCE_COMPLETED,
        SPEECH_RECOGNITION_FOREGROUND_DIALOG_TASK_END,

        DIALOG_ERROR,
        PRESENTATION_STARTED,
        /**
         * UI表示更新時イベント
         */
        UPDATE_DIALOG_FLOW,

        /**
         * 音声認識部分結果イベント
         */
        SPEECH_RECOGNITION_PARTIAL_RESULT,

        /**
         * 音声認識開始失敗イベント
         */
        SPEECH_START_FAILED
    }

    public DialogEvent(DialogEventType eventType) {
        mEventType = eventType;
    }

    public DialogEventType getEventType() {
        return mEventType;
    }

    /**
     * The overload is chosen by the argument's static type, and each one writes only its own
     * field, so one event can carry both extras.
     */
    public void setExtra(int extra) {
        this.mIntExtra = extra;
    }

    public void setExtra(String extra) {
        this.mStringExtra = extra;
    }

    public int getIntExtra() {
        return this.mIntExtra;
    }

    public String getStringExtra() {
        return this.mStringExtra;
    }
}
