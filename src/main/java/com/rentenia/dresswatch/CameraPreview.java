package com.rentenia.dresswatch;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.List;

/**
 * Live preview of one camera. It opens the camera on creation (field camera), shows its frames
 * once the surface exists and releases it in stop(). The layout mode decides how the preview's
 * aspect ratio meets the parent's size.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * FitToParent shows the whole frame inside the parent, leaving bands; NoBlank fills the
     * parent, cutting off what overflows.
     */
    public enum LayoutMode {FitToParent, NoBlank}

    public Camera camera;
    private final Activity activity;
    private final int cameraId;
    private final LayoutMode layoutMode;
    private boolean shutted = false;

    public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
        super(activity);
        this.activity = activity;
        this.cameraId = cameraId;
        this.layoutMode = mode;
        camera = Camera.open(cameraId);
        getHolder().addCallback(this);
    }

    /**
     * True while a picture is shown instead of the live preview.
     */
    public boolean getShutted() {
        return shutted;
    }

    public void setShutted(boolean shutted) {
        this.shutted = shutted;
    }

    /**
     * Stops the preview and releases the camera for other users.
     */
    public void stop() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * Preview size as shown: the camera delivers landscape frames, turned upright on a portrait
     * screen.
     */
    private int[] previewSize() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return portrait ? new int[]{size.height, size.width} : new int[]{size.width, size.height};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        try {
            int[] preview = previewSize();
            float scaleX = (float) width / preview[0];
            float scaleY = (float) height / preview[1];
            float scale = layoutMode == LayoutMode.NoBlank ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            width = (int) (preview[0] * scale);
            height = (int) (preview[1] * scale);
        } catch (Exception e) {
            // No camera: keep the parent's size.
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) return;
        camera.stopPreview();
        Camera.Parameters parameters = camera.getParameters();
        // The supported size closest in aspect ratio to the frame shown.
        int[] view = width > height ? new int[]{width, height} : new int[]{height, width};
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            if (best == null || Math.abs((float) s.width / s.height - (float) view[0] / view[1])
                    < Math.abs((float) best.width / best.height - (float) view[0] / view[1]))
                best = s;
        }
        if (best != null) parameters.setPreviewSize(best.width, best.height);
        camera.setParameters(parameters);
        Utils.setCameraDisplayOrientation(activity, cameraId, camera);
        // A shot keeps its still frame until the shutter is pressed again.
        if (!shutted) camera.startPreview();
        requestLayout();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) camera.stopPreview();
    }
}
