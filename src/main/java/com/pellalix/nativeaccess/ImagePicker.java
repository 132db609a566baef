/*
 * Lets the app get a square image from the camera or the gallery, crop it, and save it at two
 * sizes. A pick starts at pickFromCamera or pickFromPhoto, which store the listener and sizes in
 * static fields, ask for runtime permissions if needed, and then launch the camera or gallery app.
 * Results come back through the activity listener registered in the static block, which routes
 * them by request code. Camera and gallery results go on to the system crop activity, and the crop
 * result is decoded, scaled to both sizes, saved as JPEG and reported. Only one pick runs at a
 * time: a non-null pickListener marks a pick in progress, and InvokeListener clears it and
 * delivers the paths, or (null, null) on failure, on the main thread.
 */
package com.pellalix.nativeaccess;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellalix.IActivityListener;
import com.pellalix.MainActivity;
import com.pellalix.utility.Debugger;
import com.pellalix.utility.Scheduler;

import java.io.File;
import java.io.FileOutputStream;

public final class ImagePicker {

    /**
     * Path of the crop output file; cropImage sets it before launching the crop activity, and
     * onCropImage decodes it when the result returns.
     */
    private static String cropImagePath;
    /**
     * Set by pickFromCameraInternal to the file the camera app writes; onPickFromCamera hands it
     * to cropImage.
     */
    private static Uri cameraUri; // 拍照后存放照片的地址
    /**
     * Non-null while a pick is in progress. pickFromCamera and pickFromPhoto refuse a new pick
     * while it is set, and InvokeListener clears it.
     */
    public static ImagePickListener pickListener;
    /**
     * Side length of the square crop and width of the large saved image.
     */
    public static int imagePickSize;
    /**
     * Width of the small saved image; its height is scaled by the same factor.
     */
    public static int imageScaleSize;
    static {
        // Class initialization runs this before the body of the first pick method, so the listener
        // is registered before any picker activity or permission request starts.
        MainActivity.ListenActivityEvents(new IActivityListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Forwards every activity result; onActivityResult ignores codes it does not own.
                ImagePicker.onActivityResult(requestCode, resultCode, data) ;
            }
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Goes on with the pick that asked once every permission is granted, else ends it.
                if ((requestCode != CAMERA_PERMISSION_REQUEST && requestCode != PHOTO_PICK_PERMISSION_REQUEST) || pickListener == null) {
                    return;
                }
                // An empty result array, as on a cancelled request, counts as denied; otherwise
                // every entry must be granted.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (!granted) {
                    // Denial ends the pick and frees pickListener for the next one.
                    InvokeListener(null, null);
                } else if (requestCode == CAMERA_PERMISSION_REQUEST) {
                    // Resumes with the sizes and listener stored when the pick began.
                    pickFromCameraInternal(imagePickSize, imageScaleSize, pickListener);
                } else {
                    pickFromPhotoInternal();
                }
            }
        });
    }
    /**
     * Request codes used to route activity and permission results back to this class;
     * onActivityResult and the permission callback above filter on them.
     */
    public final static int ACTIVITY_REQ_PHOTO = 181;
    public final static int ACTIVITY_REQ_CAMERA = 182;
    public final static int ACTIVITY_REQ_CROP_PHOTO = 183;
    public final static int CAMERA_PERMISSION_REQUEST = 191;
    public final static int PHOTO_PICK_PERMISSION_REQUEST = 192;

    /**
     * Reads and clears pickListener before posting, so a second call for the same pick does
     * nothing, and a new pick can start even before the callback runs on the main thread.
     */
    public static void InvokeListener(final String pickImagePath, final String scaleImagePath) {
        final ImagePickListener listener = pickListener;
        pickListener = null;
        if (listener != null) {
            Scheduler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPick(pickImagePath, scaleImagePath);
                }
            });
        }
    }

    /**
     * Sends the chosen image to the system crop activity for a 1:1 crop of imagePickSize by
     * imagePickSize pixels, written as JPEG to a fixed file in the cache camera directory. Because
     * return-data is false, the result comes back through that file, not the intent. Any
     * exception, such as no activity handling the crop action, ends the pick with null paths.
     */
    private static void cropImage(Uri uri) {
        try {
            final int outputX = imagePickSize;
            final int outputY = imagePickSize;

            final Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setType("image/*");

            final Activity activity = MainActivity.Get();
            // 先创建缓存目录
            ImagePicker.mkDir();
            // 缓存的文件名
            String path = FileUtil.externalCacheDir() + "camera/" + "imagepicker.jpg";
            // Kept so onCropImage can find the output after the crop activity returns.
            cropImagePath = path;
            Uri imageUri = Uri.fromFile(new File(path));
            // Replaces the type-only setting above with the source image Uri plus its type.
            intent.setDataAndType(uri, "image/*");  // uri是已经选择的图片Uri
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection

            activity.startActivityForResult(intent, ACTIVITY_REQ_CROP_PHOTO);
        } catch (Exception e) {
            Log.e("ImagePicker", "cropImage:" + e.getMessage());
            InvokeListener(null, null);
        }
    }

    /**
     * Both the camera capture and the crop output go in this directory; onCropImage deletes it
     * once the outputs are saved elsewhere.
     */
    private static void mkDir() {
        // 先创建缓存目录
        String dirPath = FileUtil.externalCacheDir() + "camera/";
        final File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * Request codes other than the three picker codes are ignored. An exception thrown here ends
     * the pick with a null result.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i("ImagePicker", "onActivityResult, requestCode= " + requestCode + ",resultCode=" + resultCode);
        try {
            // Camera and gallery results lead on to the crop step; only the crop result ends the
            // pick with paths.
            switch (requestCode) {
                case ACTIVITY_REQ_CAMERA:
                    ImagePicker.onPickFromCamera(resultCode, data);
                    break;
                case ACTIVITY_REQ_PHOTO:
                    ImagePicker.onPickFromPhoto(resultCode, data);
                    break;
                case ACTIVITY_REQ_CROP_PHOTO:
                    ImagePicker.onCropImage(resultCode, data);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            InvokeListener(null, null);
        }
    }

    /**
     * Decodes the cropped file and saves it at two sizes. For example, with imagePickSize 200 and
     * imageScaleSize 64, a 200 by 200 crop becomes avatar_big.jpg at 200 by 200 and
     * avatar_small.jpg at 64 by 64.
     */
    private static void onCropImage(int resultCode, Intent data) throws Exception {
        if (Activity.RESULT_OK == resultCode) { // result is ok

            // This can be null if the crop app wrote nothing, and scaleAndSaveImage would then
            // throw. onActivityResult catches that and ends the pick.
            final Bitmap pickImage = BitmapFactory.decodeFile(cropImagePath);

            final String cacheDir = FileUtil.externalCacheDir();
            // Fixed names in the cache root, so each pick overwrites the previous outputs.
            final String imagePickPath = cacheDir + "avatar_big.jpg";
            final String scaleImagePath = cacheDir + "avatar_small.jpg";
            scaleAndSaveImage(pickImage, imagePickSize, imagePickPath);
            scaleAndSaveImage(pickImage, imageScaleSize, scaleImagePath);

            // The listener is notified before the cleanup below; the reported files lie outside
            // camera/ and are not removed by it.
            InvokeListener(imagePickPath, scaleImagePath);

            // 操作完成后删除camera目录
            String dPath = cacheDir + "camera/";
            FileUtil.delDirectory(dPath);

        } else {
            Log.e("ImagePicker", "ACTIVITY_REQ_CROP_PHOTO failed with code: " + resultCode);
            InvokeListener(null, null);
        }
    }

    private static void onPickFromCamera(int resultCode, Intent data) {
        // The camera wrote its photo to cameraUri through EXTRA_OUTPUT, so the result intent is
        // not read.
        if (Activity.RESULT_OK == resultCode) {
            cropImage(cameraUri);
        } else {
            Log.e("ImagePicker", "ACTIVITY_REQ_CAMERA not completion: " + resultCode);
            InvokeListener(null, null);
        }
    }

    private static void onPickFromPhoto(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // Assumes a successful gallery result always carries data. A null intent throws here
            // and ends up in the catch in onActivityResult, which ends the pick.
            Uri uri = data.getData();
            ImagePicker.cropImage(uri);
        } else {
            Log.e("ImagePicker", "ACTIVITY_REQ_PHOTO not completion: " + resultCode);
            InvokeListener(null, null);
        }
    }

    /**
     * Stores the listener and sizes in the static fields so the permission callback can resume the
     * pick later. If another pick is in progress, the new listener gets (null, null) on the main
     * thread and the running pick is left alone.
     */
    public static void pickFromCamera(int imagePickSize0
            , int imageScaleSize0
            , final ImagePickListener listener) {

        if (pickListener != null) {
            Scheduler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPick(null, null);
                }
            });
            return;
        }
        pickListener = listener;
        imagePickSize = imagePickSize0;
        imageScaleSize = imageScaleSize0;


        // Runtime permissions exist only from Android 6.0; older versions go straight to the
        // camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Activity activity = MainActivity.Get();
            try {
                Debugger.LogI("ContextCompat has checkCallPhonePermission");
                int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                // If any of the three is missing, all three are requested together.
                if (cameraPermission != PackageManager.PERMISSION_GRANTED
                        || writePermission != PackageManager.PERMISSION_GRANTED
                        || readPermission != PackageManager.PERMISSION_GRANTED) {
                    // The pick waits here with pickListener set; the permission callback in the
                    // static block goes on with it or ends it once the player answers.
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            },
                            CAMERA_PERMISSION_REQUEST);
                } else {
                    ImagePicker.pickFromCameraInternal(imagePickSize, imageScaleSize, pickListener);
                }// end if-else main logic
            } catch (Exception exp) {
                // if no runtime checkPermission, go to the code directly
                ImagePicker.pickFromCameraInternal(imagePickSize, imageScaleSize, pickListener);
            }
        } else {
            Debugger.LogI("Build version sdk_INI = " + String.valueOf(Build.VERSION.SDK_INT));
            ImagePicker.pickFromCameraInternal(imagePickSize, imageScaleSize, pickListener);
        }
    }

    /**
     * Launches the camera app to write a full-size photo to a new file in the cache camera
     * directory. On Android 7.0 and later it checks the three permissions again; if any is
     * missing, it requests them and returns, leaving the pick waiting for the callback.
     */
    public static void pickFromCameraInternal(int imagePickSize
            , int imageScaleSize
            , final ImagePickListener listener) {
        Activity activity = MainActivity.Get();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (cameraPermission != PackageManager.PERMISSION_GRANTED
                        || writePermission != PackageManager.PERMISSION_GRANTED
                        || readPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            },
                            CAMERA_PERMISSION_REQUEST);
                    return;
                }
                // The policy is built before detectFileUriExposure is called, so the installed
                // policy has no detections; that later call changes only the builder.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }

            // 先创建缓存目录
            ImagePicker.mkDir();
            // 缓存的文件名
            String cacheDir = FileUtil.externalCacheDir() + "camera/";
            // The file is named from the current time in milliseconds, so each capture gets its
            // own file.
            String path = cacheDir + System.currentTimeMillis() + ".jpg";
            // A file Uri is handed to the camera app through EXTRA_OUTPUT.
            cameraUri = Uri.fromFile(new File(path));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            activity.startActivityForResult(intent, ImagePicker.ACTIVITY_REQ_CAMERA);
        } catch (Exception error) {
            Log.e("ImagePicker", error.getMessage());
            InvokeListener(null, null);
        }
    }

    /**
     * Same flow as pickFromCamera, but it asks only for the two storage permissions. If a pick is
     * already in progress, the new listener gets (null, null) at once on the calling thread rather
     * than posted to the main thread.
     */
    public static void pickFromPhoto(int imagePickSize0, int imageScaleSize0, final ImagePickListener listener) {
        if (pickListener != null) {
            listener.onPick(null,  null);
            return;
        }
        pickListener = listener;
        imagePickSize = imagePickSize0;
        imageScaleSize = imageScaleSize0;

        // Below Android 6.0 there are no runtime permissions to ask for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Activity activity = MainActivity.Get();
            try {
                Debugger.LogI("ContextCompat has checkSelfPermission");
                // When ContextCompat or its checkSelfPermission is missing, the catch below opens
                // the gallery straight away.
                Class<?> cContextCompat = Class.forName("androidx.core.content.ContextCompat");
                cContextCompat.getDeclaredMethod("checkSelfPermission", Context.class, String.class);
                int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (writePermission != PackageManager.PERMISSION_GRANTED
                        || readPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            },
                            PHOTO_PICK_PERMISSION_REQUEST);
                    // wait until onRequestPermissionsResult finished
                    return;
                }
                // Both storage permissions are already granted, so the gallery opens now.
                ImagePicker.pickFromPhotoInternal();
            } catch (Exception exp) {
                // no permission runtime
                Debugger.LogI("ContextCompat Does not have checkSelfPermission");
                ImagePicker.pickFromPhotoInternal();
            }
        } else {
            ImagePicker.pickFromPhotoInternal();
        }// end if-else main logic

    }

    /**
     * Opens the gallery with ACTION_PICK on external images. The chosen Uri comes back in the
     * result intent, and onPickFromPhoto passes it to cropImage. It is also called from the
     * permission callback once storage access is granted.
     */
    public static void pickFromPhotoInternal()
    {
        try {
            // Same StrictMode step as in pickFromCameraInternal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }

            final Activity activity = MainActivity.Get();

            final Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            activity.startActivityForResult(intent, ImagePicker.ACTIVITY_REQ_PHOTO);
        } catch (Exception e) {
            Log.e("ImagePicker ERROR", e.getMessage());
            InvokeListener(null, null);
        }
    }

    /**
     * Scales both axes by newSize over the width, which keeps the aspect ratio: a 400 by 300
     * bitmap with newSize 100 gets scale 0.25 and becomes 100 by 75. Missing parent directories
     * are created first, and an existing file is overwritten.
     */
    private static void scaleAndSaveImage(final Bitmap bitmap, final int newSize, final String path) throws Exception {
        float scale = (float)newSize / bitmap.getWidth();
        final Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        final Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        final File file = new File(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // JPEG at quality 80. The stream is closed whether or not compress and flush succeed.
        try (final FileOutputStream fos = new FileOutputStream(file)) {
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        }
    }

}
