/*
 * Opening the camera needs both a live preview surface and the camera permission, so
 * surfaceCreated, onResume and onRequestPermissionsResult each try openCamera once their own
 * condition holds. A decode thread lives from onResume to onPause. Frames travel in a loop: the
 * one-shot preview callback delivers a frame, onPreviewFrame posts it to the decode thread, the
 * text is posted back to the main thread, and onDecoded either finishes or asks for the next
 * frame. The fields camera, hasSurface and decodeHandler are shared state that tell each step
 * whether it may go on.
 */
package com.smart.ezlife.zxing.zingui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.smart.ezlife.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code with the back camera. Preview frames are decoded one at a time off the main
 * thread; the first code read is returned as the extra "result" with RESULT_OK. Without the camera
 * or its permission the screen closes with RESULT_CANCELED.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int REQUEST_CODE_CAMERA = 1003;

    private SurfaceHolder surfaceHolder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; openCamera is only called while it is
     * true, since the preview needs the surface.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * Used only on the decode thread, and only for one frame at a time, so it is never used
     * concurrently.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Bound to the main looper because it is created in onCreate; decode results come back through
     * it.
     */
    private Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        mainHandler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread is made on each resume because onPause quits the old one.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The camera then opens from onRequestPermissionsResult, once permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else if (hasSurface) {
            // If the surface is not there yet, surfaceCreated opens the camera instead.
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        decodeThread.quit();
        decodeThread = null;
        // A null handler makes onPreviewFrame drop any frame that arrives after the pause.
        decodeHandler = null;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An empty result, such as from an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasSurface) {
                    openCamera();
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // The surface may appear after permission was granted, so this path opens the camera too.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        // The camera is released here because its preview draws onto this surface.
        closeCamera();
    }

    /**
     * Opens the default (back) camera on the surface and asks for the first frame. Does nothing if
     * it is open already.
     */
    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            // Rotates only the on-screen preview for portrait; frame bytes keep the sensor's
            // orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Only the next frame is delivered; onDecoded re-arms the callback after each failed
            // decode.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a camera that was opened but failed later in setup.
            closeCamera();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Frames are NV21; their luminance plane is all zxing needs. Each frame is decoded before the
     * next one is asked for.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (decodeHandler == null || data == null) {
            return;
        }
        // Read on the main thread when the frame arrives, so the decode thread never touches the
        // camera.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(text);
                    }
                });
            }
        });
    }

    /**
     * Returns the text of the code in the frame, or null when none is found.
     */
    private String decode(byte[] data, int width, int height) {
        // Uses the whole frame with no crop or mirroring; the first width*height bytes of NV21 are
        // the luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = reader.decodeWithState(bitmap);
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Clears the reader's state after each frame, whether or not it found a code.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        if (text != null) {
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
            finish();
        } else if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }
}
