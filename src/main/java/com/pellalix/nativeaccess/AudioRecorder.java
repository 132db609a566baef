/*
 * Records short voice clips from the microphone and plays audio files back through Android's
 * MediaRecorder and MediaPlayer. doStart checks the microphone permission, makes sure the cache
 * folder exists and records AMR-NB audio into a fixed file; stop ends that recording and returns
 * the file's path. playRecord and stopPlayRecord handle playback of any path. The recorder and the
 * player each sit in one static field, and null means idle, so at most one recording and one
 * playback run at a time. Because the file name never changes, each new recording overwrites the
 * previous one.
 */
package com.pellalix.nativeaccess;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellalix.MainActivity;
import com.pellalix.utility.Debugger;

import java.io.IOException;

public final class AudioRecorder {
    /**
     * Non-null only while a recording runs. doStart refuses to start a second recording while it
     * is set, and stop clears it.
     */
    static private MediaRecorder mediaRecorder;
    /**
     * Holds the current playback. Each playRecord replaces it, and a failed playRecord or
     * stopPlayRecord clears it.
     */
    static private MediaPlayer mediaPlayer;
    /**
     * Returns true only when a new recording actually began. It returns false when permission is
     * missing, when a recording is already running, or when prepare or start fails.
     */
    static private boolean doStart()
    {
        boolean ret = false;
        Debugger.LogI("RECORD_AUDIO doStart");
        // Passing true asks the user when permission is missing, but this call still returns
        // false, so doStart must be called again after the grant.
        if (hasAudioPermission(true)) {
            if (null == mediaRecorder) {
                Debugger.LogI("RECORD_AUDIO doStart");
                String audioDir = FileUtil.externalCacheDir();
                if (!FileUtil.isDirectoryExist(audioDir)) {
                    FileUtil.addDirectory(audioDir);
                }
                // externalCacheDir ends with a slash, so this yields .../files/cache/record.amr;
                // stop rebuilds the same string to return it.
                String audioPath = audioDir + "record.amr";
                // MediaRecorder needs this order: source before output format, format before
                // output file and encoder, and all of them before prepare.
                mediaRecorder = new MediaRecorder();
                // 设置音频录入来源
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // 设置输出格式
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                // 设置输出文件
                mediaRecorder.setOutputFile(audioPath);
                // 设置编码
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // If prepare or start throws, the recorder is released so that a later doStart can
                // try again.
                try {
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    ret = true;
                } catch (Exception e) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                    Log.e("AudioRecorder", e.getMessage());
                }
            }
        }
        
        return ret;
    }
    /**
     * Below Android 6.0 permissions are granted at install time, so this returns true without
     * checking. The request with code 0 is asynchronous: the user's answer arrives later through
     * the activity's permission callback, not through this return value.
     */
    public static boolean hasAudioPermission(Boolean requestIfNeed) {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = MainActivity.Get();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ret = false;
                if (requestIfNeed) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                }
            }
        }
        return ret;
    }
    /**
     * Any previous playback is released first, so a new clip cuts off the old one. prepare is
     * synchronous and blocks the calling thread until the source is ready. The path is not checked
     * beforehand; a failure releases the player and returns false.
     */
    public static boolean playRecord(String path) {
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(false);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e("PlayRecord", "播放失败");
            mediaPlayer.release();
            mediaPlayer = null;
            return false;
        }
    }
    /**
     * Returns the same path doStart wrote to, or an empty string when nothing is recording or the
     * recording could not be finished, e.g. when it was too short.
     */
    public static String stop() {
        // 停止录音，返回录音文件路径
        if (null != mediaRecorder) {
            try {
                // The finally block runs on both paths, so the recorder is always released and the
                // field cleared, and doStart can begin a fresh recording either way.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e("AudioRecorder", "stop failed");
                return "";
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            // The path is rebuilt rather than stored, so it matches doStart's path only while
            // externalCacheDir keeps returning the same folder.
            return FileUtil.externalCacheDir() + "record.amr";
        }
        return "";
    }
    /**
     * Releases the player without stopping it first; does nothing when no playback exists.
     */
    public static void stopPlayRecord() {
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
