/*
 * Preference store with a single int setting, USER_POLICY_KEY, whose values mean unset (0), agreed
 * (1) or not agreed (2).
 */
package jp.co.draratro.agent.client.model.lisence;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

public class UserPolicyPreference extends Preference {
    /**
     * 未設定
     */
    public static final int USER_POLICY_NO_SETTING = 0;
    /**
     * 利用規約に同意済み
     */
    public static final int USER_POLICY_AGREEMENT = 1;
    /**
     * 利用規約に非同意
     */
    public static final int USER_POLICY_DISAGREEMENT = 2;

    /**
     * 利用規約に 対してのユーザの同意 ステートを持つキー
     */
    public static final String USER_POLICY_KEY = "user_policy_key";

    public UserPolicyPreference(final String prefName, final Context context) {
        super(prefName, context);
        // Registers the key with USER_POLICY_NO_SETTING as its default value.
        registerSetting(new PreferenceSetting<Integer>(USER_POLICY_KEY, USER_POLICY_NO_SETTING));
    }
}
