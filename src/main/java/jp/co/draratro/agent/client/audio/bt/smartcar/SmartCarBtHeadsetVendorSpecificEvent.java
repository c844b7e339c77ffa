/*
 * Re-parses a generic vendor-specific headset event into a smart car event carrying three flags
 * and a device address. Only a "+XEVENT" command of set type with exactly four arguments is
 * accepted: "S_VC", a code from "C01" to "C06", "AM", then the address text. Each failed check
 * throws a ParseException whose error offset tells which check failed: 0 name, 1 command type, 2
 * argument count, 3 first argument, 4 code, 5 third argument. The code alone decides the three
 * flags, and callers read them back through the getters.
 */
package jp.co.draratro.agent.client.audio.bt.smartcar;

import android.bluetooth.BluetoothHeadset;

import java.text.ParseException;

import jp.co.draratro.agent.client.audio.bt.BtBdAddress;
import jp.co.draratro.agent.client.audio.bt.BtHeadsetVendorSpecificEvent;

/**
 * Implementation of SmartCarBtHeadsetVendorSpecificEvent used for indicating that vendor specific event is from smart car.
 */
public final class SmartCarBtHeadsetVendorSpecificEvent extends BtHeadsetVendorSpecificEvent {
    private boolean mHasNotifyConnected;

    private boolean mHasRequestStartOrCancel;

    private boolean mHasRequestUsePhoneMicSpeaker;

    private BtBdAddress mBdAddress;

    /**
     * Private, so instances only come from parse, which fills the flags and address after
     * validation.
     */
    private SmartCarBtHeadsetVendorSpecificEvent(final String cmd, final Integer cmdType, final Object[] args) {
        super(cmd, cmdType, args);
    }

    public BtBdAddress getBdAddress() {
        return mBdAddress;
    }

    public boolean hasNotifyConnected() {
        return mHasNotifyConnected;
    }

    public boolean hasRequestStartOrCancel() {
        return mHasRequestStartOrCancel;
    }

    public boolean hasRequestUsePhoneMicSpeaker() {
        return mHasRequestUsePhoneMicSpeaker;
    }

    public static SmartCarBtHeadsetVendorSpecificEvent parse(final BtHeadsetVendorSpecificEvent pParsedEvent)
            throws ParseException {
        final String name = pParsedEvent.getCmd();
        final Integer type = pParsedEvent.getCmdType();
        final Object[] args = pParsedEvent.getArgs();
        // The result is built before any check runs; if a later check throws, it is simply
        // discarded.
        final SmartCarBtHeadsetVendorSpecificEvent ret = new SmartCarBtHeadsetVendorSpecificEvent(name, type, args);
        if (!"+XEVENT".equals(name)) {
            throw new ParseException(pParsedEvent.toString(), 0);
        }
        if (BluetoothHeadset.AT_CMD_TYPE_SET != type.intValue()) {
            throw new ParseException(pParsedEvent.toString(), 1);
        }
        if (4 != args.length) {
            throw new ParseException(pParsedEvent.toString(), 2);
        }
        if (!"S_VC".equals(args[0])) {
            throw new ParseException(pParsedEvent.toString(), 3);
        }
        // Code table: C01 and C02 set start-or-cancel, C03 and C04 set notify-connected, C05 sets
        // nothing, and the even codes C02, C04 and C06 add use-phone-mic-speaker. For example,
        // "C04" yields notify-connected true, start-or-cancel false, use-phone-mic-speaker true.
        if ("C01".equals(args[1])) {
            ret.mHasNotifyConnected = false;
            ret.mHasRequestStartOrCancel = true;
            ret.mHasRequestUsePhoneMicSpeaker = false;
        } else if ("C02".equals(args[1])) {
            ret.mHasNotifyConnected = false;
            ret.mHasRequestStartOrCancel = true;
            ret.mHasRequestUsePhoneMicSpeaker = true;
        } else if ("C03".equals(args[1])) {
            ret.mHasNotifyConnected = true;
            ret.mHasRequestStartOrCancel = false;
            ret.mHasRequestUsePhoneMicSpeaker = false;
        } else if ("C04".equals(args[1])) {
            ret.mHasNotifyConnected = true;
            ret.mHasRequestStartOrCancel = false;
            ret.mHasRequestUsePhoneMicSpeaker = true;
        } else if ("C05".equals(args[1])) {
            ret.mHasNotifyConnected = false;
            ret.mHasRequestStartOrCancel = false;
            ret.mHasRequestUsePhoneMicSpeaker = false;
        } else if ("C06".equals(args[1])) {
            ret.mHasNotifyConnected = false;
            ret.mHasRequestStartOrCancel = false;
            ret.mHasRequestUsePhoneMicSpeaker = true;
        } else {
            throw new ParseException(pParsedEvent.toString(), 4);
        }
        if (!"AM".equals(args[2])) {
            throw new ParseException(pParsedEvent.toString(), 5);
        }
        // A fourth argument that is not a String is replaced by an empty string, so the cast
        // cannot throw ClassCastException; any further error comes from BtBdAddress.parse.
        ret.mBdAddress = BtBdAddress.parse(args[3] instanceof String ? String.class.cast(args[3]) : "");
        return ret;
    }
}
