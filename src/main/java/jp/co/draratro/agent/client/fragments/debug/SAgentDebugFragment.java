/*
 * Debug settings screen that binds its widgets and listeners in onViewCreated, fills them from the
 * debug and user setting models in onResume, and writes the speech-recognition partial-result
 * timeouts back in onStop. Most listeners pass each change at once to the debug controller, the
 * setting controller or SharedPreferences; several widgets are only disabled and get no listener.
 * The controllers and the voice model are fetched in onResume, and the fragment lifecycle runs
 * onResume before user input reaches the listeners that use them. The timeouts are one per-locale
 * object, serialized to a string under a single preferences key: getPartialResultsTimeoutSettings
 * reads it and onStop rewrites it. A user-utterance test reads sentences from a text file and
 * feeds them to the dialog controller on a background thread.
 */
package jp.co.draratro.agent.client.fragments.debug;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.api.dialog_param.DialogParam;
import com.draratro.csx.sagent.client.api.dialog_type.DialogTypeDebugSetting;
import com.draratro.csx.sagent.client.data_install.data_install_executor.downloader.DataInstallDownloader;
import com.draratro.csx.sagent.common.util.PackageUtils;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.recipe.common.contact.CachedContactItem;
import com.draratro.csx.sagent.speech_recognizer_ex.google.PartialResultsTimeoutSetting;
import com.draratro.csx.sagent.speech_recognizer_ex.google.PartialResultsTimeoutSettings;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.DebugInternalDataActivity;
import jp.co.draratro.agent.client.activities.DebugSettingActivity;
import jp.co.draratro.agent.client.audio.bt.BtHeadsetAudioControlTypePreferenceSetting;
import jp.co.draratro.agent.client.audio.bt.BtHeadsetAudioControllerFactory;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.controller.ClientDebugController;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.fragments.BaseFragment;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SAgent接続設定画面のUI機能を実装
 */
public class SAgentDebugFragment extends BaseFragment {
    /**
     * DeviceType中でdebug設定UIに表示するもの
     */
    private static final String[] DEVICE_TYPES = {
            "AUTO",
            "A3",
            "AIZU",
            "CROFT",
            "DIRECT_PLUS1",
            "DEVELOPMENT",
    };

    /**
     * DialogType中でdebug設定UIに表示するもの
     */
    private static final DialogTypeDebugSetting[] DIALOG_TYPES = {
            DialogTypeDebugSetting.AUTO,
            DialogTypeDebugSetting.FULL_DISP,
            DialogTypeDebugSetting.TINY_DISP,
            DialogTypeDebugSetting.NO_DISP,
            DialogTypeDebugSetting.NO_DISP_A3,
            DialogTypeDebugSetting.TINY_DISP_AIZU
    };

    /**
     * ロガー
     */
    private final Logger mLogger = LoggerFactory.getLogger(SAgentDebugFragment.class);

    /**
     * surfaceにぶら下がるActivity
     */
    private DebugSettingActivity mActivity;

    /**
     * コントローラー
     */
    private ClientDebugController mController;

    /**
     * 設定Controller
     */
    private ClientSettingController mSettingController;

    /**
     * Shows the package version name, which is set once in onViewCreated.
     */
    private TextView mVersionName;

    private CheckBox mTimelineDispCheckBox;

    /**
     * Mirrors the chosen core server URL; the spinner listener and updateView fill it, and the
     * update button reads it.
     */
    private EditText mServerUrlEditText;

    /**
     * Its items come from the SAgentServerSettingItems string array; the update button and
     * updateView both overwrite the last item with a custom URL.
     */
    private Spinner mServerSettingSpinner;

    private Button mUpdateServerUrlButton;

    /**
     * Each text change is passed to the controller unparsed as the core server port.
     */
    private EditText mServerPortEdtText;

    /**
     * Shows and accepts the download chunk length in KB, while DataInstallDownloader stores it in
     * bytes.
     */
    private EditText mEditDataInstallDownloadChunkLength;

    private CheckBox mDebugWidgetDispCheckBox;

    private CheckBox mCheckBoxSpeechRecognitionBargeIn;

    /**
     * These three fields hold the partial-result timeouts for the complex, normal and simple
     * response complexities of the current locale; only onStop reads them back.
     */
    private EditText mEditSpeechRecognitionPartialResultsTimeoutComplex;

    private EditText mEditSpeechRecognitionPartialResultsTimeoutNormal;

    private EditText mEditSpeechRecognitionPartialResultsTimeoutSimple;

    private CheckBox mCheckBoxIsPhoneMicSpeakerSelected;

    private Spinner mDeviceTypeSpinner;

    /**
     * Kept as a field so updateView can look up the position of the model's device type with
     * getPosition.
     */
    private SimpleSpinnerAdapter mDeviceTypeAdapter;

    private Spinner mDialogTypeSpinner;

    /**
     * Kept as a field so updateView can find the position of the model's dialog type.
     */
    private DialogSettingSpinnerAdapter mDialogTypeAdapter;

    private RadioGroup mConfirmTypeRadioGroup;

    private RadioGroup mReadTypeRadioGroup;

    /**
     * Maps two radio buttons to output log levels 0 and 2; updateView maps the same two values
     * back.
     */
    private RadioGroup mOutputLogLevelRadioGroup;

    /**
     * Maps four radio buttons to recognizer types 0, 1, 2 and 5; the switch in updateView uses the
     * same numbers.
     */
    private RadioGroup mSpeechRecognizerRadioGroup;

    private CheckBox mSpeechRecognizerUseDevelopmentServerCheckBox;

    private CheckBox mUploadServerEnableCheckBox;

    private CheckBox mHeadsetEnableCheckBox;

    private CheckBox mUxDebugCheckbox;

    private CheckBox mRecognitionVoiceRecordingSw;

    private EditText mRecognitionVoiceRecordingPath;

    private CheckBox mStartingSoundVoiceCheckBox;

    private EditText mSoundPlayerWaitingDelay;

    private EditText mSoundPlayerWaitingInterval;

    private CheckBox mTimerAvailableCheckBox;

    private CheckBox mPhoneAvailableCheckBox;

    /**
     * Chooses one of three config URL strings sent to the controller; updateView matches against
     * the same strings.
     */
    private RadioGroup mTtsDataInstallRadioGroup;

    private Spinner mServiceStatusSpinner;

    private Spinner mAccuWeatherSpinner;

    private CheckBox mAutoStartAfterCancelCheckBox;

    private RadioGroup mAlarmEventWeatherRadioGroup;

    private Button mDeleteInternalDataButton;

    private Button mDisplayInternalDataButton;

    private TextView mBgmVolumeValue;

    private SeekBar mBgmVolume;

    private Button mDeleteDialogHistoryButton;

    private RadioGroup mResponseUnsupportedGroup;

    private RadioGroup mResponseNoVoiceDetectedGroup;

    /**
     * Bound to the setting controller and the user setting model, while most other controls here
     * use the debug controller.
     */
    private RadioGroup mCommConfirmReplyRadioGroup;

    private Spinner mLanguageSettingSpinner;

    private Spinner mHeadsetAudioControlTypePreferenceSettingSpinner;

    /**
     * Supplies the items used both to save the chosen headset audio control type and to find its
     * position in updateView.
     */
    private BtHeadsetAudioControlTypePreferenceSettingSpinnerAdapter mHeadsetAudioControlTypeSettingSpinnerAdapter;

    private EditText mUserUtteranceTestFilePathEditText;

    private Button mUserUtteranceTestRunButton;

    /**
     * Gives the current locale under which the partial-result timeouts are read and saved; it is
     * set in onResume and needed by updateView and onStop.
     */
    private VoiceModel mVoiceModel;

    /**
     * Keeps the host as a DebugSettingActivity. Class.cast throws ClassCastException if the
     * fragment is attached to any other activity, and every later controller and model lookup goes
     * through this reference.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mLogger.debug("onAttach");

        mActivity = DebugSettingActivity.class.cast(activity);
    }

    /**
     * Fetches the controllers and models each time the fragment resumes and then fills the
     * widgets. This runs after onViewCreated, so every widget field is already bound.
     */
    @Override
    public void onResume() {
        super.onResume();

        // コントローラー、モデルの取得
        mController = ClientDebugController.class.cast(
                mActivity.getController(SAgentControllerFactory.ControllerType.DEBUG));
        // Used only by the comm-confirm reply radio group.
        mSettingController = ClientSettingController.class.cast(
                mActivity.getController(SAgentControllerFactory.ControllerType.SETTING));
        // Fetched before updateView because the timeout reads there depend on its current locale.
        mVoiceModel = VoiceModel.class.cast(mActivity.getModel(ModelType.VOICE));
        final DebugSettingModel debugSettingModel = DebugSettingModel.class.cast(
                mActivity.getModel(ModelType.DEBUG_SETTING));
        // Guava's checkNotNull throws NullPointerException if the activity has no debug setting
        // model, before any widget is touched.
        Preconditions.checkNotNull(debugSettingModel);

        // View更新
        updateView(debugSettingModel);
        final UserSettingModel userSettingModel = UserSettingModel.class.cast(
                mActivity.getModel(ModelType.USER_SETTING));
        Preconditions.checkNotNull(userSettingModel);
        // Filled after the debug settings; it sets only the comm-confirm reply group.
        updateView(userSettingModel);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Saves the three timeout fields for the current locale whenever the fragment stops, which
     * also happens when UtteranceLogFragment replaces it.
     */
    @Override
    public void onStop() {
        super.onStop();
        long partialResultsTimeoutComplex = 2000L;
        long partialResultsTimeoutNormal = 2000L;
        long partialResultsTimeoutSimple = 2000L;
        // Each field is parsed on its own, so only a field that fails to parse keeps 2000. For
        // example, "1500", "abc", "800" saves 1500, 2000, 800.
        try {
            partialResultsTimeoutComplex =
                    Long.parseLong(mEditSpeechRecognitionPartialResultsTimeoutComplex.getText().toString());
        } catch (final NumberFormatException e) {
            // don't care
        }
        try {
            partialResultsTimeoutNormal =
                    Long.parseLong(mEditSpeechRecognitionPartialResultsTimeoutNormal.getText().toString());
        } catch (final NumberFormatException e) {
            // don't care
        }
        try {
            partialResultsTimeoutSimple =
                    Long.parseLong(mEditSpeechRecognitionPartialResultsTimeoutSimple.getText().toString());
        } catch (final NumberFormatException e) {
            // don't care
        }

        // Uses the same preferences file name and key as getPartialResultsTimeoutSettings; both
        // must stay in step for updateView to show what was saved here.
        final SharedPreferences preferences = getActivity().getSharedPreferences(
                "speech_recognizer_ex", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();

        final Locale locale = mVoiceModel.getCurrentLocale();
        // Read-modify-write: the whole multi-locale object is loaded, only the current locale's
        // entry is replaced, and the whole object is stored again, so entries saved under other
        // locales are kept.
        final PartialResultsTimeoutSettings settings = getPartialResultsTimeoutSettings();
        settings.setPartialResultsTimeoutSetting(
                locale,
                new PartialResultsTimeoutSetting(
                        partialResultsTimeoutComplex, partialResultsTimeoutNormal, partialResultsTimeoutSimple));

        // Stored as one serialized string, using the same spec that deserialize reads back.
        editor.putString("partial_results_timeout_settings",
                serializeToString(settings));
        // apply writes asynchronously, so onStop does not wait on disk.
        editor.apply();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        mLogger.debug("onCreateView");
        // attachToRoot is false; the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.sagent_debug, container, false);
    }

    /**
     * Binds every widget and installs its listener once per view. Values are filled later by
     * updateView in onResume, and programmatic changes made there, such as RadioGroup.check or
     * setText, also reach these listeners.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        mLogger.debug("onViewCreated");

        // Debugウィジェット
        mVersionName = TextView.class.cast(view.findViewById(R.id.textViewVersionName));
        // The version name is read from this app's own package.
        mVersionName.setText(PackageUtils.getVersionName(mActivity, mActivity.getPackageName()));
        mDebugWidgetDispCheckBox = CheckBox.class.cast(view.findViewById(R.id.checkBox_debug_widget_disp));
        // Toggles the debug widget through the controller on each change of the check state,
        // including the change made by updateView.
        mDebugWidgetDispCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                mController.setVisibleDebugWidget(isChecked);
            }
        });
        mTimelineDispCheckBox = CheckBox.class.cast(view.findViewById(R.id.timelineVisible));
        // Disabled with no listener, so the timeline option cannot be changed from this screen.
        mTimelineDispCheckBox.setEnabled(false);

        // server settings
        mServerUrlEditText = EditText.class.cast(view.findViewById(R.id.coreServerAddressEditText));
        mServerSettingSpinner = Spinner.class.cast(view.findViewById(R.id.serverSettingSpinner));
        // serverSettingArray is final so the update button's click handler below can capture it
        // and overwrite its last item.
        final String[] serverSettingArray = getResources().getStringArray(R.array.SAgentServerSettingItems);
        final SimpleSpinnerAdapter mSpinnerAdapter = new SimpleSpinnerAdapter(mActivity, serverSettingArray);
        mServerSettingSpinner.setAdapter(mSpinnerAdapter);
        // Any selection, whether by the user or by setSelection, copies the URL into the edit
        // field and sends it to the controller as the core server URL.
        mServerSettingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int pos,
                                       final long l) {
                final Spinner spinner = Spinner.class.cast(adapterView);
                final String url = String.class.cast(spinner.getSelectedItem());
                mServerUrlEditText.setText(url);
                mController.setCoreServerUrl(url);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {
                return;
            }
        });

        mUpdateServerUrlButton = Button.class.cast(view.findViewById(R.id.updateServerAddressButton));
        // Puts a typed URL into the last spinner slot and selects it; an empty field is ignored.
        mUpdateServerUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String newUrl = mServerUrlEditText.getText().toString();
                if (StringUtil.isEmpty(newUrl)) {
                    return;
                }
                // The last item serves as the custom slot. For example, with four items, index 3
                // is overwritten and selected.
                final int customItemIndexInSpinner = serverSettingArray.length - 1;
                serverSettingArray[customItemIndexInSpinner] = newUrl;
                // A new adapter is set so the spinner shows the edited array.
                mServerSettingSpinner.setAdapter(
                        new SimpleSpinnerAdapter(mActivity, serverSettingArray));
                // Selecting the slot lets the item-selected listener above copy the URL back and
                // pass it to the controller.
                mServerSettingSpinner.setSelection(customItemIndexInSpinner);
            }
        });

        mServerPortEdtText = EditText.class.cast(view.findViewById(R.id.coreServerPortEditText));
        // Passes the raw port text on every edit, including an empty string while the field is
        // cleared, and also when updateView sets the text.
        mServerPortEdtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                mController.setCoreServerPort(mServerPortEdtText.getText().toString());
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
            }
        });

        mEditDataInstallDownloadChunkLength =
                EditText.class.cast(view.findViewById(R.id.edit_data_install_download_chunk_length));
        mEditDataInstallDownloadChunkLength.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String inputValueStr = s.toString();
                try {
                    // Empty or non-numeric text throws NumberFormatException and leaves the stored
                    // chunk length unchanged. For example, typing 64 stores 64 × 1024 = 65536
                    // bytes.
                    final long inputValue = Long.parseLong(inputValueStr);
                    // KB→Byte
                    final long targetValue = inputValue * 1024L;
                    DataInstallDownloader.setDownloadChunkLength(getActivity(), targetValue);
                } catch (final NumberFormatException e) {
                    // don't care
                }
            }
        });

        mCheckBoxSpeechRecognitionBargeIn =
                CheckBox.class.cast(view.findViewById(R.id.check_speech_recognition_barge_in));
        // Saved directly to the SharedPreferences file speech_recognition_runner under barge_in;
        // updateView reads the same key with false as its default.
        mCheckBoxSpeechRecognitionBargeIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                final SharedPreferences preferences = getActivity().getSharedPreferences(
                        "speech_recognition_runner", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("barge_in", isChecked);
                editor.apply();
            }
        });

        // The hint is built from -1 and the range 0 to 9999 joined by Japanese connectives, and
        // all three timeout fields show it. onStop still stores any value Long.parseLong accepts.
        final String hintText = String.format(Locale.JAPAN, "%d または %d～%d",
                -1L,
                0L,
                9999L);

        mEditSpeechRecognitionPartialResultsTimeoutComplex =
                EditText.class.cast(view.findViewById(R.id.edit_speech_recognition_partial_result_timeout_complex));
        mEditSpeechRecognitionPartialResultsTimeoutComplex.setHint(hintText);

        mEditSpeechRecognitionPartialResultsTimeoutNormal =
                EditText.class.cast(view.findViewById(R.id.edit_speech_recognition_partial_result_timeout_normal));
        mEditSpeechRecognitionPartialResultsTimeoutNormal.setHint(hintText);

        mEditSpeechRecognitionPartialResultsTimeoutSimple =
                EditText.class.cast(view.findViewById(R.id.edit_speech_recognition_partial_result_timeout_simple));
        mEditSpeechRecognitionPartialResultsTimeoutSimple.setHint(hintText);

        mCheckBoxIsPhoneMicSpeakerSelected =
                CheckBox.class.cast(view.findViewById(R.id.check_is_phone_mic_speaker_selected));
        // Stores the phone mic/speaker choice through BtManager on every change; updateView reads
        // it back from the same BtManager setting.
        mCheckBoxIsPhoneMicSpeakerSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                BtManager.setIsPhoneMicSpeakerSelectedPreferenceSetting(mActivity, isChecked);
            }
        });

        // DeviceType
        mDeviceTypeSpinner = Spinner.class.cast(view.findViewById(R.id.spinner_device_type));
        // The adapter wraps DEVICE_TYPES, so the spinner order follows that array.
        mDeviceTypeAdapter = new SimpleSpinnerAdapter(mActivity, DEVICE_TYPES);
        mDeviceTypeSpinner.setAdapter(mDeviceTypeAdapter);
        mDeviceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view,
                                       final int pos, final long id) {
                final Spinner spinner = Spinner.class.cast(adapterView);
                // The chosen DEVICE_TYPES string is passed unchanged, so the controller receives
                // names such as AUTO.
                final String deviceType = spinner.getSelectedItem().toString();
                mController.setDeviceType(deviceType);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                return;
            }
        });

        // DialogType
        mDialogTypeSpinner = Spinner.class.cast(view.findViewById(R.id.spinner_dialog_type_debug_setting));
        // The adapter wraps DIALOG_TYPES, so the spinner order follows that array.
        mDialogTypeAdapter = new DialogSettingSpinnerAdapter(mActivity, DIALOG_TYPES);
        mDialogTypeSpinner.setAdapter(mDialogTypeAdapter);
        mDialogTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view,
                                       final int pos, final long id) {
                final Spinner spinner = Spinner.class.cast(adapterView);
                // The items are DialogTypeDebugSetting values, so the selected item is cast back
                // to that enum and sent unchanged.
                final DialogTypeDebugSetting dialogType = DialogTypeDebugSetting.class.cast(
                        spinner.getSelectedItem());
                mController.setDialogType(dialogType);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                return;
            }
        });

        // ConfirmType
        mConfirmTypeRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.radiogroup_confirm_type));
        mConfirmTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                // Only the two known radio ids are handled; any other id, such as -1 after
                // clearCheck, sends nothing.
                if (checkedId == R.id.radio_confirm_type_normal) {
                    mController.setConfirmType(ConfirmType.NORMAL);
                } else if (checkedId == R.id.radio_confirm_type_simple) {
                    mController.setConfirmType(ConfirmType.SIMPLE);
                }
            }
        });

        mLanguageSettingSpinner = Spinner.class.cast(view.findViewById(R.id.spinner_language_setting));
        // The language spinner is disabled and gets no adapter or listener here.
        mLanguageSettingSpinner.setEnabled(false);

        // ReadType
        mReadTypeRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.radiogroup_read_type));
        mReadTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                if (checkedId == R.id.radio_read_type_on) {
                    mController.setReadType(ReadType.READ_ON);
                } else if (checkedId == R.id.radio_read_type_off) {
                    mController.setReadType(ReadType.READ_OFF);
                }
            }
        });

        // LogLevel
        mOutputLogLevelRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.radiogroup_log_level));
        mOutputLogLevelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                // The log level is sent as 0 or 2; updateView checks the matching button only for
                // these two values.
                if (checkedId == R.id.radioBtnLogNone) {
                    mController.setOutputLogLevel(0);
                } else if (checkedId == R.id.radioBtnLogTrace) {
                    mController.setOutputLogLevel(2);
                }
            }
        });
        mSpeechRecognizerRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.speechRecognizerGroup));
        mSpeechRecognizerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                // The ids map to recognizer types 0, 1, 2 and 5, so changing one mapping means
                // changing the switch in updateView too.
                if (checkedId == R.id.defaultRadio) {
                    mController.setSpeechRecognizerType(0);
                } else if (checkedId == R.id.googleRadio) {
                    mController.setSpeechRecognizerType(1);
                } else if (checkedId == R.id.nuanceRadio) {
                    mController.setSpeechRecognizerType(2);
                } else if (checkedId == R.id.sonyRadio) {
                    mController.setSpeechRecognizerType(5);
                }
            }
        });

        mSpeechRecognizerUseDevelopmentServerCheckBox =
                CheckBox.class.cast(view.findViewById(R.id.checkbox_speech_recognizer_use_development_server));
        // This widget and the disabled widgets that follow get no listener here, so none of them
        // can change a setting from this screen.
        mSpeechRecognizerUseDevelopmentServerCheckBox.setEnabled(false);

        // Upload Enable
        mUploadServerEnableCheckBox = CheckBox.class.cast(view.findViewById(R.id.uploaderEnableCheckBox1));
        mUploadServerEnableCheckBox.setEnabled(false);

        mHeadsetEnableCheckBox = CheckBox.class.cast(view.findViewById(R.id.headsetEnableCheckbox));
        mHeadsetEnableCheckBox.setEnabled(false);

        mUxDebugCheckbox = CheckBox.class.cast(view.findViewById(R.id.uxDebugCheckbox));
        mUxDebugCheckbox.setEnabled(false);

        mRecognitionVoiceRecordingSw =
                CheckBox.class.cast(view.findViewById(R.id.checkbox_recognition_voice_recording));
        mRecognitionVoiceRecordingSw.setEnabled(false);

        mRecognitionVoiceRecordingPath =
                EditText.class.cast(view.findViewById(R.id.edittext_recognition_voice_recording));
        mRecognitionVoiceRecordingPath.setEnabled(false);

        mStartingSoundVoiceCheckBox = CheckBox.class.cast(view.findViewById(R.id.checkbox_is_starting_sound_voice));
        mStartingSoundVoiceCheckBox.setEnabled(false);

        mSoundPlayerWaitingDelay = EditText.class.cast(view.findViewById(R.id.edittext_sound_player_waiting_delay));
        mSoundPlayerWaitingDelay.setEnabled(false);

        mSoundPlayerWaitingInterval =
                EditText.class.cast(view.findViewById(R.id.edittext_sound_player_waiting_interval));
        mSoundPlayerWaitingInterval.setEnabled(false);

        mTimerAvailableCheckBox = CheckBox.class.cast(view.findViewById(R.id.checkbox_is_timer_available));
        mTimerAvailableCheckBox.setEnabled(false);

        mPhoneAvailableCheckBox = CheckBox.class.cast(view.findViewById(R.id.checkbox_is_phone_available));
        mPhoneAvailableCheckBox.setEnabled(false);

        mTtsDataInstallRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.radiogroup_config_data_install));
        mTtsDataInstallRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                // Sends either an empty string or one of two relative paths as the config URL;
                // updateView compares against the same three literals.
                if (checkedId == R.id.radio_config_data_install_normal) {
                    mController.setConfigUrl("");
                } else if (checkedId == R.id.radio_config_data_install_update) {
                    mController.setConfigUrl("test/update_test/");
                } else if (checkedId == R.id.radio_config_data_install_test) {
                    mController.setConfigUrl("test/content_test/");
                }
            }
        });

        mServiceStatusSpinner = Spinner.class.cast(view.findViewById(R.id.serviceStatusSpinner));
        mServiceStatusSpinner.setEnabled(false);

        mAccuWeatherSpinner = Spinner.class.cast(view.findViewById(R.id.accuWeatherServiceSpinner));
        mAccuWeatherSpinner.setEnabled(false);

        mAutoStartAfterCancelCheckBox = CheckBox.class.cast(view.findViewById(R.id.checkBox_auto_start_after_cancel));
        mAutoStartAfterCancelCheckBox.setEnabled(false);

        mAlarmEventWeatherRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.radiogroup_alarm_event_weather));
        mAlarmEventWeatherRadioGroup.setEnabled(false);

        mDeleteInternalDataButton = Button.class.cast(view.findViewById(R.id.deleteHistoryButton));
        // Deletes the history.db database through SQLiteDatabase.deleteDatabase, then clears the
        // contact cache using the application context.
        mDeleteInternalDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // delete history.db
                SQLiteDatabase.deleteDatabase(mActivity.getDatabasePath("history.db"));
                // delete contact cache
                CachedContactItem.deleteCache(mActivity.getApplicationContext());
            }
        });

        mDisplayInternalDataButton = Button.class.cast(view.findViewById(R.id.displayInternalDataButton));
        // Opens DebugInternalDataActivity on top of this screen.
        mDisplayInternalDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // show internal data
                startActivity(new Intent(mActivity, DebugInternalDataActivity.class));
            }
        });

        // BGMの音量(開発用)
        mBgmVolumeValue = TextView.class.cast(view.findViewById(R.id.textViewBgmVolume));
        // The BGM volume label and seek bar are disabled and have no listener.
        mBgmVolumeValue.setEnabled(false);
        mBgmVolume = SeekBar.class.cast(view.findViewById(R.id.seekBarBgmVolume));
        mBgmVolume.setEnabled(false);

        // 対話履歴リセット
        mDeleteDialogHistoryButton = Button.class.cast(view.findViewById(R.id.deleteDialogHistoryButton));
        // Looks up the dialog model when the button is clicked, not when the view is bound, and
        // clears its dialog history.
        mDeleteDialogHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 対話履歴のリセット
                final DialogModel dialogModel = DialogModel.class.cast(mActivity.getModel(ModelType.DIALOG));
                dialogModel.clearDialogHistory();
            }
        });

        mResponseUnsupportedGroup = RadioGroup.class.cast(view.findViewById(R.id.responseUnsupportedGroup));
        mResponseUnsupportedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                // Patterns 0 to 3 map to four radio ids, and updateView's switch uses the same
                // numbers.
                if (checkedId == R.id.responseUnsupportedSoundOnlyRadio) {
                    mController.setResponseUnsupportedPattern(0);
                } else if (checkedId == R.id.responseUnsupportedPattern1Radio) {
                    mController.setResponseUnsupportedPattern(1);
                } else if (checkedId == R.id.responseUnsupportedPattern2Radio) {
                    mController.setResponseUnsupportedPattern(2);
                } else if (checkedId == R.id.responseUnsupportedPattern3Radio) {
                    mController.setResponseUnsupportedPattern(3);
                }
            }
        });

        mResponseNoVoiceDetectedGroup = RadioGroup.class.cast(view.findViewById(R.id.responseNoVoiceDetectedGroup));
        mResponseNoVoiceDetectedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                // Patterns 0 to 3 map to four radio ids here as well, mirrored by the second
                // pattern switch in updateView.
                if (checkedId == R.id.responseNoVoiceDetectedSoundOnlyRadio) {
                    mController.setResponseNoVoiceDetectedPattern(0);
                } else if (checkedId == R.id.responseNoVoiceDetectedPattern1Radio) {
                    mController.setResponseNoVoiceDetectedPattern(1);
                } else if (checkedId == R.id.responseNoVoiceDetectedPattern2Radio) {
                    mController.setResponseNoVoiceDetectedPattern(2);
                } else if (checkedId == R.id.responseNoVoiceDetectedPattern3Radio) {
                    mController.setResponseNoVoiceDetectedPattern(3);
                }
            }
        });

        final Button utteranceDisplayButton = Button.class.cast(view.findViewById(R.id.displayUtteranceLogButton));
        utteranceDisplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Replaces the debug_layout container with UtteranceLogFragment and adds the
                // transaction to the back stack, so Back returns here. Meanwhile this fragment is
                // stopped, which runs onStop and saves the timeouts, and its view is rebuilt on
                // return.
                mActivity.getFragmentManager().beginTransaction()
                        .replace(R.id.debug_layout, new UtteranceLogFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });

        mCommConfirmReplyRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.radiogroupCommConfirmReply));
        mCommConfirmReplyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                // Read-only maps to false and read-and-reply maps to true on the setting
                // controller.
                if (checkedId == R.id.radioBtnReadOnly) {
                    mSettingController.setCommConfirmReply(false);
                } else if (checkedId == R.id.radioBtnReadAndReply) {
                    mSettingController.setCommConfirmReply(true);
                }
            }
        });

        // Bluetoothヘッドセットオーディオ制御種別設定プルダウン
        mHeadsetAudioControlTypePreferenceSettingSpinner = Spinner.class.cast(view.findViewById(
                R.id.spinner_bluetooth_headset_audio_control_type_preference_setting));
        mHeadsetAudioControlTypeSettingSpinnerAdapter =
                new BtHeadsetAudioControlTypePreferenceSettingSpinnerAdapter(mActivity);
        mHeadsetAudioControlTypePreferenceSettingSpinner
                .setAdapter(mHeadsetAudioControlTypeSettingSpinnerAdapter);
        // Saves the chosen control type through BtHeadsetAudioControllerFactory, using the
        // adapter's item at the selected position.
        mHeadsetAudioControlTypePreferenceSettingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
                // Bluetoothヘッドセットオーディオ制御種別設定を保存
                BtHeadsetAudioControllerFactory.setHeadsetAudioControlTypePreferenceSetting(
                        mActivity, mHeadsetAudioControlTypeSettingSpinnerAdapter.getItem(position));
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // ignore
            }
        });

        // ユーザ発話入力テスト
        final String defaultPath = Environment.getExternalStorageDirectory().getPath() +
                "/sagent/userUtteranceTestData.txt";
        mUserUtteranceTestFilePathEditText = EditText.class.cast(
                view.findViewById(R.id.userUtteranceTestFilePathEditText));
        // Prefills the path sagent/userUtteranceTestData.txt under the external storage directory.
        mUserUtteranceTestFilePathEditText.setText(defaultPath, TextView.BufferType.EDITABLE);
        mUserUtteranceTestRunButton = Button.class.cast(view.findViewById(R.id.userUtteranceTestRunButton));
        mUserUtteranceTestRunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startUserUtteranceTest();
            }
        });

    }

    /**
     * Reads the saved timeouts, takes the entry for the current locale and returns the value for
     * one complexity. Each call deserializes the preferences string again.
     */
    private long getPartialResultTimeoutTime(final ResponseComplexity complexity) {
        final PartialResultsTimeoutSettings settings =
                getPartialResultsTimeoutSettings();
        return settings.getPartialResultsTimeoutSetting(mVoiceModel.getCurrentLocale())
                .getPartialResultsTimeoutValue(complexity);
    }

    /**
     * When the key is missing, the default is a serialized new PartialResultsTimeoutSettings, so
     * deserialize always gets a string to parse. It uses the application context, which names the
     * same preferences file that onStop writes through the activity.
     */
    private PartialResultsTimeoutSettings getPartialResultsTimeoutSettings() {
        final SharedPreferences sharedPreferences =
                mActivity.getApplicationContext().getSharedPreferences(
                        "speech_recognizer_ex", Context.MODE_PRIVATE);
        final String json = sharedPreferences.getString("partial_results_timeout_settings",
                serializeToString(new PartialResultsTimeoutSettings()));
        return deserialize(json, PartialResultsTimeoutSettings.class);
    }

    /**
     * Builds a SIMPLEJSON_1 serializer on each call; the cast to the character-based serializer
     * gives access to the string-based deserialize.
     */
    private <T> T deserialize(final String serializedData, final Class<T> clazz) {
        final SAgentCharacterBasedSerializer serializer = (SAgentCharacterBasedSerializer)
                SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1);
        return serializer.deserialize(serializedData, clazz);
    }


    /**
     * Counterpart of deserialize using the same spec, so stored strings round-trip.
     */
    private String serializeToString(final Object object) {
        final SAgentCharacterBasedSerializer serializer = (SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(
                DefaultSpec.SIMPLEJSON_1);
        return serializer.serializeToString(object);
    }

    /**
     * Viewの表示・非表示更新
     */
    private void updateView(final DebugSettingModel debugSettingModel) {
        // Setting the check state here also runs its listener, which sends the same value back to
        // the controller.
        mDebugWidgetDispCheckBox.setChecked(debugSettingModel.isVisibleDebugWidget());
        final String url = debugSettingModel.getCoreServerUrl();
        mServerUrlEditText.setText(url);
        // Reloads the server list and, when the model's URL is not in it, puts the URL into the
        // last slot. For example, list [A, B, C] with URL X becomes [A, B, X], and X is selected
        // at index 2.
        final String[] servers = getResources().getStringArray(R.array.SAgentServerSettingItems);
        if (!Arrays.asList(servers).contains(url)) {
            servers[servers.length - 1] = url;
        }
        final ArrayAdapter<String> adapter = new SimpleSpinnerAdapter(mActivity, servers);
        mServerSettingSpinner.setAdapter(adapter);
        // getPosition finds the URL whether it was already a listed item or was just written into
        // the last slot.
        final int serverPos = adapter.getPosition(url);
        mServerSettingSpinner.setSelection(serverPos);
        mServerPortEdtText.setText(debugSettingModel.getCoreServerPort());

        // Shows the chunk length in KB by integer division: 65536 bytes shows 64, and 1500 bytes
        // shows 1. Setting this text runs the TextWatcher, which stores the shown value times
        // 1024.
        mEditDataInstallDownloadChunkLength.setText(Long.toString(
                DataInstallDownloader.getDownloadChunkLength(getActivity()) / 1024L));
        // 割り込み発話(BargeIn)
        final SharedPreferences sharedPreferences = getActivity()
                .getSharedPreferences("speech_recognition_runner", Context.MODE_PRIVATE);
        // Reads the key written by the barge-in listener; false is used when it has never been
        // saved.
        mCheckBoxSpeechRecognitionBargeIn.setChecked(
                sharedPreferences.getBoolean("barge_in", false));

        // Each of these three calls rereads and deserializes the saved settings for the current
        // locale.
        final long partialResultsTimeoutComplex =
                getPartialResultTimeoutTime(ResponseComplexity.COMPLEX);
        final long partialResultsTimeoutNormal =
                getPartialResultTimeoutTime(ResponseComplexity.NORMAL);
        final long partialResultsTimeoutSimple =
                getPartialResultTimeoutTime(ResponseComplexity.SIMPLE);

        mEditSpeechRecognitionPartialResultsTimeoutComplex.setText(
                String.format(Locale.JAPAN, "%d", partialResultsTimeoutComplex));
        // Selects the whole text so typing replaces the number instead of appending to it; the two
        // fields below are handled the same way.
        mEditSpeechRecognitionPartialResultsTimeoutComplex.setSelection(
                0,
                mEditSpeechRecognitionPartialResultsTimeoutComplex.length());
        mEditSpeechRecognitionPartialResultsTimeoutNormal.setText(
                String.format(Locale.JAPAN, "%d", partialResultsTimeoutNormal));
        mEditSpeechRecognitionPartialResultsTimeoutNormal.setSelection(
                0,
                mEditSpeechRecognitionPartialResultsTimeoutNormal.length());
        mEditSpeechRecognitionPartialResultsTimeoutSimple.setText(
                String.format(Locale.JAPAN, "%d", partialResultsTimeoutSimple));
        mEditSpeechRecognitionPartialResultsTimeoutSimple.setSelection(
                0,
                mEditSpeechRecognitionPartialResultsTimeoutSimple.length());

        // Reflects the BtManager setting that the check listener in onViewCreated writes.
        mCheckBoxIsPhoneMicSpeakerSelected.setChecked(
                BtManager.getIsPhoneMicSpeakerSelectedPreferenceSetting(mActivity));

        // ArrayAdapter.getPosition returns -1 when the model's device type is not among
        // DEVICE_TYPES.
        final int deviceTypePos = mDeviceTypeAdapter.getPosition(debugSettingModel.getDeviceType());
        mDeviceTypeSpinner.setSelection(deviceTypePos);

        final ConfirmType confirmType = debugSettingModel.getConfirmType();
        // Only SIMPLE and NORMAL check a button; any other value leaves the group as it was.
        if (confirmType == ConfirmType.SIMPLE) {
            mConfirmTypeRadioGroup.check(R.id.radio_confirm_type_simple);
        } else if (confirmType == ConfirmType.NORMAL) {
            mConfirmTypeRadioGroup.check(R.id.radio_confirm_type_normal);
        }

        final DialogTypeDebugSetting dialogType = debugSettingModel.getDialogType();
        // getPosition returns -1 if the model's dialog type is not in DIALOG_TYPES.
        final int dialogTypePos = mDialogTypeAdapter.getPosition(dialogType);
        mDialogTypeSpinner.setSelection(dialogTypePos);

        final ReadType readType = debugSettingModel.getReadType();
        if (readType == ReadType.READ_ON) {
            mReadTypeRadioGroup.check(R.id.radio_read_type_on);
        } else if (readType == ReadType.READ_OFF) {
            mReadTypeRadioGroup.check(R.id.radio_read_type_off);
        }

        final int outputLogLevel = debugSettingModel.getOutputLogLevel();
        // Levels other than 0 and 2 leave the group unchanged; case 2 is the last case, so it
        // needs no break.
        switch (outputLogLevel) {
            case 0:
                mOutputLogLevelRadioGroup.check(R.id.radioBtnLogNone);
                break;
            case 2:
                mOutputLogLevelRadioGroup.check(R.id.radioBtnLogTrace);
        }
        final int speechRecognizerType = debugSettingModel.getSpeechRecognizerType();
        mLogger.debug("speech: " + speechRecognizerType);
        // Mirrors the recognizer radio listener; any other type checks nothing, leaving the group
        // as it was.
        switch (speechRecognizerType) {
            case 0:
                mSpeechRecognizerRadioGroup.check(R.id.defaultRadio);
                break;
            case 1:
                mSpeechRecognizerRadioGroup.check(R.id.googleRadio);
                break;
            case 2:
                mSpeechRecognizerRadioGroup.check(R.id.nuanceRadio);
                break;
            case 5:
                mSpeechRecognizerRadioGroup.check(R.id.sonyRadio);
                break;
            default:
                // do nothing
        }

        // Three separate comparisons against the same literals the radio listener sends; a URL
        // matching none of them checks nothing.
        final String configUrl = debugSettingModel.getConfigUrl();
        if (configUrl.equals("")) {
            mTtsDataInstallRadioGroup.check(R.id.radio_config_data_install_normal);
        }
        if (configUrl.equals("test/update_test/")) {
            mTtsDataInstallRadioGroup.check(R.id.radio_config_data_install_update);
        }
        if (configUrl.equals("test/content_test/")) {
            mTtsDataInstallRadioGroup.check(R.id.radio_config_data_install_test);
        }
        // Values outside 0 to 3 leave the group unchanged; the same holds for the no-voice switch
        // below.
        switch (debugSettingModel.getResponseUnsupportedPattern()) {
            case 0:
                mResponseUnsupportedGroup.check(R.id.responseUnsupportedSoundOnlyRadio);
                break;
            case 1:
                mResponseUnsupportedGroup.check(R.id.responseUnsupportedPattern1Radio);
                break;
            case 2:
                mResponseUnsupportedGroup.check(R.id.responseUnsupportedPattern2Radio);
                break;
            case 3:
                mResponseUnsupportedGroup.check(R.id.responseUnsupportedPattern3Radio);
                break;
            default:
                break;
        }
        switch (debugSettingModel.getResponseNoVoiceDetectedPattern()) {
            case 0:
                mResponseNoVoiceDetectedGroup.check(R.id.responseNoVoiceDetectedSoundOnlyRadio);
                break;
            case 1:
                mResponseNoVoiceDetectedGroup.check(R.id.responseNoVoiceDetectedPattern1Radio);
                break;
            case 2:
                mResponseNoVoiceDetectedGroup.check(R.id.responseNoVoiceDetectedPattern2Radio);
                break;
            case 3:
                mResponseNoVoiceDetectedGroup.check(R.id.responseNoVoiceDetectedPattern3Radio);
                break;
            default:
                break;
        }

        // Bluetoothヘッドセットオーディオ制御種別設定プルダウン
        final BtHeadsetAudioControlTypePreferenceSetting btHeadsetAudioControlTypePreferenceSetting =
                BtHeadsetAudioControllerFactory.getHeadsetAudioControlTypePreferenceSetting(mActivity);
        final int headsetAudioControlTypePreferenceSettingPosition =
                mHeadsetAudioControlTypeSettingSpinnerAdapter.getPosition(btHeadsetAudioControlTypePreferenceSetting);
        // getPosition returns -1 when the stored type is not in the adapter, and that case falls
        // back to the first item.
        mHeadsetAudioControlTypePreferenceSettingSpinner.setSelection(
                headsetAudioControlTypePreferenceSettingPosition < 0 ? 0 : headsetAudioControlTypePreferenceSettingPosition
        );
    }

    private void updateView(final UserSettingModel userSettingModel) {
        // Exactly one button is always checked, since the model value is a boolean.
        if (userSettingModel.isCommConfirmReply()) {
            mCommConfirmReplyRadioGroup.check(R.id.radioBtnReadAndReply);
        } else {
            mCommConfirmReplyRadioGroup.check(R.id.radioBtnReadOnly);
        }
    }

    private void startUserUtteranceTest() {
        // These checks run on the UI thread before the worker starts: storage read permission
        // first, then file existence. Each failure shows a short toast and returns.
        final String filePath = mUserUtteranceTestFilePathEditText.getText().toString();
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mActivity, "Permission error", Toast.LENGTH_SHORT).show();
            return;
        }
        final File file = new File(StringUtil.nullToEmpty(filePath));
        if (!file.exists()) {
            Toast.makeText(mActivity, "File not found", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reading the file and sending the sentences happen on a new plain thread, so the
        // 10-second waits do not block the UI; the thread is not tied to the fragment's lifecycle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> sentenceList = new ArrayList<String>();
                BufferedReader reader = null;
                try {
                    // Decoded as UTF-8; each non-empty line becomes one sentence, and empty lines
                    // are skipped.
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                    for (String line; (line = reader.readLine()) != null; ) {
                        if (StringUtil.isNotEmpty(line)) {
                            sentenceList.add(line);
                        }
                    }
                    // The finally block closes the reader again on both paths; closing an already
                    // closed BufferedReader has no effect.
                    reader.close();
                } catch (final IOException e) {
                    // A read error is only logged, and the lines gathered before it are still sent
                    // below.
                    mLogger.debug("", e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (final IOException e) {
                            // ignore
                        }
                    }
                }
                // The dialog controller is looked up from the worker thread after reading
                // finishes.
                final ClientDialogController controller = ClientDialogController.class.cast(
                        mActivity.getController(SAgentControllerFactory.ControllerType.DIALOG));

                final int size = sentenceList.size();
                for (int i = 0; i < size; ++i) {
                    // Each sentence is sent with a new DialogParam.
                    controller.putSentence(
                            sentenceList.get(i),
                            new DialogParam());
                    // Progress is 1-based: with three sentences, the toasts read 1/3, 2/3 and 3/3.
                    final int j = i + 1;
                    final String progress = j + "/" + size;
                    // Toasts are posted to the UI thread because this loop runs on the worker
                    // thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, progress, Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Waits 10 seconds after every sentence, including the last, so three
                    // sentences take about 30 seconds.
                    try {
                        // 10秒に1回送る
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the test and skips the remaining sentences.
                        return;
                    }
                }
            }
        }).start();
    }
}
