/*
 * Loads the grouped app rows off the main thread. Each load builds a new VoiceNotificationUtil
 * from the stored context and user setting model and returns its list of row lists, which has the
 * same nested shape that VoiceNotificationAdapter takes as row data.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.List;

import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.utils.VoiceNotificationUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceNotificationAppListLoader extends AsyncTaskLoader<List<List<VoiceNotificationSectionRowData>>> {

    private final Context mContext;
    private final UserSettingModel mUserSettingModel;

    private final Logger mLogger = LoggerFactory.getLogger(VoiceNotificationAppListLoader.class);

    public VoiceNotificationAppListLoader(Context context, UserSettingModel userSettingModel){
        super(context);
        mContext = context;
        mUserSettingModel = userSettingModel;
    }

    /**
     * AsyncTaskLoader runs this on a worker thread and delivers the returned lists to the loader
     * callbacks.
     */
    @Override
    public List<List<VoiceNotificationSectionRowData>> loadInBackground() {
        mLogger.debug("loadInBackground is called.");
        VoiceNotificationUtil util =  new VoiceNotificationUtil(mContext, mUserSettingModel);
        return util.getVoiceNotificationAppList();
    }
}
