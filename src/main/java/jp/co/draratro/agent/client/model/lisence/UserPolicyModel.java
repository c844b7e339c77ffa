/*
 * Reads and stores whether the user agreed to the usage terms, kept as an int in
 * UserPolicyPreference. When nothing is stored yet, the integer resource sagent_user_policy
 * supplies the effective value. Both isAgreed and setAgreed work from that effective value.
 */
package jp.co.draratro.agent.client.model.lisence;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.model.BaseModel;

public class UserPolicyModel extends BaseModel {

    private UserPolicyPreference mUserPolicyPref = null;

    public UserPolicyModel(final Context context) {
        super(context);
        PreferenceFactory factory = PreferenceFactory.createFactory(context, context.getPackageName());
        mUserPolicyPref = (UserPolicyPreference) factory.getPreference(UserPolicyPreference.class);
    }

    public boolean isAgreed() {
        // True only when the effective value is USER_POLICY_AGREEMENT, whether it came from
        // storage or from the resource default.
        return getUserPolicyKey() == UserPolicyPreference.USER_POLICY_AGREEMENT;
    }

    private int getUserPolicyKey() {
        int key = mUserPolicyPref.getIntValue(UserPolicyPreference.USER_POLICY_KEY);
        // An unset key (0) falls back to the resource, so a resource default of 1 counts as agreed
        // with nothing stored.
        if (key == UserPolicyPreference.USER_POLICY_NO_SETTING) {
            key = getContext().getResources().getInteger(R.integer.sagent_user_policy);
        }
        return key;
    }

    public void setAgreed(boolean isAgree) {
        int key = isAgree ? UserPolicyPreference.USER_POLICY_AGREEMENT : UserPolicyPreference.USER_POLICY_DISAGREEMENT;
        // Skips the write when the effective value already matches. With a resource default of 1,
        // setAgreed(true) therefore leaves the preference unset.
        if (key == getUserPolicyKey()) {
            return;
        }
        mUserPolicyPref.setIntValue(UserPolicyPreference.USER_POLICY_KEY, key);
    }

}
