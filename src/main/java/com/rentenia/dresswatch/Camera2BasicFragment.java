/*
 * Shows the first back camera's preview on a TextureView it creates and captures JPEG stills on
 * request. onResume starts a camera thread and opens the camera once the texture exists. Opening
 * sets up a JPEG ImageReader, and when the device opens, startPreview builds a session that feeds
 * both the texture and the reader. takePicture sends one capture to the reader, whose callback
 * decodes the bytes, and deliver rotates the bitmap and passes it to the listener. Camera
 * callbacks run on the camera thread, and onPause closes session, device and reader before
 * stopping that thread.
 */
package com.rentenia.dresswatch;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera2 preview of the back camera on a TextureView. takePicture() captures a JPEG still and
 * hands it, turned upright, to the shut listener on the camera thread.
 */
public class Camera2BasicFragment extends Fragment {

    public interface shutListener {
        void onShut(Bitmap bitmap);
    }

    /**
     * Called on the camera thread, not the UI thread; with no listener the picture is dropped.
     */
    shutListener listener;
    private TextureView textureView;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    /**
     * Degrees the sensor image is turned from the device's natural orientation, read in openCamera
     * and used by deliver; 0 if the camera doesn't report it.
     */
    private int sensorOrientation;

    public static Camera2BasicFragment newInstance() {
        return new Camera2BasicFragment();
    }

    public void setShutListener(shutListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textureView = new TextureView(getActivity());
        return textureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread for each resume, since onPause quits the previous one; it must exist before
        // openCamera, which posts its callbacks to it.
        cameraThread = new HandlerThread("Camera2");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            // The texture isn't ready yet, so the camera opens when it becomes available.
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    @Override
    public void onPause() {
        if (captureSession != null) captureSession.close();
        if (cameraDevice != null) cameraDevice.close();
        if (imageReader != null) imageReader.close();
        // Nulling the fields makes takePicture return early until the camera opens again.
        captureSession = null;
        cameraDevice = null;
        imageReader = null;
        cameraThread.quitSafely();
        super.onPause();
    }

    /**
     * Opens the first back camera with a JPEG reader of its largest still size.
     */
    private void openCamera() {
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Cameras without a reported facing or stream map are skipped along with ones not
                // facing back.
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK || map == null) continue;
                Size largest = null;
                // Largest by pixel count: 4032×3024 (12.2 million) wins over 4000×3000 (12.0
                // million).
                for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                    if (largest == null || size.getWidth() * size.getHeight() > largest.getWidth() * largest.getHeight())
                        largest = size;
                }
                Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                sensorOrientation = orientation == null ? 0 : orientation;
                // Holds up to two images at once; each is closed in the listener once its bytes
                // are copied.
                imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
                imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader reader) {
                        Image image = reader.acquireNextImage();
                        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                        // The bytes are copied out because the buffer belongs to the Image, which
                        // close() hands back to the reader.
                        byte[] jpeg = new byte[buffer.remaining()];
                        buffer.get(jpeg);
                        image.close();
                        deliver(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
                    }
                }, cameraHandler);
                manager.openCamera(id, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice camera) {
                        cameraDevice = camera;
                        // The preview can start only once the device exists, so it is chained here
                        // rather than after openCamera.
                        startPreview();
                    }

                    @Override
                    public void onDisconnected(CameraDevice camera) {
                        camera.close();
                        cameraDevice = null;
                    }

                    @Override
                    public void onError(CameraDevice camera, int error) {
                        camera.close();
                        cameraDevice = null;
                    }
                }, cameraHandler);
                // Stops after the first matching camera; with no back camera nothing opens and
                // takePicture stays a no-op.
                return;
            }
        } catch (CameraAccessException | SecurityException e) {
            // Access errors and a missing camera permission are only printed, leaving the camera
            // closed.
            e.printStackTrace();
        }
    }

    private void startPreview() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(textureView.getWidth(), textureView.getHeight());
            Surface surface = new Surface(texture);
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Both surfaces join the one session so a still can target the reader without
            // rebuilding it; the preview request targets only the texture.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed by onPause or an error while the session was
                    // being configured.
                    if (cameraDevice == null) return;
                    captureSession = session;
                    try {
                        // Repeats the preview frame request until the session closes.
                        session.setRepeatingRequest(builder.build(), null, cameraHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures one still into the JPEG reader; nothing happens before the preview runs.
     */
    public void takePicture() {
        if (cameraDevice == null || captureSession == null) return;
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // Only the reader is a target, so this frame goes to the JPEG listener while the
            // repeating preview keeps running.
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            captureSession.capture(builder.build(), null, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the still by the sensor's angle against the display's, then hands it on.
     */
    private void deliver(Bitmap bitmap) {
        // getRotation gives 0 to 3 quarter turns, so this is 0, 90, 180 or 270 degrees.
        int degrees = 90 * getActivity().getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        // A sensor at 90 with the display at rotation 0 turns the still 90 degrees; at rotation 1
        // (90 degrees) it turns 0; at rotation 3 (270) it turns (90 − 270 + 360) % 360 = 180.
        matrix.postRotate((sensorOrientation - degrees + 360) % 360);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (listener != null) listener.onShut(upright);
    }
}
