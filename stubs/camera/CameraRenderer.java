package camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import filter.FilterTools;

/**
 * Stand-in for the camera preview's GL renderer, whose shaders are not part of the project. It
 * gives the camera a texture to stream into (message 1001 to the camera thread: back camera,
 * rotation 0) and clears the surface on each frame; it draws neither the preview nor its filter.
 */
public class CameraRenderer implements GLSurfaceView.Renderer {
    private final Handler handler;
    private SurfaceTexture surfaceTexture;
    private int resolutionWidth;
    private int previewWidth, previewHeight;
    private FilterTools.FilterType filterType = FilterTools.FilterType.Normal;

    public CameraRenderer(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        surfaceTexture = new SurfaceTexture(textures[0]);
        handler.sendMessage(handler.obtainMessage(1001, 0, 0, surfaceTexture));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        resolutionWidth = width;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        surfaceTexture.updateTexImage();
        clearFrame();
    }

    public void clearFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * The width of the surface the preview is drawn on; 0 before the surface exists.
     */
    public int getResolutionWidth() {
        return resolutionWidth;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setFilterType(FilterTools.FilterType filterType) {
        this.filterType = filterType;
    }
}
