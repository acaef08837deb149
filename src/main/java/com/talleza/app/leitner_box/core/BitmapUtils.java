package com.talleza.app.leitner_box.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Card pictures: decoding at the size they are shown, camera files, cropping and screenshots.
 */
public class BitmapUtils {
    /** The largest power-of-two reduction that keeps the image at least as large as asked. */
    private static int sampleSize(BitmapFactory.Options bounds, int width, int height) {
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2;
        return sample;
    }

    /** The image file decoded no larger than needed for width x height. */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        // Returns null if the file can't be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /** Image bytes decoded no larger than needed for width x height. */
    public static Bitmap decodeScaledBytes(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** The bitmap scaled to fit in width x height, keeping its shape. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        // The smaller ratio is used so that neither side exceeds its bound. For example, 400 x 200
        // fitted into 100 x 100 scales by 0.25 to 100 x 50. A smaller image is enlarged.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Each side is at least 1 pixel, since createScaledBitmap needs positive sizes.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static Bitmap getBitmapFromView(View view) {
        // A view not laid out yet has size 0 and is drawn into a 1 x 1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A content Uri, for the camera, of a file in the images folder. */
    public static Uri getTempFileUri(Context context, String fileName) {
        File file = new File(AppConstants.imagesPath, fileName);
        // The authority is the package name plus ".fileprovider", and the provider's declaration
        // must use the same name.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Turns a camera picture upright, as its EXIF orientation says, and stores it so. */
    public static void prepareFile(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            // Upright pictures and the mirrored orientations are left untouched and not
            // re-encoded.
            if (degrees == 0) return;
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try (FileOutputStream out = new FileOutputStream(path)) {
                // Re-encoded over the original as JPEG at quality 90, whatever its format. The
                // EXIF tags, orientation included, are not written back.
                rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Opens the crop screen for the image; the result comes back under the request code. */
    public static void startCropActivity(Activity activity, Uri imageUri, int requestCode) {
        activity.startActivityForResult(CropImage.activity(imageUri).getIntent(activity), requestCode);
    }
}
