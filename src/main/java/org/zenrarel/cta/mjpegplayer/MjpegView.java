/*
 * A GLSurfaceView whose MyGLRenderer pulls frames from the MjpegInputStream handed to setSource.
 * start and stop switch between continuous rendering and rendering only on request. stopPlayback
 * also detaches the stream from the renderer and then closes it.
 */
package org.zenrarel.cta.mjpegplayer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.io.IOException;

/**
 * Plays an MJPEG stream: MyGLRenderer reads each frame and draws it.
 */
public class MjpegView extends GLSurfaceView {
    final MyGLRenderer renderer;
    private MjpegInputStream mIn;
    private boolean playing = false;

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new MyGLRenderer(context);
        setRenderer(renderer);
        // Until start is called, frames are drawn only when a redraw is requested.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setSource(MjpegInputStream source) {
        mIn = source;
        renderer.setInputStream(source);
    }

    public void start() {
        playing = true;
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void stop() {
        playing = false;
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Stops and closes the stream.
     */
    public void stopPlayback() {
        stop();
        // The renderer lets go of the stream before the stream is closed.
        renderer.setInputStream(null);
        if (mIn != null) {
            try {
                mIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clearing the field keeps a second stopPlayback from closing the stream again.
            mIn = null;
        }
    }

    /**
     * Turns the picture by n quarter turns.
     */
    public void rotatePlayer(int n) {
        // Rotates the whole view about its pivot: n = 1 gives 90 degrees, n = -1 gives -90, and n
        // = 4 a full turn.
        setRotation(90f * n);
    }
}
