/*
 * Enables or disables installed apps by package name, and switches the auxiliary activity on or
 * off, in response to queued intents. Each intent is handled on the IntentService worker thread,
 * one at a time. Package names are checked with isPackageAvailable first, so unknown names are
 * logged and skipped rather than passed to the package manager. Only the two recognised actions
 * change anything.
 */
package com.motorola.devicemanagement;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Slog;

public class BlackListManagerService extends IntentService {

    private static final String TAG = BlackListManagerService.class.getSimpleName();

    public BlackListManagerService() {
        super(TAG);
        // Asks the system to redeliver a pending intent if the process is killed before
        // onHandleIntent returns.
        this.setIntentRedelivery(true);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Slog.d(TAG, "[BEGIN] onHandleIntent");

        PackageManager pm = getPackageManager();

        String action = intent.getAction();

        // An intent with no action does nothing, not even the END log.
        if (action != null) {
            // The enable list is applied before the disable list, so a package named in both ends
            // up disabled.
            if (action.equals("com.motorola.devicemanagement.MOTOROLA_DPM_APP_CONTROL")) {
                /* Enable apps */
                String[] apps = (String[]) intent
                        .getCharSequenceArrayExtra("EXTRA_MOTOROLA_DPM_BLACK_LIST_APP_TO_ENABLE_APPS");

                // A missing extra only logs and moves on; the disable step below still runs.
                if (apps != null) {
                    for (int i = 0; i < apps.length; i++) {
                        if (isPackageAvailable(pm, apps[i])) {
                            Slog.d(TAG, "Enabling package=" + apps[i]);
                            // Flag 0, unlike the DONT_KILL_APP used further down, lets the system
                            // stop the app when its state changes.
                            pm.setApplicationEnabledSetting(apps[i],
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                        } else {
                            Slog.d(TAG, "About to enable package " + apps[i]
                                    + ", but it is not available.");
                        }
                    }
                } else {
                    Slog.d(TAG, "No apps to enable.");
                }

                /* Disable apps */
                apps = (String[]) intent
                        .getCharSequenceArrayExtra("EXTRA_MOTOROLA_DPM_BLACK_LIST_APP_TO_DISABLE_APPS");

                if (apps != null) {
                    for (int i = 0; i < apps.length; i++) {
                        if (isPackageAvailable(pm, apps[i])) {
                            Slog.d(TAG, "Disabling package=" + apps[i]);
                            pm.setApplicationEnabledSetting(apps[i],
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                        } else {
                            Slog.d(TAG, "About to disable package " + apps[i]
                                    + ", but it is not available.");
                        }
                    }
                } else {
                    Slog.d(TAG, "No apps to disable.");
                }

            } else if (action.equals("com.motorola.devicemanagement.MOTOROLA_DPM_DISABLE_TEXT_MESSAGING_SENDTO")) {
                // A missing extra reads as false.
                boolean bDisableTextMessaging = intent.getBooleanExtra(
                        "EXTRA_MOTOROLA_DPM_DISABLE_TEXT_MESSAGING_SENDTO", false);

                // True explicitly enables the activity, while false returns it to its manifest
                // default rather than disabling it. DONT_KILL_APP keeps this process running while
                // its own component changes.
                pm.setComponentEnabledSetting(
                        new ComponentName(this, MotDevicePolicyManagerAuxiliaryActivity.class),
                        (bDisableTextMessaging ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT),
                        PackageManager.DONT_KILL_APP);

                Slog.d(TAG, "Disable Text Messaging SendTo action=" + bDisableTextMessaging);
            }

            Slog.d(TAG, "[END] onHandleIntent");
        }
    }

    /**
     * Returns true only when getPackageInfo finds the package; NameNotFoundException leaves the
     * result false.
     */
    private boolean isPackageAvailable(PackageManager pm, String packageName) {

        boolean bIsPackageAvailable = false;

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            bIsPackageAvailable = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return bIsPackageAvailable;
    }

}
