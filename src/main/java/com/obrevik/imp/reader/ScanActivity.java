/*
 * Reads barcodes from the camera preview and reports them on screen. When the activity was started
 * with ACTION_SCAN, it also reports them as the activity result. onCreate fixes the decoding hints
 * from the SCAN_FORMATS extra, and onResume obtains the camera permission and opens the camera.
 * The preview starts once the camera is open and the surface exists, whichever of the two happens
 * last. Each preview frame's luminance plane goes through one shared MultiFormatReader, and a
 * decoded code is handed to showResult. onPause releases the camera, so every resume opens it
 * again.
 */
package com.obrevik.imp.reader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obrevik.imp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Code reader for action com.obrevik.imp.reader.SCAN: decodes the formats named in the
 * SCAN_FORMATS extra from camera preview frames and shows what it read.
 */
public class ScanActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = "ScanActivity";
    public static final String ACTION_SCAN = "com.obrevik.imp.reader.SCAN";
    public static final String SCAN_FORMATS = "SCAN_FORMATS";
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    /**
     * One reader is reused for every frame. Its hints are set once in onCreate and stay in force
     * for each decodeWithState call.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Becomes NATIVE_APP_INTENT only when the launch action is ACTION_SCAN; showResult uses it to
     * decide whether to set an activity result.
     */
    private IntentSource source = IntentSource.NONE;
    private TextView tvResult;
    private SurfaceHolder holder;
    /**
     * surfaceCreated sets this and surfaceDestroyed clears it. openCamera starts the preview only
     * while it is true.
     */
    private boolean surfaceReady = false;
    /**
     * Limits the permission request to once per activity instance. onResume runs again after the
     * system dialog closes, so a denial leaves the camera closed instead of prompting in a loop.
     */
    private boolean permissionAsked = false;
    Camera camera;
    /**
     * Read when the camera opens; onPreviewFrame sizes the luminance plane with these values.
     */
    private int previewWidth;
    private int previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        tvResult = (TextView) findViewById(R.id.tv_scan_result);
        holder = ((SurfaceView) findViewById(R.id.sv_scan_preview)).getHolder();
        holder.addCallback(this);

        Intent intent = getIntent();
        if (ACTION_SCAN.equals(intent.getAction())) {
            source = IntentSource.NATIVE_APP_INTENT;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // These hints apply to every later decodeWithState call on this reader.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, parseFormats(intent.getStringExtra(SCAN_FORMATS)));
        reader.setHints(hints);
    }

    /** Comma-separated BarcodeFormat names; none or no known name leaves every format allowed. */
    private List<BarcodeFormat> parseFormats(String formats) {
        List<BarcodeFormat> list = new ArrayList<BarcodeFormat>();
        if (formats != null) {
            // For example, "QR_CODE, EAN_13,FOO" gives [QR_CODE, EAN_13] and logs a warning for
            // FOO. Names are trimmed, but valueOf needs the exact constant name, so case matters.
            for (String name : formats.split(",")) {
                try {
                    list.add(BarcodeFormat.valueOf(name.trim()));
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Unknown format " + name);
                }
            }
        }
        if (list.isEmpty()) {
            for (BarcodeFormat format : BarcodeFormat.values()) {
                list.add(format);
            }
        }
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runtime permissions exist only from API 23, and checkSelfPermission is only called
        // there. Below that, the camera opens directly.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionAsked) {
                permissionAsked = true;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            }
            // The camera stays closed here; onRequestPermissionsResult opens it once the
            // permission is granted.
            return;
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or a cancelled request with empty grantResults, leaves the camera closed.
        // permissionAsked keeps onResume from asking again.
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview callback is cleared before the camera is stopped and released, so no frame
        // is delivered for a released camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field lets openCamera open a fresh camera on the next resume.
            camera = null;
        }
    }

    private void openCamera() {
        // Prevents opening twice, since both onResume and onRequestPermissionsResult call this
        // method.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera. It throws a
            // RuntimeException when the camera cannot be opened, for example when another app
            // holds it.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera not available", e);
        }
        if (camera == null) {
            tvResult.setText(R.string.scan_no_camera);
            return;
        }
        // The default preview size is kept, and frames arrive at this size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // An IOException here leaves the preview stopped, so no frames reach onPreviewFrame.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        // The camera may still be closed at this point, for example while the permission is
        // pending; openCamera then starts the preview itself.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is not stopped here; onPause releases it.
        surfaceReady = false;
    }

    /** Frames are in the default NV21 format, whose first width*height bytes are the luminance. */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // Skips frames shorter than the Y plane. For example, a 640x480 preview needs at least
        // 307200 bytes, while a full NV21 frame is 460800 bytes.
        if (data == null || data.length < previewWidth * previewHeight) {
            return;
        }
        // The window is the whole frame starting at (0,0), and false means the image is not
        // mirrored horizontally.
        PlanarYUVLuminanceSource luminance = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        try {
            // HybridBinarizer turns luminance into black and white using local thresholds before
            // decoding.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(luminance)));
            showResult(result);
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            // reset() clears the reader's per-frame state after every frame, whether or not a code
            // was found.
            reader.reset();
        }
    }

    private void showResult(Result result) {
        tvResult.setText(result.getText());
        // This only sets the result: the activity stays open and keeps scanning, so each later
        // read replaces what is returned on finish.
        if (source == IntentSource.NATIVE_APP_INTENT) {
            Intent data = new Intent(ACTION_SCAN);
            data.putExtra(SCAN_RESULT, result.getText());
            data.putExtra(SCAN_RESULT_FORMAT, result.getBarcodeFormat().toString());
            setResult(RESULT_OK, data);
        }
    }
}
