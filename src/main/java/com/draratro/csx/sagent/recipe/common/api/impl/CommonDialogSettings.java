/*
 * Holds constant setting keys shared by dialogs, in two forms: plain permission name strings and
 * CommonDialogSettingType wrappers built with CommonDialogSettingTypeImpl. Each COMMON_PERMISSION_
 * wrapper is built from the matching PERMISSION_ string, so both forms carry the same text. The
 * class has no instance state and only exposes static final constants that are set up when the
 * class loads.
 */
package com.draratro.csx.sagent.recipe.common.api.impl;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.CommonDialogSettingType;

/**
 *
 * This class defines setting information shared by all dialogs.
 *
 */
public class CommonDialogSettings implements Transportable {

    /**
     * Each of these permission strings is reused below as the type text of a COMMON_PERMISSION_
     * constant, so changing a value here also changes what that constant's getType returns.
     */
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = "permission_access_coarse_location";
    public static final String PERMISSION_ACCESS_FINE_LOCATION = "permission_access_fine_location";
    public static final String PERMISSION_READ_CALENDAR = "permission_read_calendar";
    public static final String PERMISSION_WRITE_CALENDAR = "permission_write_calendar";
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "permission_read_external_storage";
    public static final String PERMISSION_READ_SMS = "permission_read_sms";
    public static final String PERMISSION_SEND_SMS = "permission_send_sms";
    public static final String PERMISSION_READ_CONTACTS = "permission_read_contacts";
    public static final String PERMISSION_MUSIC_SERVICE = "permission_music_service";
    public static final String PERMISSION_READ_CALL_LOG = "permission_read_call_log";
    public static final String PERMISSION_READ_PHONE_STATE = "permission_read_phone_state";
    public static final String PERMISSION_CALL_PHONE = "permission_call_phone";

    /**
     * Key to check if message key is enabled.
     */
    public static final CommonDialogSettingType MESSAGE_KEY_ENABLED = new CommonDialogSettingTypeImpl("message_key_enabled");

    /**
     * Key for closed caption languages.
     */
    public static final CommonDialogSettingType CLOSED_CAPTION_LANGUAGES = new CommonDialogSettingTypeImpl("closed_caption_languages");

    /**
     * Key to check if accessory battery is enabled.
     */
    public static final CommonDialogSettingType ACCESSORY_BATTERY_ENABELED = new CommonDialogSettingTypeImpl("accessory_battery_enabled");

    /**
     * Key to check if response complexity is enabled.
     */
    public static final CommonDialogSettingType RESPONSE_COMPLEXITY_ENABLED = new CommonDialogSettingTypeImpl("response_complexity_enabled");

    /**
     * Key to check if permission presentation is enabled.
     */
    public static final CommonDialogSettingType PERMISSION_PRESENTATION_ENABLED = new CommonDialogSettingTypeImpl("permission_presentation_enabled");

    /**
     * Key for the phone owner name.
     */
    public static final CommonDialogSettingType PHONE_OWNER_NAME = new CommonDialogSettingTypeImpl("phone_owner_name");

    /**
     * Each permission setting type wraps the same string as its PERMISSION_ counterpart. For
     * example, COMMON_PERMISSION_CALL_PHONE.getType() returns "permission_call_phone". The strings
     * above are compile-time constants, so they are already set when these constructors run and
     * checkNotNull passes.
     */
    public static final CommonDialogSettingType COMMON_PERMISSION_CALL_PHONE = new CommonDialogSettingTypeImpl(PERMISSION_CALL_PHONE);
    public static final CommonDialogSettingType COMMON_PERMISSION_READ_PHONE_STATE = new CommonDialogSettingTypeImpl(PERMISSION_READ_PHONE_STATE);
    public static final CommonDialogSettingType COMMON_PERMISSION_READ_CALL_LOG = new CommonDialogSettingTypeImpl(PERMISSION_READ_CALL_LOG);
    public static final CommonDialogSettingType COMMON_PERMISSION_READ_CONTACTS = new CommonDialogSettingTypeImpl(PERMISSION_READ_CONTACTS);
    public static final CommonDialogSettingType COMMON_PERMISSION_SEND_SMS = new CommonDialogSettingTypeImpl(PERMISSION_SEND_SMS);
    public static final CommonDialogSettingType COMMON_PERMISSION_READ_SMS = new CommonDialogSettingTypeImpl(PERMISSION_READ_SMS);
    public static final CommonDialogSettingType COMMON_PERMISSION_READ_EXTERNAL_STORAGE = new CommonDialogSettingTypeImpl(PERMISSION_READ_EXTERNAL_STORAGE);
    public static final CommonDialogSettingType COMMON_PERMISSION_READ_CALENDAR = new CommonDialogSettingTypeImpl(PERMISSION_READ_CALENDAR);
    public static final CommonDialogSettingType COMMON_PERMISSION_WRITE_CALENDAR = new CommonDialogSettingTypeImpl(PERMISSION_WRITE_CALENDAR);
    /**
     * Every constant here is a separate CommonDialogSettingTypeImpl instance that does not
     * override equals. A wrapper built elsewhere from the same string therefore matches one of
     * these constants only when callers compare getType() values.
     */
    public static final CommonDialogSettingType COMMON_PERMISSION_ACCESS_FINE_LOCATION = new CommonDialogSettingTypeImpl(PERMISSION_ACCESS_FINE_LOCATION);
    public static final CommonDialogSettingType COMMON_PERMISSION_ACCESS_COARSE_LOCATION = new CommonDialogSettingTypeImpl(PERMISSION_ACCESS_COARSE_LOCATION);
    public static final CommonDialogSettingType COMMON_PERMISSION_MUSIC_SERVICE = new CommonDialogSettingTypeImpl(PERMISSION_MUSIC_SERVICE);
}
