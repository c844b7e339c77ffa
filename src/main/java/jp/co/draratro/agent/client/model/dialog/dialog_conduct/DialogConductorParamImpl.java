/*
 * Gathers the values the dialog conductor needs about the app, the device, the voice, the user
 * settings and the debug state, using models fetched once from the ModelProvider in the
 * constructor. Most getters read live model state on each call, so getClientAppInfo and
 * getClientServiceInfo build fresh info objects every time. getClientAppInfo also assembles a
 * dialog-setting map through createDialogSetting, which mixes user settings, OOBE state, a
 * resource flag and runtime permission checks. The helper and listener getters instead return
 * objects created once in the constructor, where the DialogModel serves as the speech recognition
 * listener and is also wrapped in InteractionListenerMainSync.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.api.dialog_type.DialogTypeDebugSetting;
import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.ClientManagerServicePreference;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.ClientManagerServiceUtil;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.PreferenceInitializer;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.common.util.PackageUtils;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe._default.api.a2.DefaultRecipeSettings;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockRecipeSettings;
import com.draratro.csx.sagent.recipe.common.api.CommonDialogSettingType;
import com.draratro.csx.sagent.recipe.common.api.DialogSettingBuilder;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.CommonDialogSettings;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationRecipeSettings;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationUserSettingData;
import com.draratro.csx.sagent.recipe.greeting.api.a2.GreetingRecipeSettings;
import com.draratro.csx.sagent.recipe.map.api.a2.MapRecipeSettings;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherRecipeSettings;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.DialogType;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionListener;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionListenerMainSync;
import jp.co.draratro.agent.client.model.dialog.reverse_invoking.ReverseInvokerHelperImpl;
import jp.co.draratro.agent.client.model.oobe.OobeModel;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.model.voice.VoicePropertyManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link DialogConductorParam}
 */
public final class DialogConductorParamImpl implements DialogConductorParam {

  /**
   * logger
   */
  private final Logger mLogger = LoggerFactory.getLogger(DialogConductorParamImpl.class);

  /**
   * {@link Context}
   */
  private Context mContext;

  /**
   * package name of this application
   */
  private String mPackageName;

  /**
   * {@link VoiceModel}
   */
  private VoiceModel mVoiceModel;

  /**
   * {@link UserSettingModel}
   */
  private UserSettingModel mUserSettingModel;

  /**
   * {@link OobeModel}
   */
  private OobeModel mOobeModel;

  /**
   * {@link DebugSettingModel}
   */
  private DebugSettingModel mDebugSettingModel;

  /**
   * {@link ReverseInvokerHelper}
   */
  private ReverseInvokerHelper mReverseInvokerHelper;

  /**
   * {@link InteractionListener}
   */
  private InteractionListener mInteractionListener;

  /**
   * {@link SpeechRecognitionListener}
   */
  private SpeechRecognitionListener mSpeechRecognitionListener;

  /**
   * {@link ClientManagerServicePreference}
   */
  private ClientManagerServicePreference mClientManagerServicePreference;

  /**
   * {@link DebugPreference}
   */
  private DebugPreference mDebugPreference;

  /**
   * {@link ComponentConfigId}
   */
  private ComponentConfigId mComponentConfigId;

  /**
   * {@link SAgentConfig}
   */
  private SAgentConfig mSAgentConfig;

  /**
   * {@link ModelProvider}
   */
  private ModelProvider mModelProvider;

  /**
   * {@link BtManager}
   */
  private BtManager mBtManager;

  /**
   * Construct method
   */
  public DialogConductorParamImpl(Context context, ComponentConfigId id,
                                  ModelProvider provider, BtManager btManager) {
    // Context, config id and provider must be non-null, and a null in any of them throws
    // NullPointerException here. The BtManager is not checked; it is stored and passed on as
    // given.
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(id);
    Preconditions.checkNotNull(provider);
    mContext = context;
    mComponentConfigId = id;
    mModelProvider = provider;
    mBtManager = btManager;
    // The config is loaded before the reverse invoker helper and the preference initializer, both
    // of which take it, and it is later reused by getServerAccessInfo.
    mSAgentConfig = SAgentConfigLoader.loadProperties(context);
    // The package name is read once and reused for version lookups, for ClientAppInfo and
    // ClientServiceInfo, and for scoping the preference factory.
    mPackageName = context.getPackageName();
    // Each model is fetched and cast once. Each cast assumes the provider returns the matching
    // class for its ModelType; otherwise a ClassCastException is thrown here.
    mVoiceModel = (VoiceModel) mModelProvider.getModel(ModelType.VOICE);
    mUserSettingModel = (UserSettingModel) mModelProvider.getModel(ModelType.USER_SETTING);
    mOobeModel = (OobeModel) mModelProvider.getModel(ModelType.OOBE);
    mDebugSettingModel = (DebugSettingModel) mModelProvider.getModel(ModelType.DEBUG_SETTING);
    // Built only after mSAgentConfig and mModelProvider are assigned, since it receives both along
    // with the context and BtManager.
    mReverseInvokerHelper = new ReverseInvokerHelperImpl(mContext, mSAgentConfig, mModelProvider, mBtManager);
    DialogModel dialogModel = (DialogModel) mModelProvider.getModel(ModelType.DIALOG);
    // The same DialogModel is used in two ways: it is wrapped here for interaction callbacks and,
    // on the next line, used directly as the speech recognition listener.
    mInteractionListener = new InteractionListenerMainSync(dialogModel);
    mSpeechRecognitionListener = dialogModel;
    // Preferences are scoped by this app's package name, so mPackageName must already be set at
    // this point.
    PreferenceFactory preferenceFactory = PreferenceFactory.createFactory(mContext, mPackageName);
    mClientManagerServicePreference = (ClientManagerServicePreference) preferenceFactory.getPreference(ClientManagerServicePreference.class);
    mDebugPreference = (DebugPreference) preferenceFactory.getPreference(DebugPreference.class);
    // Runs last because it needs both preference objects and the loaded config.
    PreferenceInitializer.initialize(mContext, mClientManagerServicePreference, mDebugPreference, mSAgentConfig);
  }

  /**
   * @return {@link jp.co.draratro.agent.client.model.voice.VoiceModel#getCurrentLocale()}
   */
  @Override
  public Locale getLocale() {
    // Uses the same source as the locale fields in getClientAppInfo, so both report the voice
    // model's current locale at the time of the call.
    return mVoiceModel.getCurrentLocale();
  }

  /**
   * @return {@link DebugSettingModel#getOutputLogLevel()}
   */
  @Override
  public int getLogLevel() {
    return mDebugSettingModel.getOutputLogLevel();
  }

  /**
   * @return client-lib's value for {@link ClientAppInfo}
   */
  @Override
  public ClientAppInfo getClientAppInfo() {
    // The current voice locale fills all three locale slots of the ClientAppInfo built below.
    Locale asrLocale = mVoiceModel.getCurrentLocale();
    String currentArchiveName = mVoiceModel.getCurrentArchiveName();
    // The active voice archive may name its own component config file, and VoicePropertyManager
    // looks that name up by archive name.
    String voiceName = VoicePropertyManager.getComponentConfigId(mContext, currentArchiveName);
    ComponentConfigId componentConfigId;
    // A null or empty name falls back to the id given to the constructor. Otherwise the id is
    // parsed from the file name by getComponentConfigIdFromFileName.
    if (StringUtils.isNotEmpty(voiceName)) {
      componentConfigId = getComponentConfigIdFromFileName(voiceName);
      mLogger.trace("getClientAppInfo() : use VoiceProperty. componentConfigId={}, currentArchiveName={}, compoConfFileName={}", componentConfigId, currentArchiveName, voiceName);
    } else {
      componentConfigId = mComponentConfigId;
      mLogger.trace("getClientAppInfo() : not use VoiceProperty. componentConfigId={}, currentArchiveName={}, compoConfFileName={}", componentConfigId, currentArchiveName, voiceName);
    }
    // The version code and version name are read from the package manager on every call. The
    // dialog-setting map is also rebuilt here, so changes to permissions and user settings appear
    // on the next call.
    return new ClientAppInfo(
        getVersionCode(mContext, mPackageName),
        PackageUtils.getVersionName(mContext, mPackageName),
        mPackageName,
        "serialId",
        asrLocale,
        asrLocale,
        asrLocale,
        mDebugSettingModel.getDeviceType(),
        null,
        true,
        true,
        createDialogSetting(),
        mUserSettingModel.getTemperatureUnit(),
        componentConfigId
    );
  }

  /**
   * @return client-lib's value for {@link ClientServiceInfo}
   */
  @Override
  public ClientServiceInfo getClientServiceInfo() {
    DialogTypeDebugSetting resultSetting = mDebugSettingModel.getDialogType();
    // AUTO is resolved to FULL_DISP before conversion, so DialogType.fromInt never receives AUTO's
    // value.
    if (resultSetting == DialogTypeDebugSetting.AUTO) {
      resultSetting = DialogTypeDebugSetting.FULL_DISP;
    }

    return new ClientServiceInfo(
        getVersionCode(mContext, mPackageName),
        PackageUtils.getVersionName(mContext, mPackageName),
        mPackageName,
        getUserId(),
        DialogType.fromInt(resultSetting.getValue()),
        mDebugSettingModel.getConfirmType(),
        mDebugSettingModel.getReadType());
  }

  /**
   * @return client-lib's value for {@link ServerAccessInfo}
   */
  @Override
  public ServerAccessInfo getServerAccessInfo() {
    // A new ServerAccessInfo is created on each call from the debug preference and the loaded
    // config, both of which are set up in the constructor.
    return new ServerAccessInfo(mDebugPreference, mSAgentConfig);
  }

  /**
   * @return {@link #mReverseInvokerHelper}
   */
  @Override
  public ReverseInvokerHelper getReverseInvokerHelper() {
    return mReverseInvokerHelper;
  }

  /**
   * @return {@link #mInteractionListener}
   */
  @Override
  public InteractionListener getInteractionListener() {
    return mInteractionListener;
  }

  /**
   * @return {@link #mSpeechRecognitionListener}
   */
  @Override
  public SpeechRecognitionListener getSpeechRecognitionListener() {
    return mSpeechRecognitionListener;
  }

  /**
   * @return {@link #mModelProvider}
   */
  @Override
  public ModelProvider getModelProvider() {
    return mModelProvider;
  }

  /**
   * @return {@link #mBtManager}
   */
  @Override
  public BtManager getBtManager() {
    return mBtManager;
  }

  /**
   * @return isSpeechRecognitionStartingVoiceEnabled状態
   */
  @Override
  public boolean isSpeechRecognitionStartingVoiceEnabled() {
    return mUserSettingModel.isSpeechRecognitionStartingVoiceEnabled();
  }

  /**
   * Builds the string map of recipe and common dialog settings that goes into ClientAppInfo. Each
   * call reads the current user settings, the OOBE model, a boolean resource and eight runtime
   * permissions, then has DialogSettingBuilder produce the map.
   */
  private Map<String, String> createDialogSetting() {

    // recipe constants
    final String RECIPE_PRIVACY_DENY_ALL = "RECIPE_PRIVACY_DENY_ALL";
    final String RECIPE_PRIVACY_ALLOW_ALL = "RECIPE_PRIVACY_ALLOW_ALL";
    final String OOBE_GREETING_ON = "OOBE_GREETING_ON";
    final String OOBE_GREETING_OFF = "OOBE_GREETING_OFF";

    // Privacy on maps to denying all and privacy off maps to allowing all. The same value is
    // applied to both the COMMUNICATION and SCHEDULE recipes.
    String privacy = mUserSettingModel.isPrivacy() ? RECIPE_PRIVACY_DENY_ALL : RECIPE_PRIVACY_ALLOW_ALL;
    String naviTransitMode = mUserSettingModel.getNaviTransitMode();
    // An empty string is sent when no temperature type is set, which avoids calling name() on
    // null.
    String weatherUnitType = "";
    if (mUserSettingModel.getWeatherTemperatureType() != null) {
      weatherUnitType = mUserSettingModel.getWeatherTemperatureType().name();
    }
    // The greeting flag comes from pollOobe each time the map is built, so it is read on every
    // getClientAppInfo call.
    boolean oobeGreeting = mOobeModel.pollOobe();
    String engineGreeting = oobeGreeting ? OOBE_GREETING_ON : OOBE_GREETING_OFF;

    // Comes from app resources rather than from user settings.
    boolean isAccessoryBatteryEnabled = mContext.getResources().getBoolean(R.bool.accessory_battery_enabled);
    boolean naviTransitModeEveryTime = mUserSettingModel.getNaviTransitModeEveryTime();


    // Boolean settings are sent as paired strings, either ON/OFF or ENABLE/DISABLE, and numeric
    // ones as decimal strings through String.valueOf or Integer.toString. The permission entries
    // are added afterwards on this same builder.
    DialogSettingBuilder builder = new DialogSettingBuilder()
        .setRecipePrivacy(RecipeComponentConfigItemId.COMMUNICATION, privacy)
        .setRecipePrivacy(RecipeComponentConfigItemId.SCHEDULE, privacy)
        .setRecipeDialogSetting(GreetingRecipeSettings.OOBE_GREETING_PARAM, engineGreeting)
        .setRecipeDialogSetting(MapRecipeSettings.MAP_TRANSIT_MODE, naviTransitMode)
        .setRecipeDialogSetting(CommunicationRecipeSettings.READ_REPLY_SEND_PARAM, getCommunicationReadReplySendParamString())
        .setRecipeDialogSetting(ClockRecipeSettings.CLOCK_SMART_ALARM_24HOURS_CHECK, "SMART_ALARM_24HOURS_CHECK")
        .setRecipeDialogSetting(MapRecipeSettings.MAP_USE_MAP_APP, String.valueOf(mUserSettingModel.getMapApp()))
        .setRecipeDialogSetting(MapRecipeSettings.MAP_NAVI_TRANSIT_MODE_EVERY_TIME, naviTransitModeEveryTime ? "MAP_NAVI_TRANSIT_MODE_EVERY_TIME_ON" : "MAP_NAVI_TRANSIT_MODE_EVERY_TIME_OFF")
        .setRecipeDialogSetting(WeatherRecipeSettings.WEATHER_TEMPERATURE_TYPE_PARAM, weatherUnitType)
        .setRecipeDialogSetting(WeatherRecipeSettings.WEATHER_LOCATION_ID_PARAM, mUserSettingModel.getWeatherLocationId())
        .setRecipeDialogSetting(WeatherRecipeSettings.WEATHER_LOCATION_NAME_PARAM, mUserSettingModel.getWeatherLocationName())
        .setCommonDialogSetting(CommonDialogSettings.MESSAGE_KEY_ENABLED, "SETTING_ENABLE")
        .setCommonDialogSetting(CommonDialogSettings.ACCESSORY_BATTERY_ENABELED, (isAccessoryBatteryEnabled) ? "SETTING_ENABLE" : "SETTING_DISABLE")
        .setCommonDialogSetting(CommonDialogSettings.RESPONSE_COMPLEXITY_ENABLED, "SETTING_ENABLE")
        .setRecipeDialogSetting(DefaultRecipeSettings.DEFAULT_ANSWER_VOICE_SETTING_PARAM, Integer.toString(mDebugSettingModel.getResponseUnsupportedPattern()))
        .setCommonDialogSetting(CommonDialogSettings.PHONE_OWNER_NAME, mUserSettingModel.getPhoneOwnerName());

    // Permission
    // CALL_PHONE
    setCommonDialogSettingForPermission(builder, Manifest.permission.CALL_PHONE, CommonDialogSettings.COMMON_PERMISSION_CALL_PHONE);
    // READ_PHONE_STATE
    setCommonDialogSettingForPermission(builder, Manifest.permission.READ_PHONE_STATE, CommonDialogSettings.COMMON_PERMISSION_READ_PHONE_STATE);
    // READ_CALL_LOG
    setCommonDialogSettingForPermission(builder, Manifest.permission.READ_CALL_LOG, CommonDialogSettings.COMMON_PERMISSION_READ_CALL_LOG);
    // READ_CONTACTS
    setCommonDialogSettingForPermission(builder, Manifest.permission.READ_CONTACTS, CommonDialogSettings.COMMON_PERMISSION_READ_CONTACTS);
    // SEND_SMS
    setCommonDialogSettingForPermission(builder, Manifest.permission.SEND_SMS, CommonDialogSettings.COMMON_PERMISSION_SEND_SMS);
    // READ_SMS
    setCommonDialogSettingForPermission(builder, Manifest.permission.READ_SMS, CommonDialogSettings.COMMON_PERMISSION_READ_SMS);
    // READ_CALENDAR
    setCommonDialogSettingForPermission(builder, Manifest.permission.READ_CALENDAR, CommonDialogSettings.COMMON_PERMISSION_READ_CALENDAR);
    // READ_EXTERNAL_STORAGE
    setCommonDialogSettingForPermission(builder, Manifest.permission.READ_EXTERNAL_STORAGE, CommonDialogSettings.COMMON_PERMISSION_READ_EXTERNAL_STORAGE);

    // All settings, including the permission entries added above, must be on the builder before
    // build() is called.
    return builder.build();
  }

  /**
   * setCommonDialogSettingForPermission
   *
   * @param builder        DialogSettingBuilder
   * @param permission     confirm permission
   * @param dialogSettings setting type to record
   */
  private void setCommonDialogSettingForPermission(DialogSettingBuilder builder, String permission, CommonDialogSettingType dialogSettings) {
    // A granted result maps to FUNCTION_ENABLE. Any other result, including PermissionChecker's
    // app-op denial, maps to FUNCTION_DISABLE, so each checked permission always gets a value.
    if (PermissionChecker.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
      builder.setCommonDialogSetting(dialogSettings, "FUNCTION_ENABLE");
      mLogger.debug("setCommonDialogSettingForPermission() {}: GRANTED", permission);
    } else {
      builder.setCommonDialogSetting(dialogSettings, "FUNCTION_DISABLE");
      mLogger.debug("setCommonDialogSettingForPermission() {}: DENIED", permission);
    }
  }

  /**
   * {@link CommunicationUserSettingData}の生成
   * @return parameter string of {@link CommunicationUserSettingData}
   */
  private String getCommunicationReadReplySendParamString() {
    // Copies nine communication-related user settings into one data object and returns its
    // parameter string, which is sent as the READ_REPLY_SEND_PARAM setting.
    CommunicationUserSettingData data = new CommunicationUserSettingData();
    data.setIsCommConfirmRead(mUserSettingModel.isCommConfirmRead());
    data.setIsCommConfirmReply(mUserSettingModel.isCommConfirmReply());
    data.setIsCommConfirmSend(mUserSettingModel.isCommConfirmSend());
    data.setIsCommReadoutSent(mUserSettingModel.isCommReadoutSent());
    data.setIsGenerateAutoReply(mUserSettingModel.isGenerateAutoReply());
    data.setIsEnableNotifySound(mUserSettingModel.isEnableNotifySound());
    data.setCommConfirmReplySuppressSystemUtterance(mUserSettingModel.isCommConfirmReplySuppressSystemUtterance());
    data.setCanReplyPeriod(mUserSettingModel.getCanReplyPeriod());
    data.setReplySkipConfirmPeriod(mUserSettingModel.getReplySkipConfirmPeriod());
    return data.getParameterString();
  }

  /**
   * @return {@link String} user id
   */
  private String getUserId() {
    // The developer flag is passed along with the stored value to ClientManagerServiceUtil, which
    // produces the id that is returned.
    boolean isDeveloper = ClientManagerServiceUtil.checkDeveloper();
    // Reads the id stored under this preference key, and it is handed to the util call below
    // exactly as read.
    String userId = mClientManagerServicePreference.getStringValue("user_id_string_key");
    userId = ClientManagerServiceUtil.getUserId(isDeveloper, userId);
    userId = ClientManagerServiceUtil.getUserId(isDeveloper, userId);
    return userId;
  }

  /**
   * @return {@link PackageInfo#versionCode}
   */
  private int getVersionCode(Context context, String packageName) {
    // The package name must be non-null and non-empty, or IllegalArgumentException is thrown.
    Preconditions.checkNotNull(context);
    Preconditions.checkArgument(StringUtil.isNotEmpty(packageName));
    PackageManager m = context.getPackageManager();
    // Stays 0 when the package cannot be found, because NameNotFoundException is swallowed below.
    int versionNumber = 0;
    try {
      PackageInfo mPackageInfo = m.getPackageInfo(packageName, 0);
      versionNumber = mPackageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    return versionNumber;
  }

  /**
   * @param fileName component config file name
   * @return ComponentConfigId
   */
  private ComponentConfigId getComponentConfigIdFromFileName(String fileName) {
    // The name is split on hyphens and the second piece becomes the id name. For example,
    // "voice-abc-x" splits into three pieces and "abc" is passed to fromName. A name with no
    // hyphen is passed whole, and a null name throws NullPointerException.
    String splitFileName[] = Preconditions.checkNotNull(fileName).split("-");
    ComponentConfigId id;
    if (splitFileName.length > 1) {
      id = ComponentConfigId.fromName(splitFileName[1]);
    } else {
      id = ComponentConfigId.fromName(fileName);
    }
    return id;
  }

}
