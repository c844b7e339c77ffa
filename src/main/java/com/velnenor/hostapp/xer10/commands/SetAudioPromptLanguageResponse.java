package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * A confirmation that the GAIA_COMMAND_SET_AUDIO_PROMPT_LANGUAGE has been received and that
 * the attached device should use the specified language for audio prompts.
 *
 */
public class SetAudioPromptLanguageResponse extends BaseResponse {

    /**
     * Package-private, so only code in this package builds one from a received GAIA packet.
     */
    SetAudioPromptLanguageResponse(GaiaPacket packet) {
        super(Type.SET_AUDIO_PROMPT_LANGUAGE_RESPONSE, packet);
    }
}
