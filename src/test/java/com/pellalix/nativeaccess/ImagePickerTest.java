/*
 * Starts gallery and camera picks through ImagePicker, and answers the permission dialogs and the
 * started apps' results through MainActivity. It checks that a finished crop yields two files
 * whose widths are the requested big and small sizes. Denied, cancelled, empty or overlapping
 * picks give the listener null for both paths.
 */
package com.pellalix.nativeaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.pellalix.Game;
import com.pellalix.MainActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Avatar picks through MainActivity; the test plays the camera, gallery and crop apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    /**
     * Granted beforehand in the cancel test, so no permission request interrupts the picks.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private MainActivity activity;
    private ShadowActivity shadow;
    private final List<String> picks = new ArrayList<>();
    /**
     * Records each result as "big|small"; null paths show as "null".
     */
    private final ImagePickListener listener = (big, small) -> picks.add(big + "|" + small);

    @Before
    public void launch() {
        activity = Game.launch();
        shadow = shadowOf(activity);
    }

    /** The next app the activity started for a result. */
    private Intent started(String action) {
        // Takes the next activity started for a result and fails if its action differs, so the
        // flow's order is checked step by step.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        return request;
    }

    /** Plays the app the activity started: its result arrives through MainActivity. */
    private Intent answer(String action, int resultCode, Intent data) {
        return answer(started(action), resultCode, data);
    }

    private Intent answer(Intent request, int resultCode, Intent data) {
        shadow.receiveResult(request, resultCode, data);
        return request;
    }

    /** Plays the app that writes a square picture to the EXTRA_OUTPUT of its request. */
    private Intent writePicture(Intent request) throws Exception {
        // Writes a 600 by 600 JPEG to the file the request names, as a camera or crop app would,
        // then reports success.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return answer(request, Activity.RESULT_OK, null);
    }

    private void assertPicked(int big, int small) {
        // Idles first, so a pick delivered through the main looper has arrived.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picks.size());
        String[] paths = picks.get(0).split("\\|");
        assertTrue(paths[0].endsWith("avatar_big.jpg") && paths[1].endsWith("avatar_small.jpg"));
        // The widths show that the 600 px source was scaled to each requested size, here 256 and
        // 64.
        assertEquals(big, BitmapFactory.decodeFile(paths[0]).getWidth());
        assertEquals(small, BitmapFactory.decodeFile(paths[1]).getWidth());
        picks.clear();
    }

    @Test
    public void galleryPickIsCroppedAndSavedInTwoSizes() throws Exception {
        ImagePicker.pickFromPhoto(256, 64, listener);
        // A gallery pick first asks for permissions under PHOTO_PICK_PERMISSION_REQUEST.
        assertEquals(ImagePicker.PHOTO_PICK_PERMISSION_REQUEST, shadow.getLastRequestedPermission().requestCode);
        Game.answerPermissions(activity, true);
        answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // The chosen image goes straight to a crop request at 1:1 aspect and the requested big
        // size.
        Intent crop = started("com.android.camera.action.CROP");
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        assertEquals(256, crop.getIntExtra("outputX", 0));
        writePicture(crop);
        assertPicked(256, 64);
    }

    @Test
    public void cameraPickWaitsForThePermissions() throws Exception {
        ImagePicker.pickFromCamera(256, 64, listener);
        assertEquals(ImagePicker.CAMERA_PERMISSION_REQUEST, shadow.getLastRequestedPermission().requestCode);
        // Denied permissions end the pick with null paths, delivered after the looper runs.
        Game.answerPermissions(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("null|null"), picks);
        picks.clear();

        ImagePicker.pickFromCamera(256, 64, listener);
        Game.answerPermissions(activity, true);
        Intent camera = writePicture(started(MediaStore.ACTION_IMAGE_CAPTURE));
        Intent crop = started("com.android.camera.action.CROP");
        // The crop reads the same URI the camera was told to write.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        writePicture(crop);
        assertPicked(256, 64);
    }

    @Test
    public void cancelledFailedOrOverlappingPicksGetNothing() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA_PERMISSIONS);
        ImagePicker.pickFromPhoto(256, 64, listener);
        List<String> second = new ArrayList<>();
        // A pick started while another is pending fails at once, without disturbing the first.
        ImagePicker.pickFromPhoto(256, 64, (big, small) -> second.add(big + "|" + small));
        assertEquals(Arrays.asList("null|null"), second);
        answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Cancelling the crop ends the first pick with null paths.
        answer("com.android.camera.action.CROP", Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("null|null"), picks);

        picks.clear();
        ImagePicker.pickFromCamera(256, 64, listener);
        // Cancelling the camera also yields null paths.
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("null|null"), picks);

        picks.clear();
        ImagePicker.pickFromPhoto(256, 64, listener);
        // A gallery result with no data yields null paths.
        answer(Intent.ACTION_PICK, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("null|null"), picks);
    }
}
