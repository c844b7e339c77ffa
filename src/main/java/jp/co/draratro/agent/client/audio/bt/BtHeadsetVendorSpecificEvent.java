/*
 * Holds one vendor-specific headset event, taken from broadcast extras: the command string, its AT
 * command type and its arguments. The constructor stores the values as given and does not copy the
 * args array. toString renders the type through a map from the BluetoothHeadset AT_CMD_TYPE
 * constants to names.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothHeadset;

import com.google.common.base.Preconditions;

import java.util.HashMap;

public class BtHeadsetVendorSpecificEvent {
    public static final String CMD_XEVENT = "+XEVENT";

    private static final CmdTypeSpellingMap CMD_TYPE_SPELLING_MAP = new CmdTypeSpellingMap();
    private final String mCmd;
    private final Integer mCmdType;
    private final Object[] mArgs;

    public BtHeadsetVendorSpecificEvent(final String cmd, final Integer cmdType, final Object[] args) {
        mCmd = cmd;
        mCmdType = cmdType;
        mArgs = args;
    }

    public final String getCmd() {
        return mCmd;
    }

    public final Integer getCmdType() {
        return mCmdType;
    }

    public final Object[] getArgs() {
        return mArgs;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("cmd:");
        sb.append(mCmd);
        sb.append(" cmdType:");
        // Unknown type codes print as their number; for example, a type of 42 prints "42".
        sb.append(CMD_TYPE_SPELLING_MAP.get(mCmdType));
        sb.append(" args:{");
        // Arguments are joined with ", "; for example, args {1, "A"} print as "args:{1, A}".
        for (int i = 0; i < mArgs.length; ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(mArgs[i]);
        }
        sb.append("}");
        return sb.toString();
    }

    /** ATコマンド種別の値から表示用の名前を引くマップ。未知の値はその数値の文字列を返す。 */
    private static final class CmdTypeSpellingMap extends HashMap<Integer, String> {
        public CmdTypeSpellingMap() {
            put(BluetoothHeadset.AT_CMD_TYPE_READ, "READ");
            put(BluetoothHeadset.AT_CMD_TYPE_TEST, "TEST");
            put(BluetoothHeadset.AT_CMD_TYPE_SET, "SET");
            put(BluetoothHeadset.AT_CMD_TYPE_BASIC, "BASIC");
            put(BluetoothHeadset.AT_CMD_TYPE_ACTION, "ACTION");
        }

        @Override
        public String get(final Object key) {
            // checkNotNull throws NullPointerException for a null key before the lookup, so a null
            // command type fails here instead of printing.
            final String spelling = super.get(Preconditions.checkNotNull(key));
            return spelling != null ? spelling : key.toString();
        }
    }
}
