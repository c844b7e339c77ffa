/*
 * Callbacks the dispatcher invokes on its handler thread, one per conflict-relevant event, and
 * implemented by the resolver. Each takes no arguments, so every detail of the source event is
 * dropped before it arrives here.
 */
package com.velnenor.hostapp.xer10.features.anytimetalk.state;

interface AnytimeTalkConflictEventListener {

    void onCallIdle();

    void onOffHook();

    void onPlayMusic();

    void onStopMusic();

    void onRinging();

    void onStartupMessage();

    void onVoiceCommand();

    void onVoiceNotification();

    void onStartVoiceInteraction();

    void onStopVoiceInteraction();

    void onPlayWelcomeSound();

    void onStopWelcomeSound();

    void onPlayOnlineSound();

    void onStopOnlineSound();

    void onPlayGestureSound();

    void onStopGestureSound();

    void onStartMyTalk();

    void onStopMyTalk();

    void onStartOtherUserTalk();

    void onStopOtherUserTalk();

    void onScoConnected();

    void onScoConnecting();

    void onScoDisconnected();
}
