/*
 * Draws the latest stream frame as a texture on a quad sized to fill the viewport. loadGLTexture
 * uploads a bitmap into a single texture created on first use, replacing the previous frame. draw
 * rebuilds the quad whenever the viewport's aspect ratio changes and then draws it as a
 * four-vertex triangle strip. Both must run on the GL thread with a current context, and draw does
 * nothing until loadGLTexture has uploaded a texture.
 */
package org.zenrarel.cta.mjpegplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The current frame as a texture on a quad that fills the view under MyGLRenderer's projection
 * (45 degrees, quad 5 units back).
 */
public class GLBitmap {
    /** Half the height that 45 degrees show at 5 units: 5 * tan(22.5 degrees). */
    private static final float HALF_HEIGHT = (float) (5 * Math.tan(Math.toRadians(22.5)));

    /**
     * Pairs with the vertices in order; t is 1 at the bottom vertices and 0 at the top ones, so
     * the bitmap's first row lands at the top and the picture stands upright.
     */
    private final FloatBuffer textureBuffer = floats(new float[] {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    });
    /**
     * Holds the one texture name, generated once and reused for every frame.
     */
    private final int[] textures = new int[1];
    private FloatBuffer vertexBuffer;
    /**
     * Aspect ratio the current vertexBuffer was built for.
     */
    private float vertexAspect;
    private boolean hasTexture = false;

    /**
     * Makes the bitmap the texture; null means there is no frame yet.
     */
    public void loadGLTexture(GL10 gl, Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Generating the name only once means each frame replaces the same texture instead of
        // allocating a new one.
        if (!hasTexture) {
            gl.glGenTextures(1, textures, 0);
            hasTexture = true;
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // Each call re-uploads the whole bitmap as level 0 only; the linear filters set above use
        // no mipmaps, so level 0 is enough.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // The bitmap is recycled right after upload, so the caller must not use it again.
        bitmap.recycle();
    }

    public void draw(GL10 gl) {
        if (!hasTexture) {
            return;
        }
        int[] viewport = new int[4];
        gl.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
        // Aspect is width over height, so 1920 by 1080 gives about 1.78; a zero height falls back
        // to 1.
        float aspect = viewport[3] > 0 ? (float) viewport[2] / viewport[3] : 1f;
        if (vertexBuffer == null || aspect != vertexAspect) {
            float y = HALF_HEIGHT;
            // Width scales with aspect so the quad spans the whole view: at 1.78, x is about 2.071
            // * 1.78 = 3.68. The frame is stretched to the view, not letterboxed.
            float x = HALF_HEIGHT * aspect;
            vertexBuffer = floats(new float[] {
                    -x, -y, 0.0f,
                    -x, y, 0.0f,
                    x, -y, 0.0f,
                    x, y, 0.0f,
            });
            vertexAspect = aspect;
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // The strip's first triangle, bottom-left, top-left, bottom-right, winds clockwise, so
        // this makes the quad front-facing if face culling is on.
        gl.glFrontFace(GL10.GL_CW);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    private static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // A direct buffer in native byte order, 4 bytes per float, as the GL pointer calls need;
        // position 0 makes drawing read from the start.
        buffer.put(values).position(0);
        return buffer;
    }
}
