/*
 * Drives a voice or language change on behalf of a host activity. The constructor registers with
 * the application to get the setting and config-install controllers and the config model. A select
 * call registers on the model event bus and, depending on what the config model is busy with, asks
 * for a voice change, shows a progress or wait dialog, or cancels at once. The onEvent overloads
 * then react to download requests, progress, errors, initialization and voice-change outcomes. All
 * dialog work runs on the host's UI thread, and results reach the listener through notifySuccess
 * or notifyCancel, which unregister from the bus first.
 */
package jp.co.draratro.agent.client.publicapi.tutorialhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.apps.ApplicationComponent;
import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.controller.ClientConfigInstallController;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigEvent;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.init.InitializeEvent;
import jp.co.draratro.agent.client.model.voice.DefaultVoiceCollector;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances are built with a caller activity; that activity supplies the context and strings for
 * every dialog and the UI thread they are created and shown on.
 */
public final class LanguageSelectionComposable extends Activity implements ApplicationComponent, ModelEventObserver {

  /**
   * Picks the string set for the confirmation dialog; onEvent(ConfigEvent) chooses it from the
   * request type, e.g. REQUEST_DOWNLOAD_NEW_DATA gives UPDATE.
   */
  private enum ConfirmInstallDialogType {
    INSTALL(CONFIRM_INSTALL_DIALOG_DOWNLOAD_STRING_MAP),
    UPDATE(CONFIRM_INSTALL_DIALOG_UPDATE_STRING_MAP),
    MUST_UPDATE(CONFIRM_INSTALL_DIALOG_MUST_UPDATE_STRING_MAP);

    private final Map<ConfirmInstallDialogStringType, Integer> map;

    private ConfirmInstallDialogType(
    final Map<ConfirmInstallDialogStringType, Integer> map) {
      this.map = map;
    }

    public Map<ConfirmInstallDialogStringType, Integer> getStringResourceMap() {
      return this.map;
    }
  }

  /**
   * Text slots of the confirmation dialog; showConfirmInstallDialog looks up all four, so any map
   * used there must hold every key or unboxing the missing Integer throws.
   */
  private enum ConfirmInstallDialogStringType {
    TITLE,
    DESCRIPTION,
    POSITIVE_BUTTON,
    NEGATIVE_BUTTON
  }

  /**
   * Strings for a first-time download: download button plus cancel.
   */
  private static final Map<ConfirmInstallDialogStringType, Integer> CONFIRM_INSTALL_DIALOG_DOWNLOAD_STRING_MAP = new ImmutableMap.Builder<ConfirmInstallDialogStringType, Integer>()
      .put(ConfirmInstallDialogStringType.TITLE, R.string.sagent_dlg_dltts_conf_title)
      .put(ConfirmInstallDialogStringType.DESCRIPTION, R.string.sagent_dlg_dltts_conf_desc)
      .put(ConfirmInstallDialogStringType.POSITIVE_BUTTON, R.string.sagent_btn_download)
      .put(ConfirmInstallDialogStringType.NEGATIVE_BUTTON, R.string.sagent_dlg_cancel)
      .build();

  /**
   * Strings for an update offer: update button plus cancel.
   */
  private static final Map<ConfirmInstallDialogStringType, Integer> CONFIRM_INSTALL_DIALOG_UPDATE_STRING_MAP = new ImmutableMap.Builder<ConfirmInstallDialogStringType, Integer>()
      .put(ConfirmInstallDialogStringType.TITLE, R.string.sagent_dlg_updatetts_conf_title)
      .put(ConfirmInstallDialogStringType.DESCRIPTION, R.string.sagent_dlg_updatetts_conf_desc)
      .put(ConfirmInstallDialogStringType.POSITIVE_BUTTON, R.string.sagent_btn_update)
      .put(ConfirmInstallDialogStringType.NEGATIVE_BUTTON, R.string.sagent_dlg_cancel)
      .build();

  /**
   * The must-update case uses the same title, description and button resources as the update case.
   */
  private static final Map<ConfirmInstallDialogStringType, Integer> CONFIRM_INSTALL_DIALOG_MUST_UPDATE_STRING_MAP = new ImmutableMap.Builder<ConfirmInstallDialogStringType, Integer>()
      .put(ConfirmInstallDialogStringType.TITLE, R.string.sagent_dlg_updatetts_conf_title)
      .put(ConfirmInstallDialogStringType.DESCRIPTION, R.string.sagent_dlg_updatetts_conf_desc)
      .put(ConfirmInstallDialogStringType.POSITIVE_BUTTON, R.string.sagent_btn_update)
      .put(ConfirmInstallDialogStringType.NEGATIVE_BUTTON, R.string.sagent_dlg_cancel)
      .build();

  /**
   * This interface is used to deliver language select result.
   */
  public interface LanguageSelectListener {
    /**
     * Called when completed setting to change language.
     */
    void onSuccess();

    /**
     * Called when canceled setting to change language.
     */
    void onCancel();
  }

  /**
   * Horizontal download bar, created lazily and set back to null on dismissal so the next show
   * builds a new one.
   */
  private ProgressDialog mProgressDialog;
  /**
   * Spinner shown while the config model checks or updates, between InitializeEvent STARTED and
   * COMPLETED.
   */
  private ProgressDialog mInitializeDialog;
  private final ClientSettingController mClientSettingController;
  private final ClientConfigInstallController mClientConfigInstallController;
  private final Logger mLogger;
  private final Activity mCallerActivity;
  /**
   * Read at request time to decide whether a change can start now.
   */
  private ConfigModel mConfigModel;
  /**
   * Replaced by each select call, so only the latest listener gets the result; may be null, which
   * the notify methods skip.
   */
  private LanguageSelectListener mListener;
  /**
   * Set only once a confirmation dialog is really shown and cleared by either of its buttons, so
   * further download requests are dropped while one is up.
   */
  private boolean mIsShowingConfirmInstallDialog;


  public LanguageSelectionComposable(final Activity callerActivity) {
    mLogger = LoggerFactory.getLogger(this.getClass().getSimpleName());
    mProgressDialog = null;
    mInitializeDialog = null;
    mCallerActivity = callerActivity;
    // Registering returns the controller that supplies both controllers and the model; the cast
    // throws ClassCastException if the host's application is not a ClientApplication.
    final ApplicationController controller = ClientApplication.class.cast(mCallerActivity
        .getApplication()).register(this);
    mClientSettingController = (ClientSettingController) controller
        .getController(SAgentControllerFactory.ControllerType.SETTING);
    mClientConfigInstallController = (ClientConfigInstallController) controller
        .getController(SAgentControllerFactory.ControllerType.CONFIG);
    mConfigModel = (ConfigModel) controller.getModel(ModelType.CONFIG);
    mIsShowingConfirmInstallDialog = false;
  }

  /**
   * Sets the language and downloads the TTS file.
   *
   * @param locale   the locale
   * @param listener called when completed to download
   */
  @Deprecated
  public void selectLanguage(final Locale locale, final LanguageSelectListener listener) {
    // The locale must be non-null; the listener may be null.
    Preconditions.checkNotNull(locale);
    mListener = listener;
    // Returns at once; the outcome arrives later through the listener.
    requestLocaleChange(locale);
  }

  /**
   * Sets the language and downloads the TTS file.
   *
   * @param voice    the {@link Voice}
   * @param listener called when completed to download
   */
  public void selectVoice(final Voice voice, final LanguageSelectListener listener) {
    Preconditions.checkNotNull(voice);
    mListener = listener;
    // Returns at once; the outcome arrives later through the listener.
    requestVoiceChange(voice);
  }

  /**
   * Aborts to set the locale and to download a TTS file.
   */
  public void abort() {
    // Stops both controllers before hiding dialogs, then notifyCancel unregisters and calls
    // onCancel, even if nothing was in progress.
    cancelRequests();
    dismissDialogs();
    notifyCancel();
  }

  /**
   * runOnUiThread runs the task immediately when already on the host's UI thread and posts it
   * otherwise.
   */
  private void runOnHostActivityThread(final Runnable runnable) {
    mCallerActivity.runOnUiThread(runnable);
  }

  private void createProgressDialog() {
    runOnHostActivityThread(new Runnable() {

      @Override
      public void run() {
        // Only the first call builds the dialog; later calls reuse it until dismissProgressDialog
        // clears the field.
        if (mProgressDialog == null) {
          final ProgressDialog dialog = new ProgressDialog(mCallerActivity);
          mProgressDialog = dialog;
          dialog.setCancelable(false);
          dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          // Progress from ConfigEvent is drawn against a maximum of 100, e.g. 40 fills the bar to
          // 40%.
          dialog.setMax(100);
          dialog.setTitle(mCallerActivity.getString(R.string.sagent_dlg_dltts_conf_title));
          dialog.setMessage(mCallerActivity.getString(R.string.sagent_dlg_downloading_desc));
          // Null hides the "current/max" number text under the bar.
          dialog.setProgressNumberFormat(null); // set no string
          dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
              mCallerActivity.getString(R.string.sagent_dlg_cancel),
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                  // Aborts the install and the pending voice change before reporting the cancel to
                  // the listener.
                  cancelDownloading();
                  dialog.dismiss();
                  notifyCancel();
                }
              });
        }
      }
    });
  }

  private void createInitializeDialog() {
    runOnHostActivityThread(new Runnable() {

      @Override
      public void run() {
        if (mInitializeDialog == null) {
          final ProgressDialog dialog = new ProgressDialog(mCallerActivity);
          mInitializeDialog = dialog;
          dialog.setCancelable(false);
          dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          dialog.setMessage(mCallerActivity.getString(R.string.sagent_dlg_wait_a_minutes_desc));
        }
      }
    });
  }

  private void showProgressDialog() {
    runOnHostActivityThread(new Runnable() {

      @Override
      public void run() {
        // Already on the UI thread here, so the nested runOnUiThread in createProgressDialog runs
        // at once and mProgressDialog is set by the next line.
        createProgressDialog();
        if (isCallerActivityAlive()) {
          // Resets a reused dialog so it does not start at the previous download's value.
          mProgressDialog.setProgress(0);
          mProgressDialog.show();
        }
      }
    });
  }

  private void showInitializeDialog() {
    runOnHostActivityThread(new Runnable() {

      @Override
      public void run() {
        // Runs synchronously for the same reason as in showProgressDialog, so mInitializeDialog is
        // set before show.
        createInitializeDialog();
        if (isCallerActivityAlive()) {
          mInitializeDialog.show();
        }
      }
    });
  }

  private void showConfirmInstallDialog(final ConfirmInstallDialogType dialogType) {
    final Map<ConfirmInstallDialogStringType, Integer> dialogStringResourceMap = dialogType
        .getStringResourceMap();
    // Drops the request while a confirmation dialog is already showing.
    if (mIsShowingConfirmInstallDialog) {
      mLogger.debug("<{}>cancel showConfirmInstallDialog.", Thread.currentThread().getId());
      return;
    }

    runOnHostActivityThread(new Runnable() {

      @Override
      public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mCallerActivity);
        builder.setCancelable(false);
        // Each lookup yields the Integer resource id, unboxed for getString.
        builder.setTitle(mCallerActivity.getString(dialogStringResourceMap.get(ConfirmInstallDialogStringType.TITLE)));
        builder.setMessage(mCallerActivity.getString(dialogStringResourceMap.get(ConfirmInstallDialogStringType.DESCRIPTION)));
        builder.setPositiveButton(mCallerActivity.getString(dialogStringResourceMap.get(ConfirmInstallDialogStringType.POSITIVE_BUTTON)),
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                mIsShowingConfirmInstallDialog = false;
                // The bar is shown before the download starts so the first progress events have a
                // dialog to update.
                showProgressDialog();
                startDownloading();
              }
            });
        builder.setNegativeButton(mCallerActivity.getString(dialogStringResourceMap.get(ConfirmInstallDialogStringType.NEGATIVE_BUTTON)),
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                mIsShowingConfirmInstallDialog = false;
                // No download was started, so only the pending voice change is withdrawn before
                // the cancel is reported.
                mClientSettingController.cancelVoiceChange();
                notifyCancel();
              }
            });
        // The flag is set only when the dialog is shown, so a skipped dialog on a finishing host
        // does not block later requests.
        if (isCallerActivityAlive()) {
          mIsShowingConfirmInstallDialog = true;
          builder.create();
          builder.show();
        }
      }
    });
  }

  /**
   * Download requests open the confirmation dialog with the matching strings, progress updates the
   * bar, and the three error types close the bar and show an error dialog whose button reports a
   * cancel; other types are ignored.
   */
  public void onEvent(final ConfigEvent configEvent) {
    Preconditions.checkNotNull(configEvent);
    mLogger.debug("<{}>onEvent configEvent: {}", Thread.currentThread().getId(), configEvent
        .getEventType());
    switch (configEvent.getEventType()) {
      case PROGRESS_DOWNLOAD:
        updateProgress(configEvent);
        break;

      case REQUEST_DOWNLOAD:
        showConfirmInstallDialog(ConfirmInstallDialogType.INSTALL);
        break;

      case REQUEST_DOWNLOAD_NEW_DATA:
        showConfirmInstallDialog(ConfirmInstallDialogType.UPDATE);
        break;

      case REQUEST_MUST_DOWNLOAD_NEW_DATA:
        showConfirmInstallDialog(ConfirmInstallDialogType.MUST_UPDATE);
        break;

      case NETWORK_ERROR_OCCURRED:
        dismissProgressDialog();
        showErrorDialog(R.string.sagent_err_dltts_error_network_not_connect);
        break;

      case SPACE_FULL_ERROR_OCCURRED:
        dismissProgressDialog();
        showErrorDialog(R.string.sagent_err_cant_download_out_of_memory);
        break;

      // A TTS download error shows the network-timeout message.
      case TTS_DOWNLOAD_ERROR_OCCURRED:
        dismissProgressDialog();
        showErrorDialog(R.string.sagent_err_dltts_error_network_timeout);
        break;

      default:
        break;
    }
  }

  /**
   * STARTED shows the wait spinner and COMPLETED removes it; these pair with the checking or
   * updating branch of the request methods.
   */
  public void onEvent(final InitializeEvent initializeEvent) {
    Preconditions.checkNotNull(initializeEvent);
    mLogger.debug("<{}>onEvent(InitializeEvent, {}) enter", Thread.currentThread().getId(),
        initializeEvent.getEventType());

    switch (initializeEvent.getEventType()) {
      case STARTED:
        showInitializeDialog();
        break;

      case COMPLETED:
        dismissInitializeDialog();
        break;

      default:
        break; // do nothing
    }
    mLogger.debug("<{}>onEvent(InitializeEvent, {}) leave", Thread.currentThread().getId(),
        initializeEvent.getEventType());
  }

  public void onEvent(final VoiceEvent event) {
    Preconditions.checkNotNull(event);
    mLogger.debug("<{}>selectLocale() onEvent(VoiceEvent, {}) enter", Thread.currentThread()
        .getId(), event.getEventType());

    switch (event.getEventType()) {
      // An intermediate step; the request stays open.
      case REQUEST_CHANGE:
        // do nothing
        break;
      case CHANGE_COMPLETED:
        dismissDialogs();
        notifySuccess();
        break;
      // Any outcome other than completion is reported to the listener as a cancel.
      default:
        dismissDialogs();
        notifyCancel();
        break;

    }
    mLogger.debug("<{}>selectLocale() onEvent(LocaleEvent) leave", Thread.currentThread().getId());
  }

  /**
   * Non-cancelable, so its single button is the only way out, and that button reports a cancel.
   */
  private void showErrorDialog(final int resourceStringId) {
    runOnHostActivityThread(new Runnable() {

      @Override
      public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mCallerActivity);
        builder.setCancelable(false);
        builder.setTitle(mCallerActivity.getString(R.string.sagent_dlg_dltts_conf_title));
        builder.setMessage(mCallerActivity.getString(resourceStringId));
        builder.setPositiveButton(mCallerActivity.getString(R.string.sagent_dlg_yes), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
            notifyCancel();
          }
        });
        builder.create();
        if (isCallerActivityAlive()) {
          builder.show();
        }
      }
    });
  }

  private void updateProgress(final ConfigEvent event) {
    // The value is read on the event's thread and applied on the UI thread; it is ignored if no
    // bar exists, e.g. after it was dismissed.
    final int progress = event.getProgress();
    mCallerActivity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (mProgressDialog != null) {
          mProgressDialog.setProgress(progress);
        }
      }
    });
  }

  private void notifySuccess() {
    // Unregisters before the callback so no further events reach this instance; a new select call
    // registers again.
    ModelEventBus.unregister(this);
    if (mListener != null) {
      mListener.onSuccess();
    }
  }

  private void notifyCancel() {
    ModelEventBus.unregister(this);
    if (mListener != null) {
      mListener.onCancel();
    }
  }

  @Deprecated
  private void requestLocaleChange(final Locale locale) {
    mLogger
        .debug("<{}>requestLocaleChange() isProcessing={}", locale, mConfigModel.isProcessing());
    // Registered before the decision so events from this request or an ongoing process are
    // received; the branches that end now must still unregister through notifyCancel.
    ModelEventBus.register(this);

    // Idle: ask for the change. Downloading: show the bar for the download in progress. Checking
    // or updating: show the spinner. Any other busy state: cancel at once.
    if (!mConfigModel.isProcessing()) {
      DefaultVoiceCollector collector = new DefaultVoiceCollector(mCallerActivity);
      Voice voice = collector.getVoiceObject(locale);
      mClientSettingController.requestVoiceChange(voice);
    } else if (mConfigModel.isDownloading()) {
      // TTS file downloading, so show progress dialog.
      showProgressDialog();
    } else if (mConfigModel.isChecking() || mConfigModel.isUpdating()) {
      showInitializeDialog();
    } else {
      // Other process is processing, so cancel.
      notifyCancel();
    }
  }

  private void requestVoiceChange(final Voice voice) {
    mLogger
        .debug("<{}>requestVoiceChange() isProcessing={}", voice, mConfigModel.isProcessing());
    // Registered first so events from this request or an ongoing process reach the onEvent
    // overloads.
    ModelEventBus.register(this);

    // Same four-way decision as requestLocaleChange, driven by the config model's current state.
    if (!mConfigModel.isProcessing()) {
      mClientSettingController.requestVoiceChange(voice);
    } else if (mConfigModel.isDownloading()) {
      // TTS file downloading, so show progress dialog.
      showProgressDialog();
    } else if (mConfigModel.isChecking() || mConfigModel.isUpdating()) {
      showInitializeDialog();
    } else {
      // Other process is processing, so cancel.
      notifyCancel();
    }
  }

  private void startDownloading() {
    // Progress, errors and completion arrive later as ConfigEvent and VoiceEvent.
    mClientConfigInstallController.downloadConfigInstall();
  }

  private void cancelDownloading() {
    mClientConfigInstallController.abortConfigInstall();
    mClientSettingController.cancelVoiceChange();
  }

  private void cancelRequests() {
    mClientConfigInstallController.abortConfigInstall();
    mClientSettingController.cancelVoiceChange();
  }

  private void dismissProgressDialog() {
    // The dismissal is posted with the current reference while the field is cleared on the calling
    // thread, so the next show builds a fresh dialog.
    dismissDialog(mProgressDialog);
    mProgressDialog = null;
  }

  private void dismissInitializeDialog() {
    dismissDialog(mInitializeDialog);
    mInitializeDialog = null;
  }

  private void dismissDialogs() {
    dismissProgressDialog();
    dismissInitializeDialog();
  }

  private void dismissDialog(final Dialog dialog) {
    runOnHostActivityThread(new Runnable() {

      @Override
      public void run() {
        // The null check covers dialogs that were never created, and isShowing avoids dismissing
        // one twice.
        if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
        }
      }
    });
  }

  /**
   * Dialogs are shown only when this holds; when it fails the show is skipped and that dialog's
   * buttons can never report to the listener.
   */
  private boolean isCallerActivityAlive() {
    return mCallerActivity != null && !mCallerActivity.isFinishing() && !mCallerActivity
        .isRestricted();
  }

}
