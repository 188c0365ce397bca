/*
 * Fixes the orientation of picked image files and shrinks them in place: recoveryBitmapRotate
 * rotates the pixels to match the EXIF orientation, and compressImageFile re-encodes as JPEG until
 * the file fits a size limit. Both decode the whole image into memory and overwrite the file with
 * JPEG data whatever its original format. An unreadable file or an IO error is logged or simply
 * ends the method early.
 */
package com.syvotec.huoqing.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：取选中图片的路径、按拍摄方向摆正、压缩
 */
public class PicUtils {

    // 选择器返回的图片文件路径
    public static String getLocalMediaPath(LocalMedia media) {
        return media.getPath();
    }

    /**
     * 按 EXIF 方向信息把图片摆正，覆盖原文件
     */
    public static void recoveryBitmapRotate(String path) {
        int degree;
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // Normal orientation and every orientation other than the three rotations return
                // without touching the file.
                default:
                    return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // filter true smooths the rotated pixels; at 90 and 270 degrees the width and height swap.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // 重新写出的 JPEG 不带 EXIF 方向，图片本身已经是正的
        writeFile(new File(path), rotated, 100);
    }

    /**
     * 压缩图片到 maxKb 以内（逐步降低 JPEG 质量，仍太大时再缩小尺寸），覆盖原文件
     */
    public static void compressImageFile(File file, int maxKb) {
        long maxBytes = maxKb * 1024L;
        // A file already within the limit is left alone, so re-encoding is skipped on later calls.
        if (file.length() <= maxBytes) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps through 90, 80 and on down to 30; only then does each round shrink both
        // sides to three quarters. Example: a 4000x3000 image still too big at quality 30 goes to
        // 3000x2250, then 2250x1687, until it fits.
        while (out.size() > maxBytes) {
            if (quality > 30) {
                quality -= 10;
            } else {
                // 质量已经很低，改为缩小尺寸
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 3 / 4),
                        Math.max(1, bitmap.getHeight() * 3 / 4), true);
                // A 1x1 bitmap cannot shrink further, so the loop stops even if the result is
                // still over the limit.
                if (bitmap.getWidth() == 1 && bitmap.getHeight() == 1) {
                    break;
                }
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        try {
            // The last encoded bytes replace the file; they are within the limit unless the loop
            // stopped at 1x1.
            FileOutputStream fos = new FileOutputStream(file);
            out.writeTo(fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeFile(File file, Bitmap bitmap, int quality) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
