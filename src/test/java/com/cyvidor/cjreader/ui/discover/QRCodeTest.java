/*
 * Checks the QR scanner and its result screen under Robolectric. The first test fires
 * surfaceCreated on the capture activity's fake preview surface and sets the camera's preview size
 * to 240 by 240. It then feeds a blank frame, followed by a frame built with ZXing's QRCodeWriter,
 * and expects the decoded text in the intent that opens the result screen. The other test builds
 * QRCodeResultActivity with a result extra and checks which texts put a book on the shelf and
 * which are only shown.
 */
package com.cyvidor.cjreader.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.ui.discover.qrcode.QRCodeCaptureActivity;
import com.cyvidor.cjreader.ui.discover.qrcode.QRCodeResultActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The QR scanner (its frames from Robolectric's camera) and the result screen's link rule. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {
    @Before
    public void setUp() {
        Net.server();
    }

    /** A preview frame (NV21) whose luminance plane shows the text as a QR code. */
    private static byte[] frame(String text, int size) throws Exception {
        // Returns an NV21 buffer of size*size*3/2 bytes. The first size*size bytes are luminance
        // rows, with dark modules 0 and light ones 255, and the chroma half plane after them stays
        // 0. For size 240 that is 57600 luma bytes out of 86400, and the module at x=3, y=2 lands
        // at index 2*240+3 = 483. The UTF-8 hint lets the Chinese text be encoded.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        byte[] data = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                data[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void aFrameWithACodeOpensTheResultWithItsText() throws Exception {
        QRCodeCaptureActivity scan = Robolectric.buildActivity(QRCodeCaptureActivity.class).setup().get();
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        // Calls surfaceCreated by hand on each callback registered with the fake holder, which is
        // the step a real surface would trigger.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        Camera camera = T.field(scan, "mCamera");
        Camera.Parameters p = camera.getParameters();
        // The preview size matches the 240 by 240 frames passed below, so each buffer has the
        // length the scanner expects for its preview.
        p.setPreviewSize(240, 240);
        camera.setParameters(p);

        shadowOf(camera).invokePreviewCallback(new byte[240 * 240 * 3 / 2]); // nothing in sight
        // Lets the blank frame be handled fully before the frame with a code is sent.
        Net.settle();
        shadowOf(camera).invokePreviewCallback(frame("第一行 hello", 240));
        Net.waitFor(scan::isFinishing);
        Intent result = T.next(scan);
        assertEquals(QRCodeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("第一行 hello", result.getStringExtra("result"));
    }

    private QRCodeResultActivity result(String text) {
        // Starts the result screen with the text in its result extra, then settles before handing
        // the activity back.
        Intent i = new Intent().putExtra("result", text);
        QRCodeResultActivity a = Robolectric.buildActivity(QRCodeResultActivity.class, i).setup().get();
        Net.settle();
        return a;
    }

    @Test
    public void aStoreBookLinkShelvesTheBookAndOtherTextIsShown() {
        // an empty answer shelves nothing and leaves the screen open
        Net.answer("");
        QRCodeResultActivity empty = result("https://m.novelsite.example/book/index.php?bkid=1004");
        // Normal answers are restored right after the build, because the empty answer was already
        // used during the settle inside result().
        Net.answer(null);
        assertEquals("请检查网络状态", T.toast());
        assertTrue(!empty.isFinishing() && !AppData.getDB().foundBookOnline(1004));

        // The same link with bkid 1005 and normal answers shelves book 1005 and closes the screen.
        QRCodeResultActivity a = result("https://m.novelsite.example/book/index.php?bkid=1005");
        Net.waitFor(a::isFinishing);
        assertTrue(AppData.getDB().foundBookOnline(1005));

        assertEquals("plain words", T.text(result("plain words"), R.id.result));
        // The same path on another host does not count as a store link. It is shown as text, the
        // screen stays open and 1006 is not shelved.
        String other = "http://www.elsewhere.example/book/index.php?bkid=1006";
        QRCodeResultActivity b = result(other);
        assertEquals(other, T.text(b, R.id.result));
        assertTrue(!b.isFinishing() && !AppData.getDB().foundBookOnline(1006));
    }
}
