// Stand-in for com.kbeanie.imagechooser.api.ImageChooserManager (kbeanie image chooser library), which is not
// served here. choose() starts the system picker (ACTION_GET_CONTENT, images) under the chooser type as request
// code; submit() takes the picker's result for that code, copies the picked picture into the app's files
// ("imagechooser" folder) and hands the copy's path to the listener, or reports an error.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.kbeanie.imagechooser.exceptions.ChooserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private final Activity activity;
    private final int type;
    private ImageChooserListener listener;
    private String filePath;

    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void reinitialize(String path) {
        filePath = path;
    }

    public void clearOldFiles() {
        File[] files = folder().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public String choose() throws ChooserException {
        if (listener == null) {
            throw new ChooserException("ImageChooserListener not set");
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, type);
        } catch (ActivityNotFoundException e) {
            throw new ChooserException("No picture picker: " + e.getMessage());
        }
        return filePath;
    }

    public void submit(int requestCode, Intent data) {
        if (requestCode != type || listener == null) {
            return;
        }
        if (data == null || data.getData() == null) {
            listener.onError("No picture chosen");
            return;
        }
        File out = new File(folder(), "image_" + System.currentTimeMillis());
        try {
            InputStream in = activity.getContentResolver().openInputStream(data.getData());
            if (in == null) {
                throw new IOException("Cannot open " + data.getData());
            }
            folder().mkdirs();
            OutputStream os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            os.close();
            in.close();
        } catch (IOException e) {
            listener.onError(e.toString());
            return;
        }
        listener.onImageChosen(new ChosenImage(out.getAbsolutePath()));
    }

    private File folder() {
        return new File(activity.getFilesDir(), "imagechooser");
    }
}
