package jp.co.draratro.agent.client.model.recipe.findphone;

import android.content.Context;
import android.content.Intent;

import jp.co.draratro.agent.client.activities.FindphoneAlertActivity;

/**
 * Alert for Findphone.
 *
 */
public class FindphoneAlert {
    private Context mContext;

    /**
     * Constructor.
     *
     * @param context  Context
     */
    public FindphoneAlert(final Context context) {
        mContext = context;
    }

    /**
     * Notify to user that terminal ring at the position user get at.
     *
     */
    public void startFindphone() {
        // The flag is set before startActivity, so it is already in place when the activity comes
        // up.
        FindphoneAlertActivity.setNeedShowDialog(true);
        Intent intent = new Intent(mContext, FindphoneAlertActivity.class);
        // Required when mContext is not an Activity, because an activity started from such a
        // context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

}
