/*
 * Has no screen of its own. When launched with ACTION_SENDTO it posts an auto-cancelling error
 * notification saying text messaging is not allowed. It then finishes, whatever the action.
 */
package com.motorola.devicemanagement;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

/*
 * Activity used as part of the MotDevicePolicyManager extension.
 */
public class MotDevicePolicyManagerAuxiliaryActivity extends Activity {

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_SENDTO.equals(action)) {

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            String title = getString(R.string.text_messaging_not_allowed_title);
            String text = getString(R.string.text_messaging_not_allowed_desc);

            Notification notification = new Notification.Builder(this).setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(android.R.drawable.stat_notify_error)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND).build();

            // The fixed id 1 makes each later attempt replace the same notification instead of
            // adding another.
            notificationManager.notify(1, notification);
        }

        // Called for every action, so the activity never stays on screen.
        finish();
    }
}
