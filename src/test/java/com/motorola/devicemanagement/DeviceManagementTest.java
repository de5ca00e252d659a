/*
 * Robolectric tests drive the device-management components through their intents and binder
 * interface. They check the effects through the shadowed PackageManager, NotificationManager and
 * NfcAdapter. Each handle call builds a fresh intent service and runs one intent through it. The
 * text-messaging switch must be turned on before the auxiliary activity resolves the SENDTO
 * intent.
 */
package com.motorola.devicemanagement;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagementTest {

    /**
     * Every action name is this prefix plus a suffix such as APP_CONTROL or
     * DISABLE_TEXT_MESSAGING_SENDTO.
     */
    private static final String DPM = "com.motorola.devicemanagement.MOTOROLA_DPM_";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    /**
     * The same SENDTO intent is used both to query which activity resolves it and to launch the
     * auxiliary activity.
     */
    private final Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5550100"));

    private void handle(Intent intent) {
        // Calling create and then handleIntent runs the service's intent handling on the test
        // thread, so its effects can be asserted right after the call returns.
        Robolectric.buildIntentService(BlackListManagerService.class, intent).create().handleIntent();
    }

    private void switchTextMessaging(boolean disable) {
        handle(new Intent(DPM + "DISABLE_TEXT_MESSAGING_SENDTO")
                .putExtra("EXTRA_MOTOROLA_DPM_DISABLE_TEXT_MESSAGING_SENDTO", disable));
    }

    private void assertStates(int a, int b) {
        assertEquals(a, pm.getApplicationEnabledSetting("com.example.a"));
        assertEquals(b, pm.getApplicationEnabledSetting("com.example.b"));
    }

    @Test
    public void appControlChangesInstalledPackagesOnly() {
        // Only a and b are installed; com.example.missing is never installed, so the disable list
        // below mixes known and unknown packages.
        for (String name : new String[] {"com.example.a", "com.example.b"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(pm).installPackage(info);
        }
        handle(new Intent(DPM + "APP_CONTROL").putExtra("EXTRA_MOTOROLA_DPM_BLACK_LIST_APP_TO_DISABLE_APPS",
                new String[] {"com.example.a", "com.example.missing", "com.example.b"}));
        // Both installed packages must end up disabled even though the uninstalled name sits
        // between them in the list.
        assertStates(COMPONENT_ENABLED_STATE_DISABLED, COMPONENT_ENABLED_STATE_DISABLED);
        handle(new Intent(DPM + "APP_CONTROL").putExtra("EXTRA_MOTOROLA_DPM_BLACK_LIST_APP_TO_ENABLE_APPS",
                new String[] {"com.example.a"}));
        // An enable list naming only a re-enables a and leaves b disabled, so the two lists act
        // per package.
        assertStates(COMPONENT_ENABLED_STATE_ENABLED, COMPONENT_ENABLED_STATE_DISABLED);
        // An APP_CONTROL intent carrying neither extra must leave both states unchanged.
        handle(new Intent(DPM + "APP_CONTROL"));
        assertStates(COMPONENT_ENABLED_STATE_ENABLED, COMPONENT_ENABLED_STATE_DISABLED);
    }

    @Test
    public void textMessagingSwitchTurnsTheRefusingActivityOnAndOff() {
        // Before the switch, no activity answers the SENDTO intent at all.
        assertTrue(pm.queryIntentActivities(sendTo, 0).isEmpty());
        switchTextMessaging(true);
        assertEquals(MotDevicePolicyManagerAuxiliaryActivity.class.getName(),
                pm.resolveActivity(sendTo, 0).activityInfo.name);
        switchTextMessaging(false);
        assertTrue(pm.queryIntentActivities(sendTo, 0).isEmpty());
    }

    private Activity start(Intent intent) {
        return Robolectric.buildActivity(MotDevicePolicyManagerAuxiliaryActivity.class, intent).create().get();
    }

    @Test
    public void activityRefusesTextMessagingWithOneNotification() {
        switchTextMessaging(true);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // A VIEW intent still finishes the activity but posts no notification; only the SENDTO
        // launch below posts one.
        assertTrue(start(new Intent(Intent.ACTION_VIEW)).isFinishing());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        assertTrue(start(sendTo).isFinishing());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.text_messaging_not_allowed_title), shadowOf(posted).getContentTitle());
        assertEquals(app.getString(R.string.text_messaging_not_allowed_desc), shadowOf(posted).getContentText());
    }

    private IMotDeviceManagerAuxiliaryService bind() {
        // asInterface on the binder returned by onBind(null) yields an in-process object, so each
        // call runs directly in the service.
        return IMotDeviceManagerAuxiliaryService.Stub.asInterface(
                Robolectric.buildService(MotDevicePolicyManagerAuxiliaryService.class).create().get().onBind(null));
    }

    @Test
    public void nfcCannotBeTurnedOffWithoutHardware() throws Exception {
        // With no NFC hardware set up, disableNfc reports false.
        assertFalse(bind().disableNfc());
    }

    @Test
    public void boundClientTurnsNfcOff() throws Exception {
        // The hardware flag, the NFC system feature and an enabled adapter are all set up, so the
        // service has a live adapter to turn off.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(true);
        assertTrue(bind().disableNfc());
        assertFalse(adapter.isEnabled());
    }
}
