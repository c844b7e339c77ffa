/*
 * Stand-in for the headset itself (a Bluetooth device speaking GAIA over RFCOMM), for runs under
 * Robolectric. It makes itself a bonded, named device in Robolectric's Bluetooth shadows, takes the
 * device's end of the RFCOMM socket those shadows hand the app, answers the app's GAIA commands
 * from its own small state (battery voltage, firmware version, wearing, registered events, motion
 * sensing, caring charge, VM upgrade) and raises the events the app registers for. Like a paired
 * headset that is switched on, it connects its audio links (A2DP and headset profile) a moment after
 * the phone's Bluetooth comes on and drops them when it goes off: the phone's profile proxies then
 * report the device in that state and the phone announces each change. It follows the phone's
 * profile requests: a disconnect drops both links until the phone asks a connect.
 */
package com.velnenor.hdl.headset;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.calterex.gaia.library.Gaia;
import com.calterex.gaia.library.GaiaLink;
import com.calterex.gaia.library.GaiaPacket;
import com.calterex.vmupgradelibrary.VMUPacket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * The headset: one per run, started by the test (or the program's start) that needs it.
 */
public class HeadsetStandIn {

    public static final int VENDOR_STANDARD = 0x000A;
    public static final int VENDOR_SPECIFIC = 0x0FCE;

    /** User action codes the headset reports. */
    public static final int ACTION_UN_WEARING = 0x4075;
    public static final int ACTION_WEARING = 0x4076;

    private static final int CHUNK_LENGTH = 250;

    /** How long after the phone's Bluetooth comes on the headset's audio links are up (ms). */
    private static final long AUDIO_CONNECT_DELAY_MS = 1000;

    private final String mAddress;
    private final String mName;
    private final BluetoothDevice mDevice;

    // --- state (guarded by this) ---
    private int mBatteryVoltage = 3900;
    private boolean mCharging;
    private boolean mWearing = true;
    private int mMajor = 1;
    private int mMinor = 0;
    private int mBugfix = 0;
    private int[] mVersionAfterUpgrade;
    private int mUpgradeSize;
    private final Set<Gaia.EventId> mRegistered = new HashSet<>();
    private int mLowBatteryThreshold = -1;
    private boolean mLowBatteryReported;
    private boolean mMotionSensing;
    private int mCaringChargeMode = 0x96;
    private int mLastAlert = -1;
    private boolean mVmuSession;
    private int mResumePoint;
    private byte[] mImageId;
    private final ByteArrayOutputStream mImage = new ByteArrayOutputStream();
    private final List<GaiaPacket> mReceived = Collections.synchronizedList(new ArrayList<>());

    // --- audio links (changed on the main thread, followed from the device thread) ---
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile boolean mAudioConnected;
    private boolean mBluetoothSeenOn;
    private long mLastProxySync;
    private final AtomicBoolean mProxySyncQueued = new AtomicBoolean();
    private final Runnable mConnectOnBluetoothOn = () -> {
        mDroppedByPhone = false;
        setAudioConnected(this.mRunning && BluetoothAdapter.getDefaultAdapter().isEnabled());
    };
    /** The proxies this device was last shown connected in (main thread). */
    private final Set<BluetoothProfile> mShownIn = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The phone disconnected the audio links: they stay down until it asks a connect (main thread). */
    private boolean mDroppedByPhone;

    // --- link (used on the device thread) ---
    private final ConcurrentLinkedQueue<GaiaPacket> mOutgoing = new ConcurrentLinkedQueue<>();
    private volatile boolean mRunning;
    private volatile boolean mRebootRequested;
    private volatile boolean mPowerOffRequested;
    private Thread mThread;
    private BluetoothSocket mSocket;
    private InputStream mFromApp;
    private OutputStream mToApp;
    private boolean mSeenConnected;

    public HeadsetStandIn(String address, String name) {
        mAddress = address;
        mName = name;
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public String getAddress() {
        return mAddress;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * Bonds and names the device in the Bluetooth shadows and starts answering on the link.
     */
    public synchronized void start() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ShadowBluetoothDevice shadowDevice = shadowOf(mDevice);
        shadowDevice.setName(mName);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(mDevice);
        shadowOf(adapter).setBondedDevices(bonded);
        attach();
        mRunning = true;
        mThread = new Thread(this::run, "HeadsetStandIn");
        mThread.setDaemon(true);
        mThread.start();
    }

    /** Switches the headset off: the links drop and the device thread ends. */
    public void stop() {
        mRunning = false;
        mMain.post(() -> setAudioConnected(false));
        Thread thread = mThread;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ------------------------------------------------------------------ state the test sets

    /** Battery voltage in mV; crossing the registered low threshold raises the event. */
    public synchronized void setBatteryVoltage(int millivolts) {
        mBatteryVoltage = millivolts;
        if (mLowBatteryThreshold >= 0 && millivolts <= mLowBatteryThreshold) {
            if (!mLowBatteryReported && raise(Gaia.EventId.BATTERY_LOW_THRESHOLD, new byte[0])) {
                mLowBatteryReported = true;
            }
        } else {
            mLowBatteryReported = false;
        }
    }

    public synchronized void setCharging(boolean charging) {
        mCharging = charging;
        raise(Gaia.EventId.CHARGER_CONNECTION, new byte[] {(byte) (charging ? 1 : 0)});
    }

    public synchronized void setWearing(boolean wearing) {
        mWearing = wearing;
        pressKey(wearing ? ACTION_WEARING : ACTION_UN_WEARING);
    }

    /** Raises a user action (key press or wear change) if the app registered for them. */
    public synchronized boolean pressKey(int actionCode) {
        return raise(Gaia.EventId.USER_ACTION, short16(actionCode));
    }

    /** Sends one motion sample (raw counts) if the app started motion sensing. */
    public synchronized boolean sendMotionSample(int elapsed, int ax, int ay, int az,
                                                 int gx, int gy, int gz) {
        if (!mMotionSensing) {
            return false;
        }
        byte[] data = new byte[14];
        int[] values = {elapsed, ax, ay, az, gx, gy, gz};
        for (int i = 0; i < values.length; i++) {
            data[2 * i] = (byte) (values[i] >> 8);
            data[2 * i + 1] = (byte) values[i];
        }
        return raise(Gaia.EventId.MOTION_SENSOR_DATA, data);
    }

    public synchronized void setApplicationVersion(int major, int minor, int bugfix) {
        mMajor = major;
        mMinor = minor;
        mBugfix = bugfix;
    }

    /**
     * The upgrade file the headset takes: its size in bytes (a real headset reads it from the
     * file's header) and the version it runs once it reboots into the new image.
     */
    public synchronized void expectUpgrade(int size, int major, int minor, int bugfix) {
        mUpgradeSize = size;
        mVersionAfterUpgrade = new int[] {major, minor, bugfix};
    }

    public synchronized String getApplicationVersion() {
        return mMajor + "." + mMinor + "." + mBugfix;
    }

    public synchronized boolean isRegistered(Gaia.EventId event) {
        return mRegistered.contains(event);
    }

    public synchronized boolean isMotionSensing() {
        return mMotionSensing;
    }

    public synchronized int getLastAlert() {
        return mLastAlert;
    }

    public synchronized int getCaringChargeMode() {
        return mCaringChargeMode;
    }

    /** Bytes of the firmware image received so far. */
    public synchronized byte[] getReceivedImage() {
        return mImage.toByteArray();
    }

    /** Commands received from the app, in order. */
    public List<GaiaPacket> getReceivedCommands() {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived);
        }
    }

    public boolean isLinkUp() {
        BluetoothSocket socket = mSocket;
        return socket != null && socket.isConnected();
    }

    public boolean isAudioConnected() {
        return mAudioConnected;
    }

    // ------------------------------------------------------------------ audio links

    /** Follows the phone's Bluetooth (device thread): audio comes up a moment after it is on. */
    private void followBluetooth() {
        boolean on = BluetoothAdapter.getDefaultAdapter().isEnabled();
        if (on != mBluetoothSeenOn) {
            mBluetoothSeenOn = on;
            if (on) {
                mMain.postDelayed(mConnectOnBluetoothOn, AUDIO_CONNECT_DELAY_MS);
            } else {
                mMain.post(() -> setAudioConnected(false));
            }
        } else if (on && System.currentTimeMillis() - mLastProxySync > 100
                && mProxySyncQueued.compareAndSet(false, true)) {
            mLastProxySync = System.currentTimeMillis();
            mMain.post(() -> {
                mProxySyncQueued.set(false);
                followPhone();
            });
        }
    }

    /**
     * Follows the phone's profile requests (main thread): a proxy that no longer lists this device
     * connected was asked to disconnect it, so both audio links drop; while they are down after
     * that, a proxy listing it connected was asked to connect it, so both come up. Otherwise proxies
     * apps open later learn the state from the phone's profile service too.
     */
    private void followPhone() {
        Map<BluetoothProfile, ?> proxies = ReflectionHelpers.getField(BluetoothAdapter.getDefaultAdapter(), "mProfileConnections");
        for (BluetoothProfile proxy : new ArrayList<>(proxies.keySet())) {
            boolean listed = proxy.getConnectionState(mDevice) == BluetoothProfile.STATE_CONNECTED;
            if (mAudioConnected ? !listed && mShownIn.contains(proxy) : listed && mDroppedByPhone) {
                mDroppedByPhone = mAudioConnected;
                mMain.removeCallbacks(mConnectOnBluetoothOn);
                setAudioConnected(!mAudioConnected);
                return;
            }
        }
        if (mAudioConnected) {
            syncProxies();
        }
    }

    /** Connects or drops both audio links (main thread) and announces the change as the phone does. */
    private void setAudioConnected(boolean connected) {
        if (connected == mAudioConnected) {
            return;
        }
        mAudioConnected = connected;
        int previous = connected ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED;
        int state = connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        syncProxies();
        for (String action : new String[] {BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED,
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                    .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous)
                    .putExtra(BluetoothProfile.EXTRA_STATE, state)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice));
        }
    }

    /** Sets this device's state in the adapter and in every profile proxy apps hold (main thread). */
    private void syncProxies() {
        int state = mAudioConnected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, state);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, state);
        Map<BluetoothProfile, ?> proxies = ReflectionHelpers.getField(adapter, "mProfileConnections");
        mShownIn.clear();
        for (BluetoothProfile proxy : new ArrayList<>(proxies.keySet())) {
            if (mAudioConnected) {
                mShownIn.add(proxy);
            }
            if (proxy instanceof BluetoothA2dp) {
                shadowOf((BluetoothA2dp) proxy).addDevice(mDevice, state);
            } else if (proxy instanceof BluetoothHeadset) {
                shadowOf((BluetoothHeadset) proxy).addDevice(mDevice, state);
                // The headset takes voice recognition (its audio opens for the phone's recognizer).
                shadowOf((BluetoothHeadset) proxy).setVoiceRecognitionSupported(true);
            }
        }
    }

    // ------------------------------------------------------------------ link

    private void attach() {
        try {
            mSocket = mDevice.createRfcommSocketToServiceRecord(GaiaLink.Transport.BT_SPP.getUuid());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowBluetoothSocket shadowSocket = Shadow.extract(mSocket);
        mFromApp = shadowSocket.getOutputStreamSink();
        mToApp = shadowSocket.getInputStreamFeeder();
        mSeenConnected = false;
    }

    /** Leaves a fresh socket for the app's next connect and ends the current one. */
    private void relink(boolean closeOurEnd) {
        OutputStream old = mToApp;
        ShadowBluetoothDevice.reset();
        attach();
        synchronized (this) {
            mRegistered.clear();
            mMotionSensing = false;
            mVmuSession = false;
            mLowBatteryThreshold = -1;
        }
        mOutgoing.clear();
        if (closeOurEnd) {
            try {
                old.close();
            } catch (IOException e) {
                // already gone
            }
        }
    }

    private void run() {
        while (mRunning) {
            try {
                followBluetooth();
                if (mSocket.isConnected()) {
                    mSeenConnected = true;
                } else if (mSeenConnected) {
                    relink(false); // the app closed the link
                    continue;
                }
                boolean busy = false;
                if (mFromApp.available() > 0) {
                    GaiaPacket packet = GaiaPacket.read(mFromApp);
                    if (packet != null) {
                        mReceived.add(packet);
                        handle(packet);
                    }
                    busy = true;
                }
                GaiaPacket out;
                while ((out = mOutgoing.poll()) != null) {
                    mToApp.write(out.getBytes());
                    mToApp.flush();
                    busy = true;
                }
                if (mPowerOffRequested) {
                    break;
                }
                if (mRebootRequested) {
                    mRebootRequested = false;
                    relink(true);
                    continue;
                }
                if (!busy) {
                    Thread.sleep(2);
                }
            } catch (InterruptedException e) {
                break;
            } catch (IOException e) {
                if (mRunning) {
                    relink(true);
                }
            }
        }
        try {
            mToApp.close();
        } catch (IOException e) {
            // already gone
        }
    }

    private void send(int vendor, int command, byte[] payload) {
        mOutgoing.add(new GaiaPacket(vendor, command, payload));
    }

    private void ack(GaiaPacket request, Gaia.Status status, byte... data) {
        byte[] payload = new byte[1 + data.length];
        payload[0] = (byte) status.getValue();
        System.arraycopy(data, 0, payload, 1, data.length);
        send(request.getVendorId(), request.getCommand() | Gaia.ACKNOWLEDGMENT_MASK, payload);
    }

    private synchronized boolean raise(Gaia.EventId event, byte[] data) {
        if (!mRegistered.contains(event) || !isLinkUp()) {
            return false;
        }
        byte[] payload = new byte[1 + data.length];
        payload[0] = (byte) event.getId();
        System.arraycopy(data, 0, payload, 1, data.length);
        send(VENDOR_STANDARD, Gaia.COMMAND_EVENT_NOTIFICATION, payload);
        return true;
    }

    // ------------------------------------------------------------------ commands

    private synchronized void handle(GaiaPacket p) {
        byte[] in = p.getPayload();
        int vendor = p.getVendorId();
        int command = p.getCommand();
        if (vendor == VENDOR_STANDARD) {
            switch (command) {
                case 0x0202: // device reset
                    ack(p, Gaia.Status.SUCCESS);
                    mRegistered.clear();
                    return;
                case 0x0204: // power off
                    ack(p, Gaia.Status.SUCCESS);
                    mPowerOffRequested = true;
                    return;
                case 0x0210: // alert
                    mLastAlert = p.getShort(0);
                    ack(p, Gaia.Status.SUCCESS);
                    return;
                case 0x0212: // audio prompt language
                    ack(p, in.length == 1 ? Gaia.Status.SUCCESS : Gaia.Status.INVALID_PARAMETER);
                    return;
                case Gaia.COMMAND_GET_CURRENT_BATTERY_LEVEL:
                    ack(p, Gaia.Status.SUCCESS, short16(mBatteryVoltage));
                    return;
                case Gaia.COMMAND_GET_APPLICATION_VERSION:
                    byte[] version = new byte[16];
                    version[8] = (byte) (mMajor >> 24);
                    version[9] = (byte) (mMajor >> 16);
                    version[10] = (byte) (mMajor >> 8);
                    version[11] = (byte) mMajor;
                    version[12] = (byte) (mMinor >> 8);
                    version[13] = (byte) mMinor;
                    version[14] = (byte) (mBugfix >> 8);
                    version[15] = (byte) mBugfix;
                    ack(p, Gaia.Status.SUCCESS, version);
                    return;
                case Gaia.COMMAND_REGISTER_NOTIFICATION:
                    register(p, in);
                    return;
                case Gaia.COMMAND_CANCEL_NOTIFICATION:
                    Gaia.EventId cancelled = Gaia.EventId.valueOf(p.getByte(0));
                    mRegistered.remove(cancelled);
                    if (cancelled == Gaia.EventId.BATTERY_LOW_THRESHOLD) {
                        mLowBatteryThreshold = -1;
                    }
                    ack(p, cancelled == null ? Gaia.Status.INVALID_PARAMETER : Gaia.Status.SUCCESS,
                            p.getByte(0));
                    return;
                case 0x0640: // VM upgrade connect
                    mVmuSession = true;
                    ack(p, Gaia.Status.SUCCESS);
                    return;
                case 0x0641: // VM upgrade disconnect
                    mVmuSession = false;
                    ack(p, Gaia.Status.SUCCESS);
                    return;
                case 0x0642: // VM upgrade control
                    if (!mVmuSession) {
                        ack(p, Gaia.Status.INVALID_PARAMETER);
                        return;
                    }
                    ack(p, Gaia.Status.SUCCESS);
                    upgrade(VMUPacket.buildPacketFromBytes(in));
                    return;
                default:
                    break;
            }
        } else if (vendor == VENDOR_SPECIFIC) {
            switch (command) {
                case 0x02F1: // start motion sensing
                    mMotionSensing = true;
                    ack(p, Gaia.Status.SUCCESS);
                    return;
                case 0x02F2: // stop motion sensing
                    mMotionSensing = false;
                    ack(p, Gaia.Status.SUCCESS);
                    return;
                case 0x02F3: // set caring charge
                    mCaringChargeMode = p.getByte(0) & 0xFF;
                    ack(p, Gaia.Status.SUCCESS);
                    return;
                case 0x02F4: // get caring charge
                    ack(p, Gaia.Status.SUCCESS, short16(mCaringChargeMode));
                    return;
                case 0x02F5: // microphone gain
                    ack(p, in.length == 5 ? Gaia.Status.SUCCESS : Gaia.Status.INVALID_PARAMETER);
                    return;
                case 0x03F0: // wearing status
                    ack(p, Gaia.Status.SUCCESS, (byte) (mWearing ? 1 : 0));
                    return;
                case 0x07F0: // last crash reason
                    ack(p, Gaia.Status.SUCCESS, (byte) 0, (byte) 0, (byte) 0);
                    return;
                default:
                    break;
            }
        }
        ack(p, Gaia.Status.NOT_SUPPORTED);
    }

    private void register(GaiaPacket p, byte[] in) {
        Gaia.EventId event = Gaia.EventId.valueOf(p.getByte(0));
        if (event == null) {
            ack(p, Gaia.Status.INVALID_PARAMETER, p.getByte(0));
            return;
        }
        if (event == Gaia.EventId.BATTERY_LOW_THRESHOLD) {
            if (in.length < 3) {
                ack(p, Gaia.Status.INVALID_PARAMETER, p.getByte(0));
                return;
            }
            mLowBatteryThreshold = p.getShort(1);
            mLowBatteryReported = false;
        }
        mRegistered.add(event);
        ack(p, Gaia.Status.SUCCESS, p.getByte(0));
    }

    // ------------------------------------------------------------------ VM upgrade

    private static final int DATA_TRANSFER = 0;
    private static final int VALIDATION = 1;
    private static final int TRANSFER_COMPLETE = 2;
    private static final int COMMIT = 4;

    private void vmu(int opCode, byte... data) {
        if (!mRegistered.contains(Gaia.EventId.VMU_PACKET)) {
            return;
        }
        byte[] vmu = new VMUPacket(opCode, data.length, data).getBytes();
        byte[] payload = new byte[1 + vmu.length];
        payload[0] = (byte) Gaia.EventId.VMU_PACKET.getId();
        System.arraycopy(vmu, 0, payload, 1, vmu.length);
        send(VENDOR_STANDARD, Gaia.COMMAND_EVENT_NOTIFICATION, payload);
    }

    /** Asks for the next chunk: length and offset (from the current position), 4 bytes each. */
    private void requestBytes() {
        int length = CHUNK_LENGTH;
        if (mUpgradeSize > 0) {
            length = Math.min(CHUNK_LENGTH, mUpgradeSize - mImage.size());
        }
        vmu(3, (byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length,
                (byte) 0, (byte) 0, (byte) 0, (byte) 0);
    }

    private void upgrade(VMUPacket packet) {
        byte[] data = packet.getData();
        switch (packet.getOpCode()) {
            case 19: // sync request: the image id is the last 4 bytes of its MD5
                if (mImageId == null || !Arrays.equals(mImageId, data)) {
                    mImageId = data;
                    mResumePoint = DATA_TRANSFER;
                    mImage.reset();
                }
                vmu(20, (byte) mResumePoint);
                break;
            case 1: // start request
                vmu(2, (byte) 0);
                if (mResumePoint == COMMIT) {
                    vmu(15);
                    mResumePoint = DATA_TRANSFER;
                    mImageId = null;
                    vmu(18);
                }
                break;
            case 21: // start data request
                mImage.reset();
                requestBytes();
                break;
            case 4: // data: [last-packet flag][bytes]
                if (data.length > 0) {
                    mImage.write(data, 1, data.length - 1);
                    if (data[0] != 0) {
                        mResumePoint = VALIDATION;
                    } else {
                        requestBytes();
                    }
                }
                break;
            case 22: // is validation done
                if (Arrays.equals(mImageId, md5Tail(mImage.toByteArray()))) {
                    mResumePoint = TRANSFER_COMPLETE;
                    vmu(11);
                } else {
                    mResumePoint = DATA_TRANSFER;
                    vmu(17, (byte) 0x00, (byte) 0x30);
                }
                break;
            case 12: // transfer complete response: 0 reboot now, 1 later
                if (data.length > 0 && data[0] == 0) {
                    mResumePoint = COMMIT;
                    mRebootRequested = true;
                    if (mVersionAfterUpgrade != null) { // it reboots into the new image
                        mMajor = mVersionAfterUpgrade[0];
                        mMinor = mVersionAfterUpgrade[1];
                        mBugfix = mVersionAfterUpgrade[2];
                    }
                }
                break;
            case 7: // abort
                mResumePoint = DATA_TRANSFER;
                mImage.reset();
                vmu(8);
                break;
            default: // in-progress and error/warning responses need no answer
                break;
        }
    }

    private static byte[] md5Tail(byte[] image) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(image);
            return Arrays.copyOfRange(digest, digest.length - 4, digest.length);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] short16(int value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }
}
