/*
 * Builds notifications on one fixed channel. The constructor registers that channel where the
 * platform needs channels, and getChannel1Notification returns a builder for it. The caller adds
 * anything else and posts it through getManager.
 */
package com.dranolio.muslimDating.Main;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dranolio.muslimDating.R;

public class NotificationHelper extends ContextWrapper {

    private static final String CHANNEL_1_ID = "channel1";
    private NotificationManager mManager;

    public NotificationHelper(Context base) {
        super(base);
        // Channels exist only from Android O; below it the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel1 = new NotificationChannel(CHANNEL_1_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getManager().createNotificationChannel(channel1);
        }
    }

    public NotificationManager getManager() {
        // Looked up once and then reused on later calls.
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public NotificationCompat.Builder getChannel1Notification(String title, String message) {
        return new NotificationCompat.Builder(this, CHANNEL_1_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_nav_zapping_active);
    }
}
