package com.pellalix.utility;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebuggerTest {

    @Test
    public void logsUnderTheNativeTagAtTheirLevels() {
        Debugger.LogD("d");
        Debugger.LogE("e");
        Debugger.LogI("i");
        Debugger.LogW("w");
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NirvanaNative")) {
            lines.add(item.type + " " + item.msg);
        }
        assertEquals(List.of(Log.DEBUG + " d", Log.ERROR + " e", Log.INFO + " i", Log.WARN + " w"), lines);
    }
}
