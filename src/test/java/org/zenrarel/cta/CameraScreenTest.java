/*
 * Exercises the camera screen of CamtriggaActivity under Robolectric. Each test builds the
 * activity with window focus and may connect a CameraStandIn, starting NativeService through Host.
 * It then clicks views by id and checks icons, toasts, the timer, the thumbnail adapter and files
 * under DCIM/photo. NativeService.mConnect and Util.mCapture are static and shared by every test,
 * so openScreen resets them before each build. All waiting goes through Host.await, and
 * cameraSends waits until the broadcast that a camera line turns into has been received.
 */
package org.zenrarel.cta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import camera.CameraStandIn;

import com.callenia.view.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.zenrarel.cta.filebrowser.views.FileListAdapter;
import org.zenrarel.cta.mjpegplayer.GlThread;
import org.zenrarel.cta.mjpegplayer.MjpegView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Stays null in tests that never call connect; stopCamera closes it only when set.
     */
    private CameraStandIn camera;
    private CamtriggaActivity activity;
    /**
     * Where photos and recordings are expected; files() filters this directory by suffix.
     */
    private final File photoDir = new File(Environment.getExternalStorageDirectory(), "DCIM/photo");

    @Before
    public void openScreen() {
        // Both flags are static, so without this reset a connected or capturing state from an
        // earlier test would reach the new activity.
        NativeService.mConnect = false;
        Util.mCapture = false;
        // Focus is delivered after setup so the screen runs its focus-dependent work as when it is
        // shown in front.
        activity = Robolectric.buildActivity(CamtriggaActivity.class).setup().windowFocusChanged(true).get();
    }

    @After
    public void stopCamera() throws Exception {
        if (camera != null) {
            camera.close();
        }
    }

    /**
     * The camera is created, then the service is started. The test then waits first for the link
     * flag and then for the MjpegView to play, so callers can rely on a live stream.
     */
    private void connect() throws Exception {
        camera = new CameraStandIn();
        Host.startService();
        Host.await("camera link", () -> NativeService.mConnect);
        Host.await("stream", () -> video().isPlaying());
    }

    private MjpegView video() {
        return activity.findViewById(R.id.videoView1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Reports which drawable resource an ImageView currently shows, through the shadow's
     * createdFromResId, so icon changes can be compared with R.drawable ids.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the icon inside the latest toast's custom view (img_plan); it throws
     * NullPointerException if no toast has been shown.
     */
    private int toastIcon() {
        ImageView image = ShadowToast.getLatestToast().getView().findViewById(R.id.img_plan);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * The private field is read by reflection, so renaming it in CamtriggaActivity breaks these
     * tests at run time, not at compile time.
     */
    private int added() throws Exception {
        Field adapter = CamtriggaActivity.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        return ((FileListAdapter) adapter.get(activity)).getCount();
    }

    private File[] files(String ending) {
        // listFiles returns null when the directory is missing; that is mapped to an empty array,
        // so indexing [0] then fails with an out-of-bounds error.
        File[] files = photoDir.listFiles((dir, name) -> name.endsWith(ending));
        return files == null ? new File[0] : files;
    }

    @Test
    public void photoSavesTheNextFrameAndAddsIt() throws Exception {
        connect();
        int before = added();
        // In photo mode the button only arms the capture; the frame is saved when one is drawn,
        // which is why drawFrame is called explicitly on a GlThread for the view.
        click(R.id.img_record);
        new GlThread(video()).drawFrame();
        // The toast marks a finished save. After it, the toast icon must be the OK icon, the
        // capture flag cleared and the list grown by exactly one.
        Host.await("photo added", () -> ShadowToast.getLatestToast() != null);
        assertEquals(R.drawable.ic_toast_ok, toastIcon());
        assertEquals(before + 1, added());
        assertFalse(Util.mCapture);
        // The saved JPEG must keep the full frame size, CameraStandIn.WIDTH by
        // CameraStandIn.HEIGHT.
        BufferedImage photo = ImageIO.read(files(".jpg")[0]);
        assertEquals(CameraStandIn.WIDTH, photo.getWidth());
        assertEquals(CameraStandIn.HEIGHT, photo.getHeight());
    }

    @Test
    public void videoFromTheCameraAndTheButtonLocksTheModeAndLeavesAnMp4() throws Exception {
        connect();
        int before = added();
        TextView timer = activity.findViewById(R.id.view_timeer);
        // Switching to video mode only changes the icon; recording starts from the camera's SHOOT
        // line, not from a click.
        click(R.id.tv_record);
        assertEquals(R.drawable.ic_take_video, icon(R.id.img_record));
        camera.send("SHOOT");
        Host.await("recording", () -> timer.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_take_video_stop, icon(R.id.img_record));
        // Asking for photo mode while recording must be refused: the timer keeps running to
        // 00:00:02.
        click(R.id.tv_capture);
        Host.await("two seconds", () -> timer.getText().toString().equals("00:00:02"));
        // A second SHOOT while recording must not stop it; the timer stays visible.
        cameraSends("SHOOT", NativeService.RECORD_START_DEVICE);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // The button stops recording at once: the timer hides and the icon returns to idle before
        // the toast arrives.
        click(R.id.img_record);
        assertEquals(View.INVISIBLE, timer.getVisibility());
        assertEquals(R.drawable.ic_take_video, icon(R.id.img_record));
        Host.await("the recording added", () -> ShadowToast.getLatestToast() != null);
        assertEquals(before + 1, added());
        // SHUTDOWN after the recording has already stopped must leave the hidden timer unchanged.
        cameraSends("SHUTDOWN", NativeService.RECORD_STOP_DEVICE);
        assertEquals(View.INVISIBLE, timer.getVisibility());
        File mp4 = files(".mp4")[0];
        // The mp4 may still be finishing after the toast, so ffprobe is polled until it reports at
        // least one frame.
        Host.await("a complete mp4", () -> frames(mp4) > 0);
    }

    /** The camera's line, up to the app's handling of the broadcast that it becomes. */
    private void cameraSends(String line, String action) throws Exception {
        AtomicBoolean handled = new AtomicBoolean();
        BroadcastReceiver after = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handled.set(true);
            }
        };
        // The receiver lives only for this one line and is unregistered afterwards, so later calls
        // never see an earlier line's receiver.
        activity.registerReceiver(after, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        camera.send(line);
        Host.await(line, handled::get);
        activity.unregisterReceiver(after);
    }

    /** The frame count that ffprobe reads from a finished mp4, 0 while it is not finished. */
    private static int frames(File mp4) {
        try {
            // Prints only nb_frames of the first video stream, with no headers; an unfinished file
            // gives a non-zero exit or a non-numeric value such as N/A, and both map to 0.
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=nb_frames", "-of", "csv=p=0", mp4.getPath()).start();
            // All of stdout is read before waitFor, so the process cannot stall on a full output
            // pipe.
            String out = new String(probe.getInputStream().readAllBytes()).trim();
            return probe.waitFor() == 0 && out.matches("\\d+") ? Integer.parseInt(out) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void withoutTheCameraPhotoVideoAndFlipAreRefused() {
        // No connect() here, so mConnect stays false from openScreen and every action must show
        // this refusal text.
        String refused = activity.getString(R.string.camera_disconnect);
        click(R.id.img_record);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(Util.mCapture);

        click(R.id.tv_record);
        assertEquals(R.drawable.ic_take_video, icon(R.id.img_record));
        // Cleared so the next assertion sees a toast from this click and not the earlier one.
        ShadowToast.reset();
        click(R.id.img_record);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.view_timeer).getVisibility());
        click(R.id.tv_capture);
        // Switching back to photo mode still works without a camera.
        assertEquals(R.drawable.ic_take_photo, icon(R.id.img_record));

        ShadowToast.reset();
        click(R.id.img_light);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // The flip is refused, so the rotation stays at 0.
        assertEquals(0f, video().getRotation(), 0f);
    }

    @Test
    public void flipTurnsThePictureAndBack() throws Exception {
        connect();
        click(R.id.img_light);
        // Each click on img_light toggles the rotation between 180 and 0 degrees.
        assertEquals(180f, video().getRotation(), 0f);
        click(R.id.img_light);
        assertEquals(0f, video().getRotation(), 0f);
    }

    @Test
    public void settingsReturnByButtonTextAndBackKey() {
        click(R.id.img_setting);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Round 0 uses the back image, round 1 the back row and round 2 the back key; each round
        // builds a fresh SettingActivity from the same intent.
        for (int way = 0; way < 3; way++) {
            SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
            // The content root must fit system windows.
            assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).getFitsSystemWindows());
            if (way == 0) {
                screen.findViewById(R.id.img_setting_back).performClick();
            } else if (way == 1) {
                screen.findViewById(R.id.ly_setting_back).performClick();
            } else {
                screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            assertReturnsToCamera(screen);
        }
    }

    /**
     * Leaving settings must start CamtriggaActivity explicitly and finish the settings screen.
     */
    private static void assertReturnsToCamera(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CamtriggaActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backKeyAndBackButtonGoHome() {
        // Back is consumed (returns true) and starts the home intent instead of leaving the camera
        // screen directly.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        click(R.id.img_back);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
