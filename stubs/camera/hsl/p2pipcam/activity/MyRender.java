/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) video renderer. The SDK decodes the camera's stream
 * into it; the stand-in camera sends plain-colour frames, which it keeps and draws as that colour.
 */
package hsl.p2pipcam.activity;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRender implements GLSurfaceView.Renderer {

	/** 渲染回调：首帧初始化完成、拍照数据 */
	public interface RenderListener {
		void initComplete(int size, int width, int height);

		void takePicture(byte[] imageBuffer, int width, int height);
	}

	private final GLSurfaceView surfaceView;
	private RenderListener listener;
	/** 最近一帧：颜色、宽、高，以及收到的帧数 */
	public volatile int colour = Color.BLACK, width, height, frames;

	public MyRender(GLSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	public void setListener(RenderListener listener) {
		this.listener = listener;
	}

	/** 一帧画面（一种颜色）；第一帧报告初始化完成 */
	public void frame(int colour, int width, int height) {
		this.colour = colour;
		this.width = width;
		this.height = height;
		RenderListener l = listener;
		if (frames++ == 0 && l != null) {
			l.initComplete(width * height * 3 / 2, width, height);
		}
		surfaceView.requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(Color.red(colour) / 255f, Color.green(colour) / 255f, Color.blue(colour) / 255f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
