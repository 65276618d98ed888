/*
 * Tests the code reader reached from the main activity's drawer. It finds the reader's row, checks
 * the scan intent, then feeds synthetic NV21 preview frames through the camera shadow and checks
 * which of them change the result text and set the activity's result.
 */
package com.obrevik.imp.reader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.obrevik.imp.AppTestBase;
import com.obrevik.imp.R;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.navigation.NavDrawerItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {

    /** A preview frame (NV21) showing the code on a white background. */
    private static byte[] frame(Camera camera, String text, BarcodeFormat format) throws Exception {
        // NV21 holds width×height luma bytes followed by half as many chroma bytes, so a 640×480
        // preview needs 460800 bytes. Chroma is filled with the neutral 0x80, and each luma byte
        // is 0 for a dark module and 0xff otherwise, with the code drawn at the preview's own
        // size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix m = new MultiFormatWriter().encode(text, format, size.width, size.height);
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, (byte) 0x80);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                data[y * size.width + x] = m.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        return data;
    }

    /** Job 32: the drawer's code reader reads a QR code from the camera; a blank frame and a format not asked for give nothing. */
    @Test
    public void readerScansCode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // the drawer is built when the first start's promotion reply has arrived
        waitFor(new Condition() {
            public boolean holds() {
                return drawer.getAdapter() != null;
            }
        });
        int row = 0;
        // Steps through the rows until the title equals the code reader's string; the index found
        // serves as both position and id in the click.
        while (!((NavDrawerItem) drawer.getAdapter().getItem(row)).getTitle().equals(main.getString(R.string.menuitem_code_reader))) {
            row++;
        }
        drawer.performItemClick(null, row, row);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.ACTION_SCAN, scan.getAction());

        // Camera permission is granted before the activity is built, so the camera is available as
        // a.camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity a = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        TextView result = (TextView) a.findViewById(R.id.tv_scan_result);
        String hint = result.getText().toString();

        // An all-zero frame of the right size carries no code, and the Aztec frame holds a format
        // the scan did not ask for, so neither may replace the hint.
        shadowOf(a.camera).invokePreviewCallback(new byte[a.camera.getParameters().getPreviewSize().width
                * a.camera.getParameters().getPreviewSize().height * 3 / 2]);
        shadowOf(a.camera).invokePreviewCallback(frame(a.camera, "AZTEC-CODE", BarcodeFormat.AZTEC));
        assertEquals(hint, result.getText().toString());

        // A QR frame sets the text to its content and ends the scan with RESULT_OK and the format
        // name in the result intent.
        shadowOf(a.camera).invokePreviewCallback(frame(a.camera, "70010501101101", BarcodeFormat.QR_CODE));
        assertEquals("70010501101101", result.getText().toString());
        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals("QR_CODE", s.getResultIntent().getStringExtra(ScanActivity.SCAN_RESULT_FORMAT));
    }
}
