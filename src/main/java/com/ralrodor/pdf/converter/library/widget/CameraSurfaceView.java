/*
 * Shows a live camera preview on an OpenGL surface and captures pictures from it. A background
 * handler thread receives messages through FrameHandler and passes them back to handleMessage,
 * which runs a three-step chain. Message 1001 carries a SurfaceTexture and opens the camera, 1002
 * chooses the preview size, and 1003 starts the preview with the flash off. Because rendering is
 * on demand, each new camera frame calls requestRender. onPause empties the queue, releases the
 * camera and clears the frame on the GL thread.
 */
package com.ralrodor.pdf.converter.library.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import java.util.List;

import camera.CameraManager;
import camera.CameraRenderer;
import camera.CameraSizeUtils;
import camera.MessageListener;

import glview.BaseGLSurfaceView;

import helper.CameraHelper;

import filter.FilterTools;

public class CameraSurfaceView extends BaseGLSurfaceView implements MessageListener, SurfaceTexture.OnFrameAvailableListener {

    private CameraRenderer renderer;

    private CameraHelper cameraHelper;

    private FrameHandler handler;

    private CaptureCallback callBack;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The GLES 2 context version has to be set before setRenderer is called.
        setEGLContextClientVersion(2);
        HandlerThread handlerThread = new HandlerThread("CameraHandlerThread");
        handlerThread.start();
        // This handler runs on the new thread, so handleMessage and the runnables posted to it run
        // off the UI thread.
        handler = new FrameHandler(handlerThread.getLooper(), this);
        renderer = new CameraRenderer(context.getApplicationContext(), handler);
        cameraHelper = new CameraHelper(context.getApplicationContext(), FilterTools.FilterType.Normal);
        setRenderer(renderer);
        // render only when requestRender() is called
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The camera id and rotation travel on to the size step as arg1 and arg2 of message 1002.
     */
    private void startPreview(SurfaceTexture texture, int cameraId, int rotation) {
        CameraManager.getInstance().openCamera(texture, getContext().getApplicationContext(), cameraId);
        handler.sendMessage(handler.obtainMessage(1002, cameraId, rotation));
    }

    /**
     * An exception from starting the preview or turning off the flash is only printed and is not
     * passed on.
     */
    private static void startPreviewWithFlashOff() {
        try {
            CameraManager.getInstance().startPreview();
            CameraManager.getInstance().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearFrame() {
        renderer.clearFrame();
    }

    public void setFilterType(FilterTools.FilterType filterType) {
        renderer.setFilterType(filterType);
    }

    public List<String> getCameraFlashModes() {
        return CameraManager.getInstance().getFlashModes();
    }

    public boolean setFlashMode(String mode) {
        return CameraManager.getInstance().setFlashMode(mode);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1001:
                    final int cameraId = msg.arg1;
                    final int rotation = msg.arg2;
                    SurfaceTexture st = (SurfaceTexture) msg.obj;
                    // Each new frame on this texture reaches onFrameAvailable, which asks for a
                    // redraw.
                    st.setOnFrameAvailableListener(this);
                    handler.post(() -> startPreview(st, cameraId, rotation));
                    break;
                case 1002:
                    int camId = msg.arg1;
                    // The size is chosen from the open camera's parameters and the manager's
                    // previewRatio.
                    Camera.Size size = CameraSizeUtils.getOptimalPreviewSize(CameraManager.getInstance().getParameters(),
                            CameraManager.getInstance().previewRatio, camId);

                    CameraManager.getInstance().setPreviewSize(size);
                    // A null size is still handed to the camera manager, but the renderer keeps
                    // its old size, and message 1003 is sent either way.
                    if (size != null) {
                        // Height goes in as the first argument and width as the second, so the two
                        // are swapped relative to the camera size.
                        renderer.setPreviewSize(size.height, size.width);
                    }
                    handler.sendEmptyMessage(1003);
                    break;
                case 1003:
                    handler.post(() -> startPreviewWithFlashOff());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFlashMode() {
        return CameraManager.getInstance().getFlashMode();
    }

    public void takePicture(Camera.PictureCallback callback) {
        // The renderer's resolution width is copied to the camera manager before the capture
        // starts; callBack stays null unless setCallBack was called first.
        int resolutionWidth = renderer.getResolutionWidth();
        CameraManager.getInstance().setResolutionWidth(resolutionWidth);
        CameraManager.getInstance().takePicture(callback, cameraHelper, callBack);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void onPause() {
        // Dropping every pending message first stops a queued step 1002 or 1003 from reaching the
        // camera after it is released.
        handler.removeCallbacksAndMessages(null);
        CameraManager.getInstance().release();
        // clearFrame touches GL state, so it is queued to run on the GL thread.
        queueEvent(() -> clearFrame());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The camera thread started in init ends with the view.
        handler.getLooper().quitSafely();
    }

    public void setCallBack(Context context) {
        // Only the first call sets the callback; the context must implement CaptureCallback, or
        // the cast throws ClassCastException.
        if (callBack == null) {
            callBack = (CaptureCallback) context;
        }
    }

    public interface CaptureCallback {
        void onCapture(Bitmap bitmap);
    }

    /**
     * Forwards every message received on the camera thread to the listener.
     */
    public static class FrameHandler extends Handler {
        /**
         * In this view the listener is the CameraSurfaceView that created the handler.
         */
        private MessageListener listener;

        public FrameHandler(Looper looper, MessageListener listener) {
            super(looper);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            listener.handleMessage(msg);
        }
    }
}
