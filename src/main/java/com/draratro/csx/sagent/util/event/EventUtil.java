package com.draratro.csx.sagent.util.event;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draratro.csx.sagent.util.common.DialogType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

/**
 * Utility class for Intents for voice agent apps.
 * 
 */
public final class EventUtil {

	public static final String NOTIFICATION_ID = "notification_id";

	/** Key for state. */
	public static final String EXTRA_STATE = "com.velnenor.voiceagent.intent.extra.STATE";
	/** Key for timestamp. */
	public static final String EXTRA_TIMESTAMP = "com.velnenor.voiceagent.intent.extra.TIMESTAMP";

	/** Key for whether the notification has been used to launch voice-agent-app. */
	public static final String USE_NOTIFICATION = "use_notification";
	/** Key for resource id for notification icon. */
	public static final String NOTIFICATION_ICON = "notification_icon";
	/** Invalid resource id. */
	public static final int INVALID_RESOURCE_ID = -1;

	private static final int LAUNCH_REQUEST = 1;

	private EventUtil() {
		// Do nothing.
	}

	/**
	 * Put extra value into Intent.
	 * @param intent Intent object.
	 */
	public static void putExtra(final Intent intent,
			final DialogType dialogType, final ReadType readType,
			final int notificationIconResId) {
		// Extras are keyed by class name. dialogType and readType must not be null.
		intent.putExtra(DialogType.class.getName(), dialogType.getValue());
		intent.putExtra(ReadType.class.getName(), readType.getId());
		intent.putExtra(NOTIFICATION_ICON, notificationIconResId);
	}

	/**
	 * Get DialogType.
	 */
	public static DialogType getDialogType(final Intent intent) {
		// Without the extra, FULL_DISP is assumed.
		return DialogType.fromInt(intent.getIntExtra(
				DialogType.class.getName(),
				DialogType.FULL_DISP.getValue()));
	}

	/**
	 * Get ReadType.
	 */
	public static ReadType getReadType(final Intent intent) {
		// Without the extra, READ_ON is assumed.
		return ReadType.valueOf(intent.getIntExtra(ReadType.class.getName(),
				ReadType.READ_ON.getId()));
	}

	/**
	 * Gets resource id for notification icon.
	 * @param intent Intent object.
	 * @return resource id for notification icon, or {@link #INVALID_RESOURCE_ID} if absent
	 */
	public static int getNotificationIconResId(final Intent intent) {
		return intent.getIntExtra(NOTIFICATION_ICON, INVALID_RESOURCE_ID);
	}

	/**
	 * Checks whether the Intent should be launched directly or not.<br>
	 * @return If {@code true} is returned, the Intent should be launched directly.
	 */
	public static boolean isDirectLaunch(final DialogType dialogType,
			final ReadType readType) {
		// Only the NO_DISP and READ_ON pair counts as a direct launch. Every other combination
		// does not.
		return dialogType == DialogType.NO_DISP
				&& readType == ReadType.READ_ON;
	}

	/**
	 * Starts voice-agent-app.
	 * @param context Context object.
	 * @param requestActionId Action id used to launch voice-agent-app.
	 * @param extras Extra values which should be passed to voice-agent-app.
	 */
	public static void startSAgentClient(final Context context,
			final String requestActionId, final Bundle extras) {

		Intent intent = new Intent(requestActionId);
		intent.putExtras(extras);
		// Put after putExtras so it overrides any USE_NOTIFICATION value in extras, marking the
		// launch as not from a notification.
		intent.putExtra(USE_NOTIFICATION, false);
		// NEW_TASK is required when starting an activity from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// A missing target activity becomes an unchecked SAgentException with UNKNOWN_ERROR.
			throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, e);
		}
	}

	/**
	 * Starts voice-agent-app by {@link android.app.AlarmManager}
	 * @param context Context object.
	 * @param requestActionId Action id used to launch voice-agent-app.
	 * @param extras Extra values which should be passed to voice-agent-app.
	 * @param delay The delay time from now (ms).
	 */
	public static void startSAgentClientByAlertManager(final Context context,
			final String requestActionId, final Bundle extras, final long delay) {

		// The clock is read before the intent is built. The alarm fires at this wall-clock time
		// plus delay, so a delay of 3000 means now plus 3 seconds.
		final long currentTimeMillis = System.currentTimeMillis();
		Intent intent = new Intent(requestActionId);
		intent.putExtras(extras);
		intent.putExtra(USE_NOTIFICATION, false);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// With the fixed request code, intents with the same action share one PendingIntent.
		// FLAG_ONE_SHOT lets it be sent only once.
		PendingIntent pendingIntent = PendingIntent
				.getActivity(context, LAUNCH_REQUEST, intent,
						PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at that time. Setting an alarm on the same PendingIntent
		// replaces an earlier one.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, currentTimeMillis + delay,
				pendingIntent);
	}

	/**
	 * Checks whether notification has been used to launch voice-agent-app or
	 * not.<br>
	 * 
	 * @param intent Intent object.
	 * @return if {@code true} is returned, Intent has been launched from
	 *         notification.<br>
	 *         if {@code false} is returned, Intent has not been launched from
	 *         notification.
	 */
	public static boolean usedNotification(final Intent intent) {
		// An absent extra counts as not launched from a notification.
		return intent.getBooleanExtra(USE_NOTIFICATION, false);
	}
}
