/*
 * Covers the live view. While no camera answers, CamtriggaActivity shows a connect dialog and
 * keeps retrying; once MjpegView plays it hides the dialog and the background image, and leaving
 * early must close the dialog. Another test feeds MjpegInputStream a hand-built multipart stream.
 * Frames must be split by Content-Length or, without it, by the JPEG bytes, and the end must come
 * as an IOException.
 */
package org.zenrarel.cta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;

import camera.CameraStandIn;

import com.callenia.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.zenrarel.cta.mjpegplayer.GlThread;
import org.zenrarel.cta.mjpegplayer.MjpegInputStream;
import org.zenrarel.cta.mjpegplayer.MjpegView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    @Test
    public void connectDialogAndRetriesUntilTheCameraIsUpThenItPlays() throws Exception {
        CamtriggaActivity.showwifitip = false;
        CamtriggaActivity activity = Robolectric.buildActivity(CamtriggaActivity.class).setup().windowFocusChanged(true).get();
        MjpegView view = activity.findViewById(R.id.videoView1);
        Host.await("connect dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ly_item tells the connect dialog apart from other dialogs.
        assertNotNull(dialog.findViewById(R.id.ly_item));
        assertFalse(view.isPlaying());

        // The camera appears only after the dialog is up, so the activity has to retry on its own;
        // try-with-resources closes it even if an assertion fails.
        try (CameraStandIn camera = new CameraStandIn()) {
            Host.await("stream", view::isPlaying);
            assertFalse(dialog.isShowing());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_bg).getVisibility());
            GlThread gl = new GlThread(view);
            gl.drawFrame();
            gl.drawFrame();
            // quads counts what was drawn: two drawFrame calls must give 2, one per frame.
            assertEquals(2, gl.quads.get());
        }
    }

    @Test
    public void leavingBeforeTheCameraIsUpClosesTheConnectDialog() throws Exception {
        CamtriggaActivity.showwifitip = false;
        ActivityController<CamtriggaActivity> screen = Robolectric.buildActivity(CamtriggaActivity.class)
                .setup().windowFocusChanged(true);
        Host.await("connect dialog", () -> ShadowDialog.getLatestDialog() != null);
        // Destroying the screen before any camera answered must leave the dialog closed.
        screen.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void framesAreCutByContentLengthOrByTheJpegMarkers() throws IOException {
        byte[] first = jpeg(64);
        byte[] second = jpeg(32);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The first part states its length, so the reader can take exactly first.length bytes.
        stream.write(("--f\r\nContent-Type: image/jpeg\r\nContent-Length: " + first.length + "\r\n\r\n").getBytes());
        stream.write(first);
        // The second part has no Content-Length, so its end must be found from the JPEG data
        // before the next boundary.
        stream.write("\r\n--f\r\nContent-Type: image/jpeg\r\n\r\n".getBytes());
        stream.write(second);
        stream.write("\r\n--f\r\n".getBytes());
        MjpegInputStream in = new MjpegInputStream(new ByteArrayInputStream(stream.toByteArray()));
        // Widths 64 and 32 tell the two frames apart and prove their order.
        assertEquals(64, in.readMjpegFrame().getWidth());
        assertEquals(32, in.readMjpegFrame().getWidth());
        try {
            in.readMjpegFrame();
            fail("a frame past the end");
        } catch (IOException end) {
            // Past the last boundary there is no data; the message must mention the end.
            assertTrue(end.getMessage().contains("end"));
        }
    }

    private static byte[] jpeg(int width) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The height is fixed at 16; only the width varies between frames.
        ImageIO.write(new BufferedImage(width, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
