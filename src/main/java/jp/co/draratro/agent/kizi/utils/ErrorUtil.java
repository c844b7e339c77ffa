/*
 * Maps an SAgentErrorCode to a localized, user-facing message fetched through
 * ResourceUtil.getLangTypeString. Related codes share one string resource. Any code without its
 * own case falls to a common template, which is then filled with the code's type and error number,
 * so every non-null code yields some message.
 */
package jp.co.draratro.agent.kizi.utils;

import android.content.Context;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.utils.ResourceUtil;

/**
 * Main class for Error Util.
 */
public final class ErrorUtil {

    /**
     * Private because the class has only static members and is never meant to be instantiated.
     */
    private ErrorUtil() {
        //Do nothing
    }

    /**
     * Convert server error code to error message.
     *
     * @param context
     * @param errorCode
     * @return Converted error message
     */
    public static String convertToErrorMessage(final Context context, final SAgentErrorCode errorCode) {
        // Set only in the default branch, so the formatting step below runs only for the common
        // template and specific messages are returned as loaded.
        boolean isCommonError = false;
        String message;
        // Switching on a null enum throws NullPointerException, so callers must pass a non-null
        // code.
        switch (errorCode) {
            case RECOGNIZER_ERROR_AUDIO:
                message = ResourceUtil.getLangTypeString(
                          context, R.string.sagent_err_recognizer_error_audio);
                break;

            case RECOGNIZER_ERROR_CLIENT:
            case RECOGNIZER_ERROR_SERVER:
                message = ResourceUtil.getLangTypeString(
                          context, R.string.sagent_err_recognizer_error_try_again);
                break;

            case RECOGNIZER_ERROR_NETWORK:
            case RECOGNIZER_ERROR_NETWORK_TIMEOUT:
            case RECOGNIZER_ERROR_RECOGNIZER_BUSY:
                message = ResourceUtil.getLangTypeString(
                          context, R.string.sagent_err_recognizer_error_try_again_later);
                break;

            case RECOGNIZER_ERROR_NO_MATCH:
                message = ResourceUtil.getLangTypeString(
                          context, R.string.sagent_err_recognizer_error_again);
                break;

            case SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED:
                message = ResourceUtil.getLangTypeString(
                          context, R.string.sagent_err_error_bluetooth_disconnected);
                break;

            case SAGENT_SERVICE_STATUS_STOPPING:
                message = ResourceUtil.getLangTypeString(
                          context, R.string.sagent_err_notification_server_err);
                break;

            case SAGENT_SERVICE_CLIENT_NOT_SUPPORTED:
                message = ResourceUtil.getLangTypeString(
                          context, R.string.sagent_notification_new_version);
                break;

            case TEXT_TO_SPEECH_NOT_SUPPORTED_LOCALE:
            case TEXT_TO_SPEECH_UNSUPPORTED_ENGINE:
            case TEXT_TO_SPEECH_UNSUPPORTED_PARAM:
                message = ResourceUtil.getLangTypeString(
                          context, R.string.sagent_err_error_history_not_support_tts);
                break;

            case TEXT_TO_SPEECH_DATA_MISSING:
                message = ResourceUtil.getLangTypeString(
                          context, R.string.sagent_err_error_history_data_missing_tts);
                break;

            case COMMUNICATION_SEND_SERVER_EXCEPTION:
            case COMMUNICATION_SERVER_RESPONSE_TIMEOUT_EXCEPTION:
                message = ResourceUtil.getLangTypeString(
                          context, R.string.sagent_err_communication_server_error);
                break;

            // Reached by every code the cases above do not name; the template is formatted after
            // the switch instead of here.
            default:
                message = ResourceUtil.getLangTypeString(
                          context, R.string.sagent_err_error_history_common);
                isCommonError = true;
                break;
        }
        if (isCommonError) {
            // Passes the code's type as the first format argument and its error number as the
            // second.
            message = String.format(message, errorCode.getType(), errorCode.getErrorno());
        }
        return message;
    }
}
