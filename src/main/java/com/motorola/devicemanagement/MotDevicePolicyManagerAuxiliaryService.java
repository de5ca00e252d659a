/*
 * Bound service whose binder offers a single call that turns NFC off.
 */
package com.motorola.devicemanagement;

import android.app.Service;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.IBinder;

public class MotDevicePolicyManagerAuxiliaryService extends Service {

    private final IMotDeviceManagerAuxiliaryService.Stub mBinder = new IMotDeviceManagerAuxiliaryService.Stub() {

        public boolean disableNfc() {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(MotDevicePolicyManagerAuxiliaryService.this);
            // Returns false on a device with no NFC adapter; otherwise returns what disable()
            // reports.
            return adapter != null && adapter.disable();
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
