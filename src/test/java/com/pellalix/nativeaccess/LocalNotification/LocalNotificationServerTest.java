package com.pellalix.nativeaccess.LocalNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pellalix.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The reminder service as Android runs it: started by the game with its list, woken by its alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServerTest {
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private ServiceController<LocalNotificationServer> start(MyData... reminders) {
        DataParcelable list = new DataParcelable();
        for (MyData reminder : reminders) {
            list.data.add(reminder);
        }
        Intent intent = new Intent(app, LocalNotificationServer.class).putExtra("DataParcelable", list);
        return Robolectric.buildService(LocalNotificationServer.class, intent).create().startCommand(0, 1);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        java.util.List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        return set.get(0);
    }

    private Notification shown(String title) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void theAlarmShowsTheReminderAndSetsTheNext() {
        long now = System.currentTimeMillis();
        ServiceController<LocalNotificationServer> service = start(
                new MyData("Later", "second", "everyDay", now + 2 * HOUR, app.getPackageName()),
                new MyData("Soon", "first", "once", now + HOUR, app.getPackageName()));
        ShadowAlarmManager.ScheduledAlarm first = alarm();
        assertEquals(now + HOUR, first.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        assertEquals(1, service.get().data.size());
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("NotificationServer", foreground.getChannelId());
        assertFalse(foreground.getSmallIcon() == null);

        service.withIntent(shadowOf(first.operation).getSavedIntent()).startCommand(0, 2);

        Notification notification = shown("Soon");
        assertEquals("first", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("NotificationServer", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(now + 2 * HOUR, alarm().getTriggerAtMs());
    }

    @Test
    public void overdueRepeatingRemindersMoveToTheirNextTime() {
        long now = System.currentTimeMillis();
        long daily = now - 30 * DAY - 3 * HOUR;
        ServiceController<LocalNotificationServer> service = start(new MyData("Daily", "d", "everyDay", daily, app.getPackageName()));
        ShadowAlarmManager.ScheduledAlarm first = alarm();
        long at = first.getTriggerAtMs();
        assertTrue(at > now && at <= now + DAY);
        assertEquals(0, (at - daily) % DAY);
        service.withIntent(shadowOf(first.operation).getSavedIntent()).startCommand(0, 2);
        assertEquals(at + DAY, alarm().getTriggerAtMs());

        long weekly = now - 35 * DAY - 3 * HOUR;
        start(new MyData("Weekly", "w", "everyWeek", weekly, app.getPackageName()));
        at = alarm().getTriggerAtMs();
        assertTrue(at > now && at <= now + 7 * DAY);
        assertEquals(0, (at - weekly) % (7 * DAY));
    }

    @Test
    public void theListSurvivesANewService() {
        long now = System.currentTimeMillis();
        start(new MyData("A", "a", "everyWeek", now + HOUR, app.getPackageName()),
                new MyData("B", "b", "test", now + 3 * HOUR, app.getPackageName())).destroy();

        LocalNotificationServer again = Robolectric.buildService(LocalNotificationServer.class).create().get();
        assertEquals(2, again.data.size());
        assertEquals("A", again.data.get(0).title);
        assertEquals(now + HOUR + 7 * DAY, again.data.get(0).timestamp);
        assertEquals("B", again.data.get(1).title);
        assertEquals(now + 3 * HOUR, again.data.get(1).timestamp);
    }

    @Test
    public void anAlarmAfterTheListWasLostStillShows() {
        Intent alarm = new Intent(app, LocalNotificationServer.class).putExtra("flag", 1).putExtra("title", "Lost")
                .putExtra("body", "l").putExtra("type", "once").putExtra("id", 100).putExtra("package", app.getPackageName());
        Robolectric.buildService(LocalNotificationServer.class, alarm).create().startCommand(0, 1);
        assertFalse(shown("Lost") == null);
    }

    @Test
    public void anAlarmLackingAFieldShowsNothing() {
        ServiceController<LocalNotificationServer> service = start(
                new MyData("Next", "n", "once", System.currentTimeMillis() + HOUR, app.getPackageName()));
        Intent full = shadowOf(alarm().operation).getSavedIntent();
        for (String field : new String[]{"title", "body", "type", "id", "package"}) {
            Intent lacking = new Intent(full);
            lacking.removeExtra(field);
            service.withIntent(lacking).startCommand(0, 2);
        }
        assertNull(shown("Next"));
        service.withIntent(full).startCommand(0, 3);
        assertFalse(shown("Next") == null);
    }
}
