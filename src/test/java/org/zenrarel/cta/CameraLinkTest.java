/*
 * Robolectric tests of NativeService's link to the camera, with a local server socket on
 * CameraStandIn.LINK_PORT playing the camera. They check that camera lines turn into broadcasts
 * and that a command without a timely reply drops the link and opens a new one. They also check
 * that a reset link is reported and relinked on request, and that commands sent together each
 * arrive exactly once. Broadcasts are read from Robolectric's record of the intents the
 * application sent, and each wait goes through Host.await with a named condition.
 */
package org.zenrarel.cta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import camera.CameraStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void linkDown() {
        // mConnect is static and would otherwise carry over from an earlier test, so every test
        // starts with the link marked down.
        NativeService.mConnect = false;
    }

    /**
     * Gives the actions in the order they were sent; a null intent maps to null instead of
     * failing.
     */
    private List<String> broadcasts() {
        // a copy: the service's thread adds to the list
        return new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                .map(i -> i == null ? null : i.getAction()).collect(Collectors.toList());
    }

    /** Sends a command to the camera; returns the line that carries it. */
    private String send(String command) {
        // The command goes into a JSON line with status "0", which reaches the service by being
        // broadcast under SEND_DATA_TO_DEVICE as the data extra.
        String data = "{\"status\":\"0\",\"command\":\"" + command + "\"}";
        app.sendBroadcast(new Intent(NativeService.SEND_DATA_TO_DEVICE).putExtra("data", data));
        return data;
    }

    @Test
    public void cameraLinesBecomeBroadcastsAndCommandsGetReplies() throws Exception {
        try (CameraStandIn camera = new CameraStandIn()) {
            Host.startService();
            // Waits until the service marks the link up, by which time GET_INFO_DEVICE must
            // already have been broadcast.
            Host.await("status line", () -> NativeService.mConnect);
            assertTrue(broadcasts().contains(NativeService.GET_INFO_DEVICE));

            camera.send("PHOTOGRAPH");
            camera.send("SHOOT");
            camera.send("SHUTDOWN");
            // Each camera line must map to its own broadcast: PHOTOGRAPH to CAPTURE_DEVICE, SHOOT
            // to RECORD_START_DEVICE, SHUTDOWN to RECORD_STOP_DEVICE.
            Host.await("the camera's three lines", () -> broadcasts().containsAll(List.of(NativeService.CAPTURE_DEVICE,
                    NativeService.RECORD_START_DEVICE, NativeService.RECORD_STOP_DEVICE)));

            send("12");
            Host.await("the reply to 12", () -> broadcasts().contains(NativeService.SET_RESOLUTION_SUCCESS));
            // Advancing the main looper by 3.5 s runs anything posted there for the reply timeout;
            // since the reply arrived, no reconnect may follow.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
            assertFalse(broadcasts().contains(NativeService.RECONNECT_DEVICE_TCP));
        }
    }

    @Test
    public void noReplyWithinThreeSecondsDropsTheLinkAndLinksAgain() throws Exception {
        // A server that accepts the link but never writes to it, standing in for a camera that
        // does not answer.
        try (ServerSocket silentCamera = new ServerSocket(CameraStandIn.LINK_PORT)) {
            NativeService service = Host.startService();
            Socket link = silentCamera.accept();
            Host.await("the link", () -> service.out != null);
            send("12");
            Host.await("reconnect request", () -> broadcasts().contains(NativeService.RECONNECT_DEVICE_TCP));
            link.setSoTimeout(5000);
            // Reading to the end of the stream confirms the service closed the dropped link; the 5
            // s timeout keeps the read from hanging.
            while (link.getInputStream().read() != -1) {
                // the command, up to the end of the dropped link
            }
            // A fresh accept on the same port shows that the service linked again.
            awaitSecondLink(silentCamera);
        }
    }

    private static void awaitSecondLink(ServerSocket camera) throws Exception {
        // The 20 ms accept timeout lets each check return quickly; the resulting
        // SocketTimeoutException is an IOException and counts as not yet.
        camera.setSoTimeout(20);
        Host.await("a second link", () -> {
            try (Socket second = camera.accept()) {
                // The accepted socket is closed at once; only its arrival matters.
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    public void aResetLinkIsDroppedAndLinksAgainWhenAsked() throws Exception {
        try (ServerSocket camera = new ServerSocket(CameraStandIn.LINK_PORT)) {
            NativeService service = Host.startService();
            Socket link = camera.accept();
            // Sending a line makes the service mark the link up, which the next wait checks.
            new PrintWriter(link.getOutputStream(), true).println("Resolution");
            Host.await("status line", () -> NativeService.mConnect);
            // Linger on with a zero timeout makes close send a TCP reset instead of an orderly
            // close.
            link.setSoLinger(true, 0);
            link.close();
            Host.await("disconnect", () -> service.socket == null
                    && broadcasts().contains(NativeService.DISCONNECT_TO_DEVICE));
            assertFalse(NativeService.mConnect);
            // Asking by broadcast must bring up a new link on the same port.
            app.sendBroadcast(new Intent(NativeService.RECONNECT_DEVICE_TCP));
            awaitSecondLink(camera);
        }
    }

    @Test
    public void commandsSentTogetherEachReachTheCameraOnce() throws Exception {
        try (ServerSocket camera = new ServerSocket(CameraStandIn.LINK_PORT)) {
            NativeService service = Host.startService();
            Socket link = camera.accept();
            Host.await("the link", () -> service.out != null);
            List<String> sent = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                sent.add(send("c" + i));
            }
            // Idling the main looper hands the eight queued broadcasts to the service.
            shadowOf(getMainLooper()).idle();
            link.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream()));
            List<String> received = new ArrayList<>();
            while (received.size() < sent.size()) {
                String line = in.readLine();
                // Empty lines between commands are skipped.
                if (!line.isEmpty()) {
                    received.add(line);
                }
            }
            // Comparing sets ignores order; with eight distinct commands and exactly eight
            // non-empty lines read, a duplicate would push a command out and fail the check.
            assertEquals(new HashSet<>(sent), new HashSet<>(received));
        }
    }
}
