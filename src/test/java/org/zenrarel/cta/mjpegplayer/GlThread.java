/*
 * Drives the renderer of a MjpegView outside Android's GL thread: GL10 is a proxy on which every
 * call does nothing and each glDrawArrays adds one to quads. The constructor runs the surface
 * callbacks once, and then each drawFrame renders one frame.
 */
package org.zenrarel.cta.mjpegplayer;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * The host's GL thread, which Robolectric does not run: drives a MjpegView's renderer with a GL10
 * that counts the quads drawn.
 */
public class GlThread {
    /**
     * This is incremented on the drawing thread and read from the test thread, hence the atomic.
     */
    public final AtomicInteger quads = new AtomicInteger();
    private final MyGLRenderer renderer;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                if (method.getName().equals("glDrawArrays")) {
                    quads.incrementAndGet();
                }
                // Calls that return int give 0, and all other calls give null.
                return method.getReturnType() == int.class ? 0 : null;
            });

    public GlThread(MjpegView view) {
        renderer = view.renderer;
        renderer.onSurfaceCreated(gl, null);
        // The size is fixed, matching the 1280x720 frames of CameraStandIn.
        renderer.onSurfaceChanged(gl, 1280, 720);
    }

    public void drawFrame() {
        renderer.onDrawFrame(gl);
    }
}
