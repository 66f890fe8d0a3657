/*
 * Turns incoming push messages into system notifications. GCMBroadcastReceiver hands each intent
 * here, and onHandleIntent passes the "message" extra to sendNotification, which parses it as JSON
 * and picks what a tap opens. That can be a browser for a body with exactly one link, the splash
 * screen for reminders, or the notifications screen otherwise. It also hands data to
 * NotificationsActivity and SplashActivity through their static fields, and posts every
 * notification under one fixed ID.
 */
package com.welranor.dynedplus.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.util.Patterns;

import com.welranor.dynedplus.HomeActivity;
import com.welranor.dynedplus.NotificationsActivity;
import com.welranor.dynedplus.R;
import com.welranor.dynedplus.SplashActivity;
import com.welranor.dynedplus.util.HTMLLinkExtractor;
import com.welranor.dynedplus.util.PreferencesUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {
    /**
     * Every message uses ID 0, so a new notification replaces the one still showing.
     */
    public static final int NOTIFICATION_ID = 0;
    NotificationCompat.Builder builder;
    NotificationManager mNotificationManager;

    private String title;
    private String body;
    private String timestamp;
    private String url;
    private String type;

    public GCMIntentService() {
        super(GCMIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            String message = extras.getString("message");

            if (message != null) {
                sendNotification(message);
            }
        }
        // Releases the wake lock the receiver took, and this runs even when there was no message
        // to show.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg) {
        try {
            Log.d("GCMJSON", msg);
            // If the JSON is malformed or any key is missing, the message is dropped, so no field
            // keeps its value from the previous message.
            JSONObject jsonObject = new JSONObject(msg);
            title = jsonObject.getString("title");
            body = jsonObject.getString("body");
            timestamp = jsonObject.getString("date");
            url = jsonObject.getString("url");
            type = jsonObject.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent;

        // Wraps every web URL in the body in an anchor tag so the HTML link extractor can collect
        // them.
        String htmlStrings = body.replaceAll(Patterns.WEB_URL + "{0,1}", "<a href=\"$0\">$0</a>");
        HTMLLinkExtractor extractor = new HTMLLinkExtractor();
        ArrayList<String> itemsLink = extractor.grabHTMLLinksToString(htmlStrings);

        if (itemsLink.size() == 1) {
            String urlLink = itemsLink.get(0);
            if (!(urlLink.startsWith("http://") || urlLink.startsWith("https://"))) {
                urlLink = "http://" + urlLink;
            }
            Intent browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
            contentIntent = PendingIntent.getActivity(this, 0, browserintent, 0);

        } else {
            // Reminders open the splash screen without touching the badge count or the link
            // fields.
            if (type.equalsIgnoreCase("reminder")) {
                contentIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, SplashActivity.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                // Non-reminder messages without a single link raise the stored notification badge
                // count by one.
                PreferencesUtil.getInstance(GCMIntentService.this).setBADGES_NOTIF(PreferencesUtil.getInstance(GCMIntentService.this).getBADGES_NOTIF() + 1);

                // When the home screen is active, any open notifications screen is finished so the
                // tap starts a fresh one that reads the new links. Links are passed through static
                // fields only when there is at least one.
                if (HomeActivity.active) {
                    if (NotificationsActivity.active) {
                        NotificationsActivity.activity.finish();
                    }
                    if (itemsLink.size() > 0) {
                        NotificationsActivity.itemsLink = itemsLink;
                        NotificationsActivity.isManyUrl = true;
                    }
                    contentIntent = PendingIntent.getActivity(this, 0,
                            new Intent(this, NotificationsActivity.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    // Otherwise the flag tells the splash screen that it was opened from a
                    // notification.
                    SplashActivity.isNotification = true;
                    if (itemsLink.size() > 0) {
                        NotificationsActivity.itemsLink = itemsLink;
                        NotificationsActivity.isManyUrl = true;
                    }
                    SplashActivity.isNotification = true;
                    contentIntent = PendingIntent.getActivity(this, 0,
                            new Intent(this, SplashActivity.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }
        }

        // Auto-cancel removes the notification once it is tapped, and the big-text style shows the
        // full body when expanded.
        NotificationCompat.Builder mBuilder =
                (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_dynedplus_notif)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
