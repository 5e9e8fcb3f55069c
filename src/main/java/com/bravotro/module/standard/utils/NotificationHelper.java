/*
 * Posts ongoing notifications in three groups, each on a channel created lazily on first use: call
 * notices under the tag "call", talk-group notices under the tag "ptt", and the system builder
 * used by the screen-capture service. The ids of posted call and PTT notices are recorded in
 * static sets, so that cancelCallNotif and cancelChannelNotif can cancel every id posted under
 * their tag and then forget them. The system notice is cancelled by its fixed id instead. Tapping
 * a call or PTT notice opens its screen through a PendingIntent whose request code is the
 * notification id.
 */
package com.bravotro.module.standard.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;

import java.util.HashSet;
import java.util.Set;

/**
 * The module's ongoing notifications: a call (tapping reopens the call screen), a talk group
 * (reopens the PTT screen) and system notices such as the screen-capture one. Each kind has its
 * own channel on Android O and later, and can be cancelled as a whole.
 */
public class NotificationHelper {

    /**
     * createChannel skips a channel that already exists. A changed name or importance here
     * therefore does not reach devices where the channel was created earlier.
     */
    private static final String CHANNEL_CALL = "rds_module_call";
    private static final String CHANNEL_PTT = "rds_module_ptt";
    private static final String CHANNEL_SYSTEM = "rds_module_system";

    /**
     * The tags keep call and PTT notices apart: the same int id under each tag is a separate
     * notification.
     */
    private static final String TAG_CALL = "call";
    private static final String TAG_PTT = "ptt";

    /**
     * Id of the system notice (the screen-capture service shows it while it runs).
     */
    public static final int WIN_NOTIFICATION_ID = 3000;

    private static final String PTT_ACTIVITY = "com.bravotro.module.standard.ui.ptt.PttActivity";

    /**
     * Each set holds the ids posted under its tag since the last cancel. The set is shared
     * statically by every caller and serves as its own lock in notify and cancel.
     */
    private static final Set<Integer> callIds = new HashSet<>();
    private static final Set<Integer> pttIds = new HashSet<>();

    private NotificationHelper() {
    }

    private static class NotificationHelperHolder {
        private static final NotificationHelper INSTANCE = new NotificationHelper();
    }

    public static NotificationHelper getInstance() {
        return NotificationHelperHolder.INSTANCE;
    }

    /**
     * A builder on the system channel with the app's icon and name; the caller adds the rest.
     */
    public NotificationCompat.Builder createSystem() {
        Context context = RdsContext.getContext();
        // This runs on every call and does nothing once the channel exists.
        createChannel(context, CHANNEL_SYSTEM, "系统通知", NotificationManager.IMPORTANCE_LOW);
        return new NotificationCompat.Builder(context, CHANNEL_SYSTEM)
                .setSmallIcon(appIcon(context))
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * A call in progress or ringing; tapping it reopens the call screen of session callId.
     */
    public static void showCallNotice(Context context, int id, String title, String content, String callId, int iconRes) {
        showCall(context, id, title, content, callId, iconRes);
    }

    /**
     * An outgoing call; tapping it reopens the call screen of session callId.
     */
    public static void showCallOutNotice(Context context, int id, String title, String content, String callId, int iconRes) {
        showCall(context, id, title, content, callId, iconRes);
    }

    private static void showCall(Context context, int id, String title, String content, String callId, int iconRes) {
        Intent intent = new Intent(IMSmanager.ACTION_SIP_CALL_UI);
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            // The call screen takes a numeric session id. A callId that is not a decimal long,
            // null included, is passed as -1.
            intent.putExtra("sessionId", Long.parseLong(callId));
        } catch (NumberFormatException e) {
            intent.putExtra("sessionId", -1L);
        }
        createChannel(context, CHANNEL_CALL, "通话", NotificationManager.IMPORTANCE_HIGH);
        // The notification id is also the PendingIntent request code, so two calls with different
        // ids keep separate intents instead of sharing one.
        notify(context, TAG_CALL, callIds, id, build(context, CHANNEL_CALL, title, content, iconRes, intent, id));
    }

    /**
     * The user is in a talk group; tapping it reopens the PTT screen.
     */
    public static void showPttNotice(Context context, int id, String title, String content, int iconRes) {
        Intent intent = new Intent();
        intent.setClassName(context, PTT_ACTIVITY);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        createChannel(context, CHANNEL_PTT, "对讲", NotificationManager.IMPORTANCE_DEFAULT);
        notify(context, TAG_PTT, pttIds, id, build(context, CHANNEL_PTT, title, content, iconRes, intent, id));
    }

    public static void cancelCallNotif(Context context) {
        cancel(context, TAG_CALL, callIds);
    }

    public static void cancelChannelNotif(Context context) {
        cancel(context, TAG_PTT, pttIds);
    }

    public static void cancelWinNotif(Context context) {
        // The system notice is not tracked in a set; it is posted and cancelled under
        // WIN_NOTIFICATION_ID with no tag.
        NotificationManagerCompat.from(context).cancel(WIN_NOTIFICATION_ID);
    }

    private static android.app.Notification build(Context context, String channel, String title, String content,
                                                  int iconRes, Intent intent, int requestCode) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code. Re-posting id 5 for a new call therefore points the tap at the new
        // sessionId. FLAG_IMMUTABLE exists only from API 23, hence the version check.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        return new NotificationCompat.Builder(context, channel)
                .setSmallIcon(iconRes != 0 ? iconRes : appIcon(context))
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build();
    }

    private static void notify(Context context, String tag, Set<Integer> ids, int id, android.app.Notification notification) {
        synchronized (ids) {
            ids.add(id);
        }
        NotificationManagerCompat.from(context).notify(tag, id, notification);
    }

    private static void cancel(Context context, String tag, Set<Integer> ids) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        synchronized (ids) {
            // Only ids posted through notify since the last clear are cancelled. Notifications
            // posted under the same tag by other code are left alone.
            for (Integer id : ids) {
                manager.cancel(tag, id);
            }
            ids.clear();
        }
    }

    private static void createChannel(Context context, String id, String name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(id) == null) {
                manager.createNotificationChannel(new NotificationChannel(id, name, importance));
            }
        }
    }

    private static int appIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        // An application without an icon attribute has icon 0, so the platform's default app icon
        // is used in its place.
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }
}
