/*
 * Routes every picture source through the single file named by outputPath, which is decoded and
 * handed to a callback along with that path. Gallery results are first copied into outputPath,
 * startCrop points outputPath at a fresh file before asking a crop activity to write there, and
 * camera results read whatever outputPath names at the time. Because these share one field,
 * starting a crop changes which file a later load reads.
 */
package helper;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tw.com.peltanor.app.MainActivity;

public class ImageHelper {

    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;
    public static final int REQUEST_CROP = 3;
    public static final int REQUEST_QR_CODE = 4;
    public static final int CROP_WIDTH = 600;
    public static final int CROP_HEIGHT = 600;

    /**
     * Public and mutable: the constructor and startCrop replace it, and every load reads it.
     */
    public String outputPath;
    private final MainActivity activity;

    public ImageHelper(MainActivity activity) {
        this.activity = activity;
        outputPath = newImagePath("photo");
    }

    /**
     * Names take the form prefix_<millis>.jpg in private storage; two calls with one prefix in the
     * same millisecond give the same path.
     */
    private String newImagePath(String prefix) {
        return new File(activity.getFilesDir(), prefix + "_" + System.currentTimeMillis() + ".jpg").getPath();
    }

    public void startCrop(Uri source, int width, int height, int requestCode) {
        outputPath = newImagePath("crop");
        // FileProvider exposes the private file as a content URI under <package>.provider, which
        // the crop activity writes through using the grant flags below.
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(outputPath));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Records the path on the activity first; decodeFile yields null for a missing or undecodable
     * file, and the callback still runs with it.
     */
    public void loadCameraImage(ImageLoader.Callback callback) {
        activity.setPhotoPath(outputPath);
        callback.onLoaded(BitmapFactory.decodeFile(outputPath), outputPath);
    }

    public void loadCroppedImage(ImageLoader.Callback callback) {
        loadCameraImage(callback);
    }

    public void loadGalleryImage(Intent data, ImageLoader.Callback callback) {
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LogHelper.log("Error On Gallery", e);
            // On failure the callback is never invoked.
            return;
        }
        loadCameraImage(callback);
    }
}
