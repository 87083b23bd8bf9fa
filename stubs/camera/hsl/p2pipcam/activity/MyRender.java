/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) video renderer. The SDK decodes the camera's stream
 * into it; no stream arrives here, so it only clears the surface to black and never reports frames.
 */
package hsl.p2pipcam.activity;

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

	public MyRender(GLSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	public void setListener(RenderListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
