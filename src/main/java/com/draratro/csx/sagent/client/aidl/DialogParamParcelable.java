/*
 * Sends a DialogParam across Binder as four 0/1 integers, one each for starting voice,
 * text-to-speech, sound effect and stop on wait for user. setDialogParam encodes the flags,
 * writeToParcel and readFromParcel copy the four ints in one fixed order, and getDialogParam
 * decodes them into a new DialogParam.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.client.api.dialog_param.DialogParam;

public final class DialogParamParcelable implements Parcelable {

    /**
     * With the no-argument constructor these four fields stay 0, so every flag reads as false.
     */
    private int mStartingVoiceEnabledInt;

    private int mTextToSpeechEnabledInt;

    private int mSoundEffectEnabledInt;

    private int mStopOnWaitUserInt;

    public DialogParamParcelable() {
        // DANGER: do not initialize member here
        // You must write all member serialization in readFromParcel() and writeToParcel().
    }

    private DialogParamParcelable(Parcel in) {
        readFromParcel(in);
    }

    public DialogParamParcelable(DialogParam param) {
        setDialogParam(param);
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding, removing or reordering a field on
     * only one side shifts every later value into the wrong flag.
     */
    protected void readFromParcel(Parcel in) {
        mStartingVoiceEnabledInt = in.readInt();
        mTextToSpeechEnabledInt = in.readInt();
        mSoundEffectEnabledInt = in.readInt();
        mStopOnWaitUserInt = in.readInt();
    }

    /** {@inheritDoc} */
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStartingVoiceEnabledInt);
        dest.writeInt(mTextToSpeechEnabledInt);
        dest.writeInt(mSoundEffectEnabledInt);
        dest.writeInt(mStopOnWaitUserInt);
    }

    public DialogParam getDialogParam() {
        final DialogParam param = new DialogParam();
        // Any non-zero value counts as true, so a peer that writes 2 still yields an enabled flag.
        param.setStartingVoiceEnabled(mStartingVoiceEnabledInt != 0);
        param.setTextToSpeechEnabled(mTextToSpeechEnabledInt != 0);
        param.setSoundEffectEnabled(mSoundEffectEnabledInt != 0);
        param.setStopOnWaitForUser(mStopOnWaitUserInt != 0);

        return param;
    }

    public void setDialogParam(DialogParam param) {
        // Needs a non-null param; each flag becomes 1 when set and 0 otherwise.
        mStartingVoiceEnabledInt = (param.isStartingVoiceEnabled()) ? 1 : 0;
        mTextToSpeechEnabledInt = (param.isTextToSpeechEnabled()) ? 1 : 0;
        mSoundEffectEnabledInt = (param.isSoundEffectEnabled()) ? 1 : 0;
        mStopOnWaitUserInt = (param.isStopOnWaitForUser()) ? 1 : 0;
    }

    public static final Parcelable.Creator<DialogParamParcelable> CREATOR =
            new Parcelable.Creator<DialogParamParcelable>() {
                public DialogParamParcelable createFromParcel(Parcel in) {
                    return new DialogParamParcelable(in);
                }

                public DialogParamParcelable[] newArray(int size) {
                    return new DialogParamParcelable[size];
                }
            };
}
