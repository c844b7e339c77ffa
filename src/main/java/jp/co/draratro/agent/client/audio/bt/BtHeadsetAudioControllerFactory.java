/*
 * Builds the headset audio controller for a requested control type, and lets a value stored in
 * app-private SharedPreferences override that type. create() reads the stored setting, resolves
 * the effective type through getActualHeadsetAudioControllerType(), and builds the NOP, A or B
 * implementation from the components in BtControlItems. The static getter and setter share one
 * preference file and key, so a setting written with setHeadsetAudioControlTypePreferenceSetting()
 * takes effect on the next create() call, not on controllers already built. Each public method
 * rejects null arguments with IllegalArgumentException through Guava preconditions.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Preconditions;

/**
 * Bluetoothヘッドセットのオーディオ制御のファクトリクラス
 */
public final class BtHeadsetAudioControllerFactory {

    /**
     * プリファレンスの名前
     */
    private final static String PREFERNCE_NAME = BtHeadsetAudioControllerFactory.class.getName();

    /**
     * プリファレンスのキー名: オーディオ制御タイプ
     */
    private final static String PREFERENCE_KEY_HEADSET_AUDIO_CONTROL_TYPE = "headset_audio_control_type";

    /**
     * コンストラクタ
     */
    private BtHeadsetAudioControllerFactory() {
    }

    /**
     * インスタンス生成
     *
     * @param context コンテキスト
     * @param items Bluetooth制御に使用する各コンポーネントのコンテナ
     * @param headsetAudioContollerType 用いるオーディオ制御タイプ
     * @return 生成したBluetoothオーディオコントローラのインタフェース
     */
    public static BtHeadsetAudioController create(Context context, BtControlItems items
                                                    , BtHeadsetAudioControlType headsetAudioContollerType) {

        // Guava's checkArgument throws IllegalArgumentException, so a null fails here before any
        // preference access.
        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(items != null);
        Preconditions.checkArgument(headsetAudioContollerType != null);

        // オーディオ制御タイプ保存の設定で上書きされている場合、実際に使用すべきオーディオ制御タイプを考慮する
        BtHeadsetAudioControlTypePreferenceSetting preferenceSetting
                        = getHeadsetAudioControlTypePreferenceSetting(context);
        // The parameter is reassigned to the resolved type, and everything below uses only this
        // value.
        headsetAudioContollerType = getActualHeadsetAudioControllerType(headsetAudioContollerType, preferenceSetting);

        // 生成
        final BtHeadsetAudioControllerBase o;
        switch (headsetAudioContollerType) {
        case NOP:
            o = new BtHeadsetAudioControllerNopImpl();
            break;
        case A:
            // The A type needs only the AudioManager.
            o = new BtHeadsetAudioControllerATypeImpl(items.getAudioManager());
            break;
        case B:
            // The B type also takes the headset and the connected device from the container.
            // Either may be null, and the B implementation then fails connects instead of calling
            // into them.
            o = new BtHeadsetAudioControllerBTypeImpl(items.getAudioManager(), items.getHeadset(), items.getHeadsetDevice());
            break;
        // Any other constant falls back to NOP, and this branch also keeps o assigned on every
        // path.
        default:
            o = new BtHeadsetAudioControllerNopImpl();
            break;
        }
        return o;
    }

    /**
     * 実際に適用されるべきオーディオ制御タイプの取得
     *
     * @param headsetAudioControlType オーディオ制御タイプ
     * @param preferenceSetting プリファレンスでの設定値
     * @return 実際に適用されるべきオーディオ制御タイプ
     */
    private static BtHeadsetAudioControlType getActualHeadsetAudioControllerType(
                            BtHeadsetAudioControlType headsetAudioControlType
                            , BtHeadsetAudioControlTypePreferenceSetting preferenceSetting) {

        Preconditions.checkArgument(headsetAudioControlType != null);
        Preconditions.checkArgument(preferenceSetting != null);

        // The value starts as NOP, so any combination not matched below ends there.
        BtHeadsetAudioControlType actualHeadsetAudioControlType = BtHeadsetAudioControlType.NOP;

        // Only a requested A or B can be overridden; a requested NOP or any other type stays NOP
        // whatever the preference says. For example, B with FORCE_A gives A, NOP with FORCE_B
        // gives NOP, and A with DEFAULT gives A.
        switch (headsetAudioControlType) {
        case A:
        case B:
            switch (preferenceSetting) {
            case DEFAULT:
                actualHeadsetAudioControlType = headsetAudioControlType;
                break;
            case FORCE_NOP:
                actualHeadsetAudioControlType = BtHeadsetAudioControlType.NOP;
                break;
            case FORCE_A:
                actualHeadsetAudioControlType = BtHeadsetAudioControlType.A;
                break;
            case FORCE_B:
                actualHeadsetAudioControlType = BtHeadsetAudioControlType.B;
                break;
            default:
                actualHeadsetAudioControlType = BtHeadsetAudioControlType.NOP;
                break;
            }
            break;
        default:
            actualHeadsetAudioControlType = BtHeadsetAudioControlType.NOP;
            break;
        }

        return actualHeadsetAudioControlType;
    }

    /**
     * オーディオ制御に関する設定を保存しているプリファレンスの読み取り
     *
     * @param context コンテキスト
     * @return プリファレンス設定
     */
    public static BtHeadsetAudioControlTypePreferenceSetting getHeadsetAudioControlTypePreferenceSetting(
                        Context context) {

        Preconditions.checkArgument(context != null);

        // When the key has never been written, the int of the DEFAULT setting is used, so without
        // a stored value the requested type is kept.
        int settingInt = context.getSharedPreferences(
                                PREFERNCE_NAME, Context.MODE_PRIVATE).getInt(
                                        PREFERENCE_KEY_HEADSET_AUDIO_CONTROL_TYPE
                                            , BtHeadsetAudioControlTypePreferenceSetting.DEFAULT.getInt());
        // The setting enum itself maps the stored int back to a setting.
        return BtHeadsetAudioControlTypePreferenceSetting.fromInt(settingInt);
    }

    /**
     * オーディオ制御に関する設定を保存しているプリファレンスの書き込み
     *
     * @param context コンテキスト
     * @param setting プリファレンス設定
     */
    public static void setHeadsetAudioControlTypePreferenceSetting(
                        Context context, BtHeadsetAudioControlTypePreferenceSetting setting) {

        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(setting != null);

        // オーディオ制御タイプ
        SharedPreferences.Editor editor
                            = context.getSharedPreferences(PREFERNCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREFERENCE_KEY_HEADSET_AUDIO_CONTROL_TYPE, setting.getInt());
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a later read in this process already sees the new value.
        editor.apply();
    }
}
