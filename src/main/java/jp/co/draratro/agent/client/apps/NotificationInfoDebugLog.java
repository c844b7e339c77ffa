/*
 * Writes a debug dump of a posted notification as a single log line: status-bar fields, the
 * notification, its public version and the wearable actions of each, joined by "#" with list items
 * separated by "@@@" and framed by start and end markers. printNotificationInfo builds the text in
 * one StringBuilder that the two helpers append to in turn. Getters that need a newer platform
 * version are only called when Build.VERSION.SDK_INT is high enough; otherwise a fixed placeholder
 * token fills that field so positions stay aligned.
 */
package jp.co.draratro.agent.client.apps;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

/**
 * Util for NotificationListner.
 */
public class NotificationInfoDebugLog {
    /**
     * Does nothing unless debug logging is enabled and a notification is given, so no string is
     * built in normal runs.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void printNotificationInfo(StatusBarNotification statusBarNotification, final Logger logger) {
        if (!logger.isDebugEnabled() || statusBarNotification == null) {
            return;
        }
        // SDK level read once and compared against each getter's required version below.
        final int APK_VERSION = Build.VERSION.SDK_INT;
        final StringBuilder sb = new StringBuilder();
        // Status-bar fields in order: toString, id, package, post time, tag, user id, clearable
        // and ongoing flags, then key, group key and user when the platform provides them.
        sb.append("[NOTIFICATION-S] #").append("StatusBarNotification#").append(statusBarNotification.toString()).append("#").append(statusBarNotification.getId()).append("#").append(statusBarNotification.getPackageName()).append("#").append(statusBarNotification.getPostTime()).append("#").append(statusBarNotification.getTag()).append("#").append(statusBarNotification.getUserId()).append("#").append(statusBarNotification.isClearable()).append("#").append(statusBarNotification.isOngoing())
                .append("#").append((APK_VERSION >= Build.VERSION_CODES.KITKAT_WATCH) ? statusBarNotification.getKey() : "x20x")
                .append("#").append((APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? statusBarNotification.getGroupKey() : "x21x")
                .append("#").append((APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? statusBarNotification.getUser() : "x21x")
                .append("#").append("Notification#");
        final Notification notification = statusBarNotification.getNotification();
        addNotificationLog(sb, notification);
        sb.append("publicNotification#");
        // Below Lollipop null is passed, which the helper writes as "null#".
        addNotificationLog(sb, (APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? notification.publicVersion : null);
        sb.append("WearableExtender#");
        addWearableExtenderLog(sb, notification);
        sb.append("publicWearableExtender#");
        // Same gating for the public version's wearable actions; on null the helper returns early
        // without appending.
        addWearableExtenderLog(sb, (APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? notification.publicVersion : null);
        sb.append("[NOTIFICATION-E]");
        // Newlines inside titles or texts are escaped as a literal backslash-n so the whole dump
        // stays on one log line.
        logger.debug(sb.toString().replace("\n", "\\n"));
    }

    /**
     * Appends to and returns the same builder; a null notification is written only as "null#".
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static StringBuilder addNotificationLog(final StringBuilder sb, Notification notification) {
        int APK_VERSION = Build.VERSION.SDK_INT;
        if (notification == null) {
            sb.append("null#");
        } else {
            sb.append(notification.toString())
                    .append("#").append((APK_VERSION >= Build.VERSION_CODES.KITKAT_WATCH) ? notification.getGroup() : "x20x")
                    .append("#").append((APK_VERSION >= Build.VERSION_CODES.KITKAT_WATCH) ? notification.getSortKey() : "x20x")
                    .append("#").append((APK_VERSION >= Build.VERSION_CODES.M) ? notification.getLargeIcon() : "x23x")
                    .append("#").append((APK_VERSION >= Build.VERSION_CODES.M) ? notification.getSmallIcon() : "x23x")
                    .append("#");
            // Each action contributes title, extras, remote inputs and pending intent, each
            // followed by "@@@", and the list ends with one "#"; for example two actions give
            // eight "@@@" then "#". A null array is written as "null#".
            final Notification.Action[] actions = notification.actions;
            if (actions != null) {
                for (Notification.Action action : actions) {
                    sb.append(action.title)
                    .append("@@@")
                    .append((APK_VERSION >= Build.VERSION_CODES.KITKAT_WATCH) ? action.getExtras() : "x20x")
                    .append("@@@")
                    .append((APK_VERSION >= Build.VERSION_CODES.KITKAT_WATCH) ? Arrays.toString(action.getRemoteInputs()) : "x20x")
                    .append("@@@")
                    .append((action.actionIntent != null) ? action.actionIntent.toString() : "null")
                    .append("@@@");
                }
                sb.append("#");
            } else {
                sb.append("null").append("#");
            }
            // Audio attributes, legacy sound and LED fields, priority, ticker, vibration pattern,
            // visibility and post time follow in fixed order.
            sb.append((APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? notification.audioAttributes.getContentType() : "x21x")
                    .append("#").append((APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? notification.audioAttributes.getFlags() : "x21x")
                    .append("#").append((APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? notification.audioAttributes.getUsage() : "x21x")
                    .append("#").append(notification.audioStreamType)
                    .append("#").append((APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? notification.category : "x21x")
                    .append("#").append(notification.flags)
                    .append("#").append(notification.icon)
                    .append("#").append(notification.iconLevel)
                    .append("#").append(notification.ledARGB)
                    .append("#").append(notification.ledOffMS)
                    .append("#").append(notification.ledOnMS)
                    .append("#").append(notification.number)
                    .append("#").append(notification.priority)
                    .append("#").append(notification.sound)
                    .append("#").append(notification.tickerText)
                    .append("#").append(Arrays.toString(notification.vibrate))
                    .append("#").append((APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? notification.visibility : "x21x")
                    .append("#").append(notification.when)
                    .append("#");
            // The extras count comes first; Bundle.get returns null for a missing key, which is
            // appended as the text "null", so every field stays present.
            Bundle extras = notification.extras;
            sb.append(extras.size())
            .append("#").append((APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? extras.get(Notification.EXTRA_BACKGROUND_IMAGE_URI) : "x21x")
            .append("#").append((APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? extras.get(Notification.EXTRA_BIG_TEXT) : "x21x")
            .append("#").append((APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? extras.get(Notification.EXTRA_COMPACT_ACTIONS) : "x21x")
            .append("#").append(extras.get(Notification.EXTRA_INFO_TEXT))
            .append("#").append(extras.get(Notification.EXTRA_LARGE_ICON))
            .append("#").append(extras.get(Notification.EXTRA_LARGE_ICON_BIG))
            .append("#").append((APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? extras.get(Notification.EXTRA_MEDIA_SESSION) : "x21x")
            .append("#").append(extras.get(Notification.EXTRA_PEOPLE))
            .append("#").append(extras.get(Notification.EXTRA_PICTURE))
            .append("#").append(extras.get(Notification.EXTRA_PROGRESS))
            .append("#").append(extras.get(Notification.EXTRA_PROGRESS_INDETERMINATE))
            .append("#").append(extras.get(Notification.EXTRA_PROGRESS_MAX))
            .append("#").append(extras.get(Notification.EXTRA_SHOW_WHEN))
            .append("#").append(extras.get(Notification.EXTRA_SMALL_ICON))
            .append("#").append(extras.get(Notification.EXTRA_SUB_TEXT))
            .append("#").append(extras.get(Notification.EXTRA_SUMMARY_TEXT))
            .append("#").append((APK_VERSION >= Build.VERSION_CODES.LOLLIPOP) ? extras.get(Notification.EXTRA_TEMPLATE) : "x21x")
            .append("#").append(extras.get(Notification.EXTRA_TEXT))
            .append("#");
            // Each text line is followed by "@@@", then one closing "#"; absent lines give
            // "null#".
            CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (lines != null) {
                for (CharSequence line : lines) {
                    sb.append(line);
                    sb.append("@@@");
                }
                sb.append("#");
            } else {
                sb.append("null").append("#");
            }
            sb.append(extras.get(Notification.EXTRA_TITLE))
                    .append("#").append(extras.get(Notification.EXTRA_TITLE_BIG))
                    .append("#");
        }
        return sb;
    }

    /**
     * Reads wearable actions through NotificationCompat.WearableExtender and appends to sb one
     * entry per remote input: the title plus ":Available" when free-form input is allowed, else
     * ":Unavailable"; an action without remote inputs gives the title plus ":null". For example an
     * action titled Reply with one free-form and one fixed input yields
     * "Reply:Available#Reply:Unavailable#". A null notification returns early without touching sb.
     */
    private static String addWearableExtenderLog(final StringBuilder sb, Notification notification) {
        if (notification == null) {
            return "Notification:null#";
        }
        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(notification);
        final List<NotificationCompat.Action> actions = wearableExtender.getActions();
        for (NotificationCompat.Action action : actions) {
            final RemoteInput[] remoteInputs = action.getRemoteInputs();
            if (remoteInputs == null) {
                sb.append(action.title).append(":null").append("#");
                continue;
            }
            for (RemoteInput remoteInput : remoteInputs) {
                if (remoteInput.getAllowFreeFormInput()) {
                    sb.append(action.title).append(":Available").append("#");
                } else {
                    sb.append(action.title).append(":Unavailable").append("#");
                }
            }
        }
        return sb.toString();
    }

}
