package jp.co.draratro.agent.client.audio.bt;

import android.media.AudioManager;

import jp.co.draratro.agent.client.audio.AudioFocus;
import jp.co.draratro.agent.client.audio.AudioMode;
import jp.co.draratro.agent.client.audio.AudioSpeakerphone;

/**
 * An instance of this class is used by {@link BtController}.<br>
 * A {@link BtControl*} object can use {@link BtControlItems} to control Bluetooth.<br>
 */
public final class BtControlItems {

    /** {@link BtHeadsetMonitor} held by the {@link BtController} */
    private final BtHeadsetMonitor mHeadsetMonitor;

    /** {@link BtA2dpMonitor} held by the {@link BtController} */
    private final BtA2dpMonitor mA2dpMonitor;

    /** {@link AudioManager} held by the {@link BtController} */
    private final AudioManager mAudioManager;

    /** {@link AudioMode} held by the {@link BtController} */
    private final AudioMode mAudioMode;

    /** {@link AudioFocus} held by the {@link BtController} */
    private final AudioFocus mAudioFocus;

    /** {@link AudioSpeakerphone} held by the {@link BtController} */
    private final AudioSpeakerphone mAudioSpeakerphone;

    /** {@link BtHeadset} for {@link BtControl} */
    private final BtHeadset mHeadset;

    /** {@link BtA2dp} for {@link BtControl} */
    private final BtA2dp mA2dp;

    /** {@link BtDevice} connected(or connecting) to headset.
     *  or {@code null}(if no headset is connected) */
    private final BtDevice mHeadsetDevice;

    /** {@link BtDevice} connected(or connecting) to A2DP device,
     *  or {@code null}(if no A2DP device is connected. */
    private final BtDevice mA2dpDevice;

    /**
     * Constructs a new instance.
     *
     * @param headsetMonitor    Headset profile monitor {@link BtHeadsetMonitor}
     * @param a2dpMonitor       A2DP profile monitor {@link BtA2dpMonitor}
     * @param audioManager      {@link AudioManager}
     * @param audioMode         {@link AudioMode}
     * @param audioFocus        {@link AudioFocus}
     * @param audioSpeakerphone {@link AudioSpeakerphone}
     * @param headset           {@link BtHeadset}
     * @param a2dp              {@link BtA2dp}
     * @param headsetDevice     {@link BtDevice}
     * @param a2dpDevice        {@link BtDevice}
     */
    public BtControlItems(final BtHeadsetMonitor headsetMonitor, final BtA2dpMonitor a2dpMonitor,
            final AudioManager audioManager, final AudioMode audioMode, final AudioFocus audioFocus,
            final AudioSpeakerphone audioSpeakerphone, final BtHeadset headset, final BtA2dp a2dp,
            final BtDevice headsetDevice, final BtDevice a2dpDevice ) {
        // References are stored as given, with no null checks. Because every field is final, an
        // instance is a fixed snapshot of what was passed at construction.
        this.mHeadsetMonitor = headsetMonitor;
        this.mA2dpMonitor = a2dpMonitor;
        this.mAudioManager = audioManager;
        this.mAudioMode = audioMode;
        this.mAudioFocus = audioFocus;
        this.mAudioSpeakerphone = audioSpeakerphone;

        // Either device may be null when no device of that kind is connected; getters return the
        // stored value unchanged.
        this.mHeadset = headset;
        this.mA2dp = a2dp;
        this.mHeadsetDevice = headsetDevice;
        this.mA2dpDevice = a2dpDevice;
    }

    /**
     * Gets {@link BtHeadsetMonitor}
     *
     * @return {@link BtHeadsetMonitor}
     */
    public BtHeadsetMonitor getHeadsetMonitor() {
        return mHeadsetMonitor;
    }

    /**
     * Gets {@link BtA2dpMonitor}
     *
     * @return {@link BtA2dpMonitor}
     */
    public BtA2dpMonitor getA2dpMonitor() {
        return mA2dpMonitor;
    }

    /**
     * Gets {@link AudioManager}
     *
     * @return {@link AudioManager}
     */
    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public AudioMode getAudioMode(){
        return mAudioMode;
    }

    public AudioFocus getAudioFocus() {
        return mAudioFocus;
    }

    public AudioSpeakerphone getAudioSpeakerphone() {
        return mAudioSpeakerphone;
    }

    /** Gets {@link BtHeadset} for {@link BtControl} */
    public BtHeadset getHeadset() {
        return mHeadset;
    }


    /** Gets {@link BtA2dp} for {@link BtControl} */
    public BtA2dp getA2dp() {
        return mA2dp;
    }

    /** Gets {@link BtDevice} connected(or connecting) to headset <br>
     *  or {@code null}(if no headset is connected). */
    public BtDevice getHeadsetDevice() {
        return mHeadsetDevice;
    }

    /** Gets {@link BtDevice} connected(or connecting) to A2DP device <br>
     *  or {@code null}(if no A2DP device is connected. */
    public BtDevice getA2dpDevice() {
        return mA2dpDevice;
    }

    /**
     * Gets String representation of this
     *
     * @return String
     */
    @Override
    public String toString() {
        // Example output: headsetDevice:{0a:0b:0c:0d:0e:0f, "name"}, a2dpDevice:null. A null
        // device name is written as "null" inside the quotes.
        StringBuilder sb = new StringBuilder();
        sb.append("headsetDevice:");
        if(mHeadsetDevice!=null){
            sb.append("{");
            sb.append(mHeadsetDevice.getAddress().toString());
            sb.append(", \"");
            sb.append(mHeadsetDevice.getBluetoothDevice().getName());
            sb.append("\"");
            sb.append("}");
        }else{
            sb.append("null");
        }
        sb.append(", a2dpDevice:");
        if(mA2dpDevice!=null){
            sb.append("{");
            sb.append(mA2dpDevice.getAddress().toString());
            sb.append(", \"");
            sb.append(mA2dpDevice.getBluetoothDevice().getName());
            sb.append("\"");
            sb.append("}");
        }else{
            sb.append("null");
        }

        return sb.toString();
    }
}
