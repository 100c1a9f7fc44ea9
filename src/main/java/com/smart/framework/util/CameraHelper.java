package com.smart.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.smart.ezlife.MyApp;

import java.io.File;

/**
 * Head picture from the gallery (request 801) or the camera (802), then cropped (the caller's
 * 803) into IMAGE_DIR/camera_file.jpg.
 */
public class CameraHelper {
    public static final String IMAGE_DIR = StorageUtil.getExternalDirPath("image") + File.separator;
    private static final String CAMERA_FILE = "camera_file.jpg";
    private static final String AUTHORITY = "com.smart.ezlife.fileprovider";
    private static final int REQUEST_GALLERY = 801;
    private static final int REQUEST_CAMERA = 802;

    public static void pickImageFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * The camera writes its picture to the camera file.
     */
    public static void captureImage(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraFileUri());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * content:// URI of the camera file, through the app's FileProvider; the directory is created
     * when missing.
     */
    public static Uri getCameraFileUri() {
        Context context = MyApp.getInstance();
        File dir = new File(IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return FileProvider.getUriForFile(context, AUTHORITY, new File(dir, CAMERA_FILE));
    }

    /**
     * Crop intent that writes the result to the camera file. Zero aspect or output sizes leave
     * that setting to the crop activity.
     */
    public static Intent buildCropIntent(Uri source, int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraFileUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * The cropped picture, or null when the camera file is missing or unreadable.
     */
    public static Bitmap loadCameraBitmap(Context context) {
        File file = new File(IMAGE_DIR + CAMERA_FILE);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
