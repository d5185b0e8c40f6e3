/*
 * Shrinks images into output files. compressImage first reads only the bounds to see whether the
 * image exceeds the given width, height or byte size. If it does, it decodes a downsampled bitmap,
 * picks JPEG when ImageTypeDetector returns 1 and PNG otherwise, and writes it through
 * compressToFile; if not, it copies the file unchanged. getImageSize uses the same bounds-only
 * decode to report dimensions without loading pixels.
 */
package com.quamevio.dejiaassistant.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quamevio.dejiaassistant.storage.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static void compressToFile(Bitmap bitmap, int maxSize, File file, Bitmap.CompressFormat format) {
        Logger.logMessage("compressQualityToFile format:" + format);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Quality starts at 100 and drops by 10 while the bytes exceed maxSize; the check at 30
        // allows one last pass at 20, the lowest used. A maxSize of 0 or less keeps 100. PNG
        // ignores the quality value, so its size does not shrink here.
        int quality = 100;
        bitmap.compress(format, quality, os);
        if (maxSize > 0) {
            while (os.toByteArray().length > maxSize && quality > 20) {
                os.reset();
                quality -= 10;
                bitmap.compress(format, quality, os);
            }
        }
        byte[] bytes = os.toByteArray();
        try {
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap decodeSampled(File image, int dstWidth, int dstHeight) {
        Bitmap bitmap = null;
        try {
            String srcFilePath = image.getAbsolutePath();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcFilePath, options);
            final int srcWidth = options.outWidth;
            final int srcHeight = options.outHeight;
            // Calculate evaluated sample size
            int inSampleSize = 1;
            // Sample size is the larger of the rounded-up width and height ratios: 4000x3000 for
            // 1000x1000 gives 4 and 3, so 4. BitmapFactory rounds a value such as 3 down to 2, so
            // the result can still exceed the target. Unreadable bounds give ratios below 1,
            // matching neither branch, so the size stays 1.
            final double sampleSizeX = Math.ceil(srcWidth / (float) dstWidth);
            final double sampleSizeY = Math.ceil(srcHeight / (float) dstHeight);
            if (sampleSizeX >= sampleSizeY && sampleSizeY >= 1) {
                inSampleSize = (int) sampleSizeX;
            } else if (sampleSizeY >= sampleSizeX && sampleSizeX >= 1) {
                inSampleSize = (int) sampleSizeY;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(srcFilePath, options);
        } catch (Exception e) {
            Logger.logMessage("decodeFile:" + e);
        }
        return bitmap;
    }

    public static void compressImage(File image, File out, int maxWidth, int maxHeight, int maxSize) {
        try {
            if (shouldCompress(image, maxWidth, maxHeight, maxSize)) {
                Bitmap bitmap = decodeSampled(image, maxWidth, maxHeight);
                // A null decode writes nothing and leaves any existing out file as it was.
                if (bitmap != null) {
                    Logger.logMessage("ShouldCompress getWidth" + bitmap.getWidth() + ",getHeight:" + bitmap.getHeight());
                    int type = ImageTypeDetector.detectImageType(image.getAbsolutePath());
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                    if (1 == type) {  // JPEG header
                        format = Bitmap.CompressFormat.JPEG;
                    }
                    compressToFile(bitmap, maxSize, out, format);
                }
            } else {
                Logger.logMessage("不应压图片");
                // out is replaced by an exact copy when no limit is exceeded.
                if (out.exists()) {
                    out.delete();
                }
                FileUtils.copyFile(image, out);
            }
        } catch (Exception e) {
            Logger.logMessage("compressImage:" + e);
            // Any exception removes out so no partial result is left behind.
            out.delete();
        }
    }

    private static boolean shouldCompress(File image, int dstWidth, int dstHeight, int maxSize) {
        try {
            String srcFilePath = image.getAbsolutePath();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcFilePath, options);
            final int srcWidth = options.outWidth;
            final int srcHeight = options.outHeight;
            // Either dimension above its limit, or a file larger than maxSize bytes, triggers
            // compression; an exception returns false, so the image is copied instead.
            boolean widthHeightOut = srcWidth > dstWidth || srcHeight > dstHeight;
            boolean sizeOut = image.length() > maxSize;
            return widthHeightOut || sizeOut;
        } catch (Exception e) {
            Logger.logMessage("decodeFile:" + e);
        }
        return false;
    }


    public static Size getImageSize(String path) {
        Size size = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A Size is returned even when decoding fails; BitmapFactory then sets width and
            // height to -1.
            size = new Size();
            size.width = options.outWidth;
            size.height = options.outHeight;
        } catch (Exception e) {}

        return size;
    }

}
