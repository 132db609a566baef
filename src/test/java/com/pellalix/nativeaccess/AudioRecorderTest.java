/*
 * Drives AudioRecorder through a first start that asks for the microphone permission, then a
 * recording, its stop, and playback. With a shadow recorder that fails, it checks that a failed
 * start can be retried and that a failed stop releases the recorder and clears it.
 */
package com.pellalix.nativeaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.pellalix.Game;
import com.pellalix.MainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * Voice as Unity calls it: doStart is private and reached by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    /**
     * Reads a private static field of AudioRecorder, to inspect its recorder or player.
     */
    private static Object field(String name) throws Exception {
        Field field = AudioRecorder.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void recordThenPlay() throws Exception {
        MainActivity activity = Game.launch();
        Method doStart = AudioRecorder.class.getDeclaredMethod("doStart");
        doStart.setAccessible(true);

        // Without RECORD_AUDIO, the first start fails and requests the permission.
        assertFalse((Boolean) doStart.invoke(null));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Game.answerPermissions(activity, true);
        assertTrue(AudioRecorder.hasAudioPermission(false));

        // With the permission granted, start records from the microphone.
        assertTrue((Boolean) doStart.invoke(null));
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field("mediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        String path = AudioRecorder.stop();
        assertEquals(recorder.getOutputPath(), path);
        // The recording goes to record.amr under the app's files/cache directory.
        assertTrue(path, path.endsWith("/files/cache/record.amr"));
        // A second stop, with nothing recording, returns "".
        assertEquals("", AudioRecorder.stop());

        // The shadow player needs media info for a data source before it can play it: here, 1000
        // ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertTrue(AudioRecorder.playRecord(path));
        MediaPlayer player = (MediaPlayer) field("mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        AudioRecorder.stopPlayRecord();
        // stopPlayRecord releases the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** A microphone that is busy at the first start and whose recordings are too short to stop. */
    @Implements(MediaRecorder.class)
    public static class ShortRecorder extends ShadowMediaRecorder {
        /**
         * Static, so only the first start in the run is busy.
         */
        static boolean busy = true;

        @Implementation
        protected void start() {
            if (busy) {
                busy = false;
                throw new IllegalStateException("microphone busy");
            }
            super.start();
        }

        @Implementation
        protected void stop() {
            // Every stop throws, as it would for a recording too short to end.
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = ShortRecorder.class)
    public void aFailedOrUnfinishedRecordingIsReleased() throws Exception {
        // Granting the permission up front skips the request, so the first doStart fails only on
        // the busy microphone.
        shadowOf(Game.launch().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Method doStart = AudioRecorder.class.getDeclaredMethod("doStart");
        doStart.setAccessible(true);

        assertFalse((Boolean) doStart.invoke(null));
        assertTrue((Boolean) doStart.invoke(null));
        MediaRecorder recorder = (MediaRecorder) field("mediaRecorder");
        // A stop that throws still yields "", releases the recorder and clears the field.
        assertEquals("", AudioRecorder.stop());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(field("mediaRecorder"));
    }
}
