/*
 * Runs the app from its launcher activity to the camera screen against a CameraStandIn server on
 * this machine. The test does the work Robolectric leaves undone: it starts the service the splash
 * asked for, answers the permission request, clicks Agree, gives window focus and drives the
 * renderer from a GlThread on a thread of its own. Progress is polled through report, and every
 * line goes through show, which shares the shown map so that only changes are printed. The server
 * is opened first and closed last, in the finally block.
 */
package org.zenrarel.cta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import camera.CameraStandIn;

import com.callenia.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zenrarel.cta.mjpegplayer.GlThread;
import org.zenrarel.cta.mjpegplayer.MjpegView;

import java.io.File;
import java.net.BindException;
import java.util.HashMap;
import java.util.Map;

import renrotix.paizhaocaiqie.permission.PermissionUtils;

/**
 * The start: the app from its launcher activity, with the camera stand-in on this machine (its
 * own, unless one runs already). The test does the host's part (the service that the app starts,
 * the permission answer, the window focus, the GL thread, the main looper) and the user's (Agree),
 * and prints what the app shows. -Dstart.seconds=N keeps the camera screen running N seconds more.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by the kind of a line (its text before the first colon) and holding the last line
     * printed for that kind.
     */
    private final Map<String, String> shown = new HashMap<>();
    /**
     * How many toasts report has printed already; when several toasts appear between two polls,
     * only the latest one is printed.
     */
    private int toasts;

    @Test
    public void launcherLeadsToTheCameraScreenPlayingTheStream() throws Exception {
        // Stays null when the ports are taken, so the finally block leaves the other process's
        // server running.
        CameraStandIn own = null;
        try {
            own = new CameraStandIn();
        } catch (BindException running) {
            System.out.println("app: the camera stand-in that runs already is used");
        }
        try {
            // commit writes at once, so the values are gone before the splash is built on the next
            // line.
            DoorbellScreenSplash.sp.edit().clear().commit();
            DoorbellScreenSplash splash = Robolectric.buildActivity(DoorbellScreenSplash.class).setup().get();
            show("screen: splash");
            // Robolectric records startService without running it, so the service is built from
            // that intent, and its onCreate and onStartCommand (flags 0, startId 1) run here;
            // getNextStartedService also takes the intent off the queue.
            Robolectric.buildService(NativeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            show("asks for: " + String.join(", ", asked));
            // Granting in the shadow application first means later permission checks see the
            // grant; the callback then delivers the answer as the system would, with one result
            // for each of the two permissions expected.
            shadowOf(app).grantPermissions(asked);
            splash.onRequestPermissionsResult(PermissionUtils.ResultCode1, asked,
                    new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // This is the dialog shown after the grant; if none is shown, the findViewById calls
            // below throw.
            Dialog notice = ShadowDialog.getLatestDialog();
            show("dialog: " + ((TextView) notice.findViewById(R.id.title)).getText() + ", "
                    + ((TextView) notice.findViewById(R.id.notice)).getText());
            notice.findViewById(R.id.positiveButton).performClick();
            show("user: Agree");
            // peek leaves the intent queued, so getNextStartedActivity can still take it on the
            // next line.
            Host.await("the camera screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(CamtriggaActivity.class.getName(), next.getComponent().getClassName());
            // setup runs create, start and resume; focus is given separately because Robolectric
            // does not give it.
            ActivityController<CamtriggaActivity> screen = Robolectric.buildActivity(CamtriggaActivity.class, next)
                    .setup().windowFocusChanged(true);
            CamtriggaActivity camera = screen.get();
            show("screen: camera");
            MjpegView view = camera.findViewById(R.id.videoView1);
            // The constructor calls the renderer's surface callbacks on this thread, before the
            // drawing thread exists.
            GlThread gl = new GlThread(view);
            Thread glThread = new Thread(() -> {
                // The loop ends once the screen is destroyed, which lets the join below return;
                // until the view plays it only yields.
                while (!camera.isDestroyed()) {
                    if (view.isPlaying()) {
                        gl.drawFrame();
                    } else {
                        Thread.yield();
                    }
                }
            });
            glThread.start();
            // This passes only once the link is up, the stream plays and at least one quad has
            // been drawn.
            Host.await("the stream playing", () -> report(camera, view) && gl.quads.get() > 0);
            // With the default of 0, end is already past and the loop is skipped;
            // -Dstart.seconds=30 keeps polling for 30 s, every 20 ms plus the wait.
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 0);
            while (System.currentTimeMillis() < end) {
                Host.await("the link and the stream", () -> report(camera, view));
                Thread.sleep(20);
            }
            show("frames drawn: " + gl.quads.get());
            assertTrue(NativeService.mConnect);
            assertTrue(view.isPlaying());
            // Destroying the screen stops the drawing loop, and join waits up to 15 s for it.
            screen.pause().stop().destroy();
            glThread.join(15000);
        } finally {
            if (own != null) {
                own.close();
            }
        }
    }

    /** Prints what changed on the camera screen; true once the link is up and the stream plays. */
    private boolean report(CamtriggaActivity camera, MjpegView view) {
        // A connect dialog is told apart from others by its ly_item view, and it is printed as the
        // device_connect string rather than by its contents.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ly_item) != null) {
            show("dialog: " + camera.getString(R.string.device_connect));
        }
        show(NativeService.mConnect ? "camera link: up" : "camera link: down");
        show(view.isPlaying() ? "stream: playing" : "stream: none");
        TextView timer = camera.findViewById(R.id.view_timeer);
        if (timer.isShown()) {
            show("recording: " + timer.getText());
        }
        // list gives null when the folder does not exist, so nothing is printed; each file has a
        // kind of its own, so it is printed once.
        String[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/photo").list();
        if (files != null) {
            for (String file : files) {
                show("DCIM/photo/" + file + ": saved");
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            // A toast with a custom view holding img_plan is printed as the resource name of its
            // drawable, and any other toast as its text.
            ImageView icon = toast.getView() == null ? null : toast.getView().findViewById(R.id.img_plan);
            System.out.println("app: toast: " + (icon != null ? app.getResources().getResourceEntryName(
                    shadowOf(icon.getDrawable()).getCreatedFromResId()) : ShadowToast.getTextOfLatestToast()));
        }
        return NativeService.mConnect && view.isPlaying();
    }

    /** Prints a line when it is new for its kind (the words before the colon). */
    private void show(String line) {
        // put returns the previous line of that kind, so "camera link: down" and then "camera
        // link: up" both print, but a second "camera link: up" does not. A line without a colon
        // would make substring throw.
        if (!line.equals(shown.put(line.substring(0, line.indexOf(':')), line))) {
            System.out.println("app: " + line);
        }
    }
}
