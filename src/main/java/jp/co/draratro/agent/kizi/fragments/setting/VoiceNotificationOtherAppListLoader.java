/*
 * Loads the rows for the other-app selection screen off the main thread. The fragment creates it
 * with its activity and the user settings model and then calls forceLoad. loadInBackground builds
 * a VoiceNotificationUtil from those two objects and returns its getOtherAppList result, which
 * arrives in the fragment's onLoadFinished.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.List;

import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.utils.VoiceNotificationUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceNotificationOtherAppListLoader extends AsyncTaskLoader<List<VoiceNotificationSectionRowData>> {
    private final Logger mLogger = LoggerFactory.getLogger(VoiceNotificationOtherAppListLoader.class);
    private final Context mContext;
    private final UserSettingModel mUserSettingModel;

    public VoiceNotificationOtherAppListLoader(Context context, UserSettingModel userSettingModel) {
        super(context);
        this.mContext = context;
        this.mUserSettingModel = userSettingModel;
    }

    @Override
    public List<VoiceNotificationSectionRowData> loadInBackground() {
        mLogger.debug("loadInBackground is called.");

        // A new util is built on each load, so every restart reads the settings model afresh.
        final VoiceNotificationUtil voiceNotificationUtil = new VoiceNotificationUtil(mContext, mUserSettingModel);
        return voiceNotificationUtil.getOtherAppList();
    }

}
