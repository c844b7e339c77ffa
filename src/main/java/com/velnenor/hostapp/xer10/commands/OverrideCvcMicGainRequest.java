/*
 * Holds the five integer settings of a mic gain override request: a mode, plus a gain and a 21 dB
 * preamp flag for each of mic A and mic B. Values are stored as passed, with no range checks.
 */
package com.velnenor.hostapp.xer10.commands;

/**
 * Class represent a command with OverrideCvcMicGainRequest for appropriate response.
 */
public class OverrideCvcMicGainRequest extends Command {


    /**
     * Three of these constants equal 0x00, so a stored 0 cannot tell them apart.
     */
    public static final int DISABLE_OVERRIDE_CVC_MIC_GAIN = 0x00;
    public static final int OVERRIDE_CVC_MIC_GAIN = 0x01;
    public static final int DISABLE_21DB_PREAMP = 0x00;
    public static final int GAIN_ANALOGUE_MICA = 0x0C;
    public static final int GAIN_ANALOGUE_MICB = 0x0B;
    public static final int DISABLE_OVERRIDE_GAIN = 0x00;

    private int mMode;
    private int mMicAGain;
    private int mMicBGain;
    private int mIsMicA21dbPreampEnable;
    private int mIsMicB21dbPreampEnable;

    /**
     * Parameters alternate per microphone (gain, then preamp flag, for A, then for B), which
     * differs from the field order above.
     */
    public OverrideCvcMicGainRequest(int mode, int gainMicA, int isMicA21dbPreampEnable, int gainMicB, int isMicB21dbPreampEnable) {
        super(Type.OVERRIDE_CVC_MIC_GAIN_REQUEST);

        this.mMode = mode;
        this.mMicAGain = gainMicA;
        this.mIsMicA21dbPreampEnable = isMicA21dbPreampEnable;
        this.mMicBGain = gainMicB;
        this.mIsMicB21dbPreampEnable = isMicB21dbPreampEnable;
    }

    public int getMode() {
        return this.mMode;
    }

    public int getGainMicA() {
        return mMicAGain;
    }

    public int getGainMicB() {
        return this.mMicBGain;
    }

    public int isMicA21dbPreampEnable() {
        return this.mIsMicA21dbPreampEnable;
    }

    public int isMicB21dbPreampEnable() {
        return this.mIsMicB21dbPreampEnable;
    }


}
