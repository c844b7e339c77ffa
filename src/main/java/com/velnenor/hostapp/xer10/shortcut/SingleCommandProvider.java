package com.velnenor.hostapp.xer10.shortcut;

import com.velnenor.hostapp.xea10.R;

import java.util.EnumSet;

/**
 * Provider for single commands.
 */
public interface SingleCommandProvider {

    /**
     * Returns all supported commands which can be set as a single application command.
     *
     * @return EnumSet with supported commands.
     */
    EnumSet<SingleCommand> getSingleCommands();

    /**
     * Represents a single command.
     */
    enum SingleCommand {
        /**
         * Arguments are label, sub label, optional label and optional sub label. Zero means that
         * label does not exist, and Android never assigns zero as a resource id. Only
         * SEND_SMS_TO_CONTACT and CALL_TO_CONTACT have optional labels.
         */
        ANYTIME_TALK(R.string.anytime_talk_strings_anytime_talk_title_txt, 0, 0, 0),
        GREETING_MESSAGE(R.string.host_strings_long_press_command_greeting_voice_message_txt, R.string.host_strings_long_press_command_greeting_voice_message_sub_txt, 0, 0),
        NEXT_CALENDAR_EVENT(R.string.host_strings_long_press_command_new_calendar_event_txt, 0, 0, 0),
        PLAY_PAUSE_MUSIC(R.string.host_strings_long_press_command_play_pause_music_txt, 0, 0, 0),
        SEND_SMS_TO_CONTACT(R.string.host_strings_long_press_command_btn_send_sms_to_contact_txt, R.string.host_strings_long_press_command_tap_set_contact_sub_txt, R.string.host_strings_long_press_send_sms_to_set_contact_txt, R.string.host_strings_long_press_set_sms_phone_number_txt),
        CALL_TO_CONTACT(R.string.host_strings_long_press_command_btn_call_to_contact_txt, R.string.host_strings_long_press_command_tap_set_contact_sub_txt, R.string.host_strings_call_to_set_contact_txt, R.string.host_strings_long_press_set_call_number_txt),
        /**
         * Declaration order is the iteration order of any EnumSet of these commands.
         */
        REPLY_TO_MESSAGE(R.string.host_strings_long_press_command_message_reply_txt, 0, 0, 0);

        private int mLabelResId;
        private int mSubLabelResId;
        private int mOptLabelResId;
        private int mOptSubLabelResId;

        /**
         * Zero for a sub label or optional label means none. Callers must check for zero before
         * resolving the id.
         */
        private SingleCommand(int labelResId, int subLabelResId, int optLabelResId, int optSubLabelResId) {
            mLabelResId = labelResId;
            mSubLabelResId = subLabelResId;
            mOptLabelResId = optLabelResId;
            mOptSubLabelResId = optSubLabelResId;
        }

        /**
         * Gets the label resource id to be used for the command.
         */
        public int getLabelResId() {
            return mLabelResId;
        }

        /**
         * Returns the sub label resource id to be used for the command.
         */
        public int getSubLabelResId() {
            return mSubLabelResId;
        }

        /**
         * Returns the optional label resource id to be used for the command.
         */
        public int getOptLabelResId() {
            return mOptLabelResId;
        }

        /**
         * Returns the optional sub label resource id to be used for the command.
         */
        public int getOptSubLabelResId() {
            return mOptSubLabelResId;
        }
    }
}
