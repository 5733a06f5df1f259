/*
 * Checks the home page's scan entry: it must ask for the camera permission, and once that is
 * granted, a QR code in a preview frame opens that station's detail page and closes the scanner.
 * frame() builds the image the scanner decodes, and the test hands it straight to onPreviewFrame.
 */
package com.milatec.drink5.consumer.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.StationTestCase;
import com.milatec.drink5.consumer.ui.details.WaterStationDetailAty;
import com.milatec.drink5.consumer.ui.index.IndexFrag;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** 扫一扫 on the home page: the camera is asked for, and a station's QR code in a preview frame opens the station. */
public class ScanTest extends StationTestCase {

    /** A camera preview frame (NV21) of the camera's preview size showing a QR code of the text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is a w*h luminance plane of light grey (200) followed by a half-size
        // chroma plane of neutral 128; the code is centred with dark modules of 20 and a side of
        // three quarters of the height, so a 640x480 preview gives 460800 bytes and a 360-pixel
        // code starting at x 140, y 60.
        int w = size.width, h = size.height, side = h * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 200);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++) if (qr.get(x, y)) nv21[(y + (h - side) / 2) * w + x + (w - side) / 2] = 20;
        return nv21;
    }

    @Test
    public void scanAsksForTheCameraAndAStationsCodeOpensIt() throws Exception {
        Activity main = launchApp();
        click(frag(main, IndexFrag.class).getView().findViewById(R.id.index_scan_by_scan));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(110, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer the permission request itself, so the test grants CAMERA and
        // calls onRequestPermissionsResult with code 110 and PERMISSION_GRANTED (0).
        main.onRequestPermissionsResult(110, asked.requestedPermissions, new int[]{0});

        ScanCodeActivity scan = follow(main, ScanCodeActivity.class);
        Camera camera = Camera.open();
        scan.onPreviewFrame(frame(camera, "2"), camera);
        assertEquals("2", follow(scan, WaterStationDetailAty.class).getIntent().getStringExtra("site_id"));
        assertTrue(scan.isFinishing());
    }
}
