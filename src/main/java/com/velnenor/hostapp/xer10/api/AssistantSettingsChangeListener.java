/*
 * Callback run by AccessoryRemoteController.notifyAssistantSettingsChanged with the selected and
 * welcome-tone assistants.
 */
package com.velnenor.hostapp.xer10.api;

import com.velnenor.hostapp.xer10.voice.VoiceEngine;

public interface AssistantSettingsChangeListener {
    void onAssistantSettingsChanged(VoiceEngine newAssistant, VoiceEngine welcomeTone);
}
