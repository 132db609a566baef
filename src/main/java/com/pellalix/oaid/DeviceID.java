/*
 * Checks whether the device's OAID content provider is present, and reads the OAID on a new
 * background thread, handing the getter exactly one callback, success or error, on the main thread
 * through Scheduler.
 */
package com.pellalix.oaid;

import android.content.ContentProviderClient;
import android.content.Context;

import com.pellalix.utility.Scheduler;

public final class DeviceID {
    /**
     * True when the device's identifier provider resolves.
     */
    public static boolean supportedOAID(Context context) {
        // Acquiring a client only tests that the provider's authority resolves; no query is made.
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(DeviceIdentifier.OAID_URI);
        if (client == null) {
            return false;
        }
        // Released at once, so the check holds no connection.
        client.close();
        return true;
    }

    /**
     * Reads the OAID off the main thread and reports it to the getter on the main thread.
     */
    public static void getOAID(final Context context, final IGetter getter) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built inside either the try or the catch and then posted once, so the getter
                // never receives both callbacks; an empty OAID still counts as complete.
                Runnable report;
                try {
                    final String oaid = DeviceIdentifier.query(context);
                    report = new Runnable() {
                        @Override
                        public void run() {
                            getter.onOAIDGetComplete(oaid);
                        }
                    };
                } catch (final Exception e) {
                    report = new Runnable() {
                        @Override
                        public void run() {
                            getter.onOAIDGetError(e);
                        }
                    };
                }
                Scheduler.runOnMainThread(report);
            }
        }).start();
    }
}
