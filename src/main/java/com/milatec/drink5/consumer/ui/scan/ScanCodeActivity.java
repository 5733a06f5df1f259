/*
 * Shows a camera preview in a SurfaceView and runs each preview frame through a ZXing QR reader.
 * The preview needs both an open camera and an existing surface. onResume opens the camera and
 * surfaceCreated marks the surface ready, and whichever comes second starts the preview. onPause
 * releases the camera. The found flag stops decoding and reopening once a station code is handled,
 * and lastText keeps a non-station code from being toasted on every frame.
 */
package com.milatec.drink5.consumer.ui.scan;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.details.WaterStationDetailAty;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ViewInject;

/**
 * 扫一扫: previews the camera and decodes each preview frame (YUV) for a QR code. A station's code
 * is its site_id, alone or inside a text such as a link ending in "site_id=12"; it opens that
 * station's WaterStationDetailAty.
 */
@SuppressWarnings("deprecation")
public class ScanCodeActivity extends BaseAty implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Matches site_id, then "=" or "/", then digits: "p?site_id=12&x=1" and "site_id/12" both
     * yield 12.
     */
    private static final Pattern SITE_ID = Pattern.compile("site_id[=/](\\d+)");

    /**
     * One reader serves every frame and is reset after each decode attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    @ViewInject(R.id.scan_preview)
    private SurfaceView preview;
    private SurfaceHolder holder;
    /**
     * Whether the holder's surface exists, since setPreviewDisplay needs it.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * Set once a station code is handled; it blocks later frames and the reopen in onResume.
     */
    private boolean found;
    /**
     * The last non-station text toasted, so a code held in view toasts only once.
     */
    private String lastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("扫一扫");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_scan;
    }

    @Override
    protected void initialized() {
        holder = preview.getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void requestData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A camera that is still open, or a scan that has already finished, needs no new camera.
        if (camera != null || found) {
            return;
        }
        try {
            // Camera.open throws when the camera cannot be opened and returns null when there is
            // no back camera; either way camera ends up null and the activity finishes.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showToast("无法打开相机，请检查相机权限");
            finish();
            return;
        }
        // Rotates only the on-screen preview; the frames passed to onPreviewFrame keep the
        // sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void startPreview() {
        try {
            // An IOException here only shows a toast; the camera stays open until onPause.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            showToast("相机预览失败");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // After this, the next surfaceCreated restarts the preview if the camera is open.
        hasSurface = false;
    }

    /**
     * One preview frame (NV21, the camera's preview size): decodes a QR code in it; a station's
     * code opens the station, any other code is reported once, no code waits for the next frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Uses the camera passed to the callback, falling back to the field when it is null.
        Camera source = cam != null ? cam : camera;
        if (found || data == null || source == null) {
            return;
        }
        // The frame's dimensions come from the preview size, e.g. 1280x720, and the whole frame is
        // used as the crop region.
        Camera.Size size = source.getParameters().getPreviewSize();
        String text;
        try {
            // Luminance is read from the Y plane of the NV21 data, and HybridBinarizer thresholds
            // it for the QR reader.
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            // No code in the frame, or data that does not fit the size, skips only this frame.
            return;
        } finally {
            // Runs on every path, so the shared reader starts fresh on the next frame.
            reader.reset();
        }
        String siteId = siteId(text);
        if (siteId == null) {
            if (!text.equals(lastText)) {
                lastText = text;
                showToast("不是水站二维码");
            }
            return;
        }
        // found is set before the camera is closed, so neither a later frame nor onResume restarts
        // scanning.
        found = true;
        closeCamera();
        Bundle bundle = new Bundle();
        bundle.putString("site_id", siteId);
        startActivity(WaterStationDetailAty.class, bundle);
        finish();
    }

    /** The site_id a code names: the whole text when it is a number, else "site_id=N" in it; or null. */
    static String siteId(String text) {
        // A whole number wins: " 42 " gives 42. "p?site_id=7&x=1" gives 7 through the pattern, and
        // "abc" gives null.
        String t = text.trim();
        if (t.matches("\\d+")) {
            return t;
        }
        Matcher m = SITE_ID.matcher(t);
        return m.find() ? m.group(1) : null;
    }
}
