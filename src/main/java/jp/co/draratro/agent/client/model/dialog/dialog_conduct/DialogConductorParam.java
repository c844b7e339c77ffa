/*
 * Declares the settings a dialog conductor is built from: a BtManager, server access and client
 * app and service info, a locale, a speech-recognition-starting-voice flag, a log level,
 * interaction and speech-recognition listeners, a ReverseInvokerHelper and a ModelProvider.
 * DialogConductorManagerMainSync receives an implementation in its constructor and passes it
 * unchanged to DialogConductorManager.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;

import java.util.Locale;

import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionListener;

public interface DialogConductorParam {

    BtManager getBtManager();

    ServerAccessInfo getServerAccessInfo();

    ClientAppInfo getClientAppInfo();

    ClientServiceInfo getClientServiceInfo();

    Locale getLocale();

    boolean isSpeechRecognitionStartingVoiceEnabled();

    int getLogLevel();

    InteractionListener getInteractionListener();

    SpeechRecognitionListener getSpeechRecognitionListener();

    ReverseInvokerHelper getReverseInvokerHelper();

    ModelProvider getModelProvider();
}
