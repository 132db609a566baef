/*
 * Checks that the string ids in this package's R are nonzero and equal the app's own R ids, and
 * that the activity's resources resolve one back to its entry name.
 */
package com.huawei.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.pellalix.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RTest {

    @Test
    public void adStringIdsAreTheAppsOwn() {
        // Launching gives the test an activity whose resources can resolve the ids.
        Activity activity = Game.launch();
        assertNotEquals(0, R.string.identifier_hiad_str_2);
        assertEquals(com.pellalix.R.string.identifier_hiad_str_2, R.string.identifier_hiad_str_2);
        assertEquals(com.pellalix.R.string.identifier_hiad_str_3, R.string.identifier_hiad_str_3);
        assertEquals("identifier_hiad_str_3", activity.getResources().getResourceEntryName(R.string.identifier_hiad_str_3));
    }
}
