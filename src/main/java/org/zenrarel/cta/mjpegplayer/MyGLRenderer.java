package org.zenrarel.cta.mjpegplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.io.IOException;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * Renders the frames of an MJPEG stream as a textured quad.
 */

public class MyGLRenderer implements GLSurfaceView.Renderer {

	MjpegInputStream mIn;
	Context context;
	Random r = new Random();
	
	private GLBitmap glBitmap;
	
	private int width = 0;
	private int height = 0;
	
	private long frameSeq = 0;
	private int viewportOffset = 0;
	private int maxOffset = 400;
	
	public MyGLRenderer(Context context) {
		this.context = context;
		glBitmap = new GLBitmap();
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (height == 0) {
			height = 1;
		}

		this.width = width;
		this.height = height;
		
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		GLU.gluPerspective(gl, 45.0f, ((float) width) / height, 0.1f, 100.0f);

		// Switches back to modelview so the per-frame identity and translate leave the projection
		// alone.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

	}

	/*
	 * Reads the next frame from the input stream, if one is set, loads it as
	 * texture and draws it.
	 */
	public void onDrawFrame(GL10 gl) {
			
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glLoadIdentity();
		// Moves the quad 5 units back, between the near plane at 0.1 and the far plane at 100.
		gl.glTranslatef(0.0f, 0f, -5.0f);

		Bitmap bitmap = null;

		try {
			// local copy, the stream may be replaced from another thread
			MjpegInputStream mIn = this.mIn;
			if (mIn != null) {
				bitmap = mIn.readMjpegFrame();
				glBitmap.loadGLTexture(gl, context, bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		// Runs even when no stream is set or reading failed.
		glBitmap.draw(gl);
	}

	public void setInputStream(MjpegInputStream mIn) {
		this.mIn = mIn;
	}
	
	private void changeGLViewport(GL10 gl) {
		// change viewport
		
		System.out.println("time=" + System.currentTimeMillis());
		frameSeq += 1;
		viewportOffset += 1;
						
		// Every 100th frame restores the full viewport and restarts the inward movement.
		if(frameSeq % 100 == 0) {
			gl.glViewport(0, 0 , width, height);
			viewportOffset = 0;
		} else {
			// With maxOffset 400 and viewportOffset 1, the viewport starts at (-396, -396) and is
			// width+792 by height+792. Each call moves it 4 pixels inward and shrinks it by 8.
			gl.glViewport(-maxOffset + viewportOffset * 4, -maxOffset + viewportOffset * 4, width - (2 * viewportOffset * 4) + 2 * maxOffset, height - (2 * viewportOffset * 4) + 2 * maxOffset);
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		glBitmap.loadGLTexture(gl, context, null);
		gl.glEnable(GL10.GL_TEXTURE_2D);// Enable Texture Mapping

		gl.glShadeModel(GL10.GL_SMOOTH);
		// Clear color and depth buffer setup.

		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
		gl.glClearDepthf(1.0f);
		// Enables depth testing.

		gl.glEnable(GL10.GL_DEPTH_TEST);
		// The type of depth testing to do.

		gl.glDepthFunc(GL10.GL_LEQUAL);
		// Really nice perspective calculations.

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}
}
