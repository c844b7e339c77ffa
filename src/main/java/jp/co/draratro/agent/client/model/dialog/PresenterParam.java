/*
 * Bundles the Android context and the managers a presenter item needs, so item classes can be
 * built through a single-argument constructor. Most getters return the stored reference, while
 * getModel and getMessageManager delegate to the ModelProvider and AppWidgetProvider on each call.
 */
package jp.co.draratro.agent.client.model.dialog;

import android.content.Context;

import com.draratro.csx.sagent.client.service.lib.sound.SoundPlayManager;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExManager;

import jp.co.draratro.agent.client.apps.AppWidgetProvider;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.message.SAgentMessageManager;

/**
 * {@link jp.co.draratro.agent.client.model.common.PresenterItem} の生成に必要なパラメータ.
 */
public class PresenterParam {

    /**
     * All fields are set once in the constructor and have no setters; nothing is null-checked, so
     * a null argument only shows up when the matching getter is used.
     */
    private Context mContext;
    private SoundPlayManager mSoundPlayManager;
    private AppWidgetProvider mAppWidgetProvider;
    private ModelProvider mModelProvider;
    private BtManager mBtManager;
    private TextToSpeechExManager mTextToSpeechExManager;

    /**
     * コンストラクタ.
     *
     * @param context {@link Context}.
     * @param soundPlayManager {@link SoundPlayManager} インスタンス.
     * @param appWidgetProvider {@link AppWidgetProvider}.
     * @param modelProvider {@link ModelProvider}.
     * @param btManager {@link BtManager}.
     * @param textToSpeechExManager {@link TextToSpeechExManager}.
     */
    public PresenterParam(final Context context,
                          final SoundPlayManager soundPlayManager,
                          final AppWidgetProvider appWidgetProvider,
                          final ModelProvider modelProvider,
                          final BtManager btManager,
                          final TextToSpeechExManager textToSpeechExManager) {
        mContext = context;
        mSoundPlayManager = soundPlayManager;
        mAppWidgetProvider = appWidgetProvider;
        mModelProvider = modelProvider;
        mBtManager = btManager;
        mTextToSpeechExManager = textToSpeechExManager;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * T is inferred from the caller's assignment target and the value comes straight from
     * ModelProvider.getModel, so the caller must pick a T that matches the model held for
     * modelType.
     */
    public <T extends BaseModel> T getModel(ModelType modelType) {
        return mModelProvider.getModel(modelType);
    }

    /**
     * Not cached: each call asks the AppWidgetProvider, so the result is whatever that provider
     * returns at call time.
     */
    public SAgentMessageManager getMessageManager() {
        return mAppWidgetProvider.getMessageManager();
    }

    public SoundPlayManager getSoundPlayManager() {
        return mSoundPlayManager;
    }

    public BtManager getBtManager() {
        return mBtManager;
    }

    public TextToSpeechExManager getTextToSpeechExManager() {
        return mTextToSpeechExManager;
    }
}
