/*
 * Checks the battery level read from a battery broadcast, and that, with no OAID, getUUID gives
 * one canonical UUID for every context argument, including null.
 */
package com.pellalix.nativeaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pellalix.Game;
import com.pellalix.MainActivity;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceToolTest {

    @Test
    public void deviceInfoWithoutOaidOrImei() {
        MainActivity activity = Game.launch();
        // Level 45 out of scale 50 is 90 percent, once idling the main looper delivers the
        // broadcast.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, DeviceTool.getBatteryLevel());

        String uuid = DeviceTool.getUUID();
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertEquals(uuid, DeviceTool.getUUID(activity));
        assertEquals(uuid, DeviceTool.getUUID(null));
        assertFalse(DeviceTool.getUniqueID().isEmpty());
    }
}
