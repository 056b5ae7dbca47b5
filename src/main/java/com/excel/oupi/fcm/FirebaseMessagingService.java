/*
 * Turns incoming FCM data messages into system notifications that open NotificationActivity.
 * onMessageReceived unpacks a JSON string held under the data key "message" and passes its title
 * and msg to showNotification, which builds the intent, the channel and the notification and posts
 * it. Each notification gets a random request code and a random id, so several can be on screen at
 * once and each opens with its own text.
 */
package com.excel.oupi.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.excel.oupi.notification.NotificationActivity;
import com.excel.oupi.parentapp.R;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private void showNotification(String title, String msg, String notificationMessage) {

        // Intent that opens the notification screen with the message
        Intent notificationIntent = new Intent(this, NotificationActivity.class);
        notificationIntent.putExtra("NotificationMessage", notificationMessage);
        notificationIntent.putExtra("nType", "nTypeParent");
        // CLEAR_TOP closes activities above an existing NotificationActivity in the task, so the
        // new intent reaches that instance.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Every notification gets a random request code, so it keeps its own message. FLAG_ONE_SHOT
        // lets each PendingIntent fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(),
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build the notification
        String channelId = "fcm_fallback_notification_channel";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(msg);
        builder.setStyle(bigStyle);
        builder.setAutoCancel(true);
        builder.setSound(defaultSoundUri);
        builder.setContentIntent(contentIntent);

        // Add as notification
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification only appears on a channel that exists, so the channel
            // is created before notify. Creating a channel that already exists again changes
            // nothing.
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.fcm_fallback_notification_channel_label), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Ids range from 1 to 5223564; if the same id comes up twice, the later notification
        // replaces the earlier one.
        int notifyID = new Random().nextInt(5223564) + 1; // random id so earlier notifications are not replaced
        manager.notify(notifyID /* ID of notification */, builder.build());

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Notification", "recieved message---");
        if (remoteMessage != null) {
            try{
                // The data payload is a string map, and its "message" value must itself be a JSON
                // object string with title, msg and userId, such as
                // {"title":"T","msg":"M","userId":"7"}. A missing key or malformed JSON throws
                // into the catch below, and no notification is shown.
                JSONObject json = new JSONObject(remoteMessage.getData());
                String mMsg=json.getString("message");
                JSONObject mObjMsg = new JSONObject(mMsg);
                JSONObject mNewObj = new JSONObject();
                mNewObj.put("msg",mObjMsg.getString("msg"));
                mNewObj.put("title",mObjMsg.getString("title"));
                mNewObj.put("userId",mObjMsg.getString("userId"));
                // msg serves both as the visible text and as the extra handed to
                // NotificationActivity. userId only has to be present.
                showNotification(mNewObj.getString("title"),mNewObj.getString("msg"),mNewObj.getString("msg"));
            }catch (Exception e) {
                Log.e("MyFirebaseMsgService", "Fail to handle notification", e);
            }

        }
    }
}
