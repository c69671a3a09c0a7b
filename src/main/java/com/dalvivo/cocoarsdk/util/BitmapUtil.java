/*
 * Static helpers for Android bitmaps. They mirror and rotate through a Matrix, fit an image or a
 * size inside a screen while keeping its aspect ratio, and centre one bitmap over another. They
 * also load and test image files, save JPEG or PNG, recycle bitmaps, and choose a power-of-two
 * decode sample size. The mirror and rotate methods copy their input into a mutable ARGB_8888
 * bitmap, build the result from that copy and recycle the copy with free. The save methods only
 * print failures.
 */
package com.dalvivo.cocoarsdk.util;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil{

    /**
     * 翻转图片
     * @param b
     * @return
     */
    public static Bitmap verticalMirror(Bitmap b){
        Matrix matrix = new Matrix();
        matrix.postScale(1.f, -1.f);
        // 由于返回图像对原图是只读的，所以无法直接在上面进行编辑，需要进行转换
        b = b.copy(Bitmap.Config.ARGB_8888, true);
        // Builds the flipped image from the mutable copy, then recycles only that copy, so the
        // caller's bitmap is neither changed nor recycled.
        Bitmap result = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        free(b);
        return result;
    }

    /**
     * 按屏幕尺寸等比缩放图像
     * @param bitmap
     * @param screenWidth
     * @param screenHeigth
     * @return
     */
    public static Bitmap getScaledBitmapByScreen(Bitmap bitmap, float screenWidth, float screenHeigth) {
        float dstWidth = bitmap.getWidth();
        float dstHeight = bitmap.getHeight();

        // Compares aspect ratios to decide which side meets the screen edge. A 1000x500 image on a
        // 1080x1920 screen has ratio 2 > 0.5625, so it becomes 1080 wide and 1080/1000*500 = 540
        // high. Results are truncated to int.
        if(dstWidth / dstHeight > screenWidth / screenHeigth) {
            // 宽度与屏幕一致，高度等比缩放
            screenHeigth = screenWidth / dstWidth * dstHeight;
        }else{
            // 高度与屏幕一致，宽度等比缩放
            screenWidth = screenHeigth / dstHeight * dstWidth;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) screenWidth, (int) screenHeigth, true);
    }

    /**
     * 按屏幕尺寸等比缩放后的图像大小
     * @param size
     * @return
     */
    public static int[] getScaledSizeByScreen(int[] size, float screenWidth, float screenHeigth) {
        float dstWidth = size[0];
        float dstHeight = size[1];

        // Uses the same fit rule as getScaledBitmapByScreen, with size[0] as width and size[1] as
        // height. For {500,1000} on 1080x1920, 0.5 <= 0.5625, so height stays 1920 and width
        // becomes 960.
        if(dstWidth / dstHeight > screenWidth / screenHeigth) {
            // 宽度与屏幕一致，高度等比缩放
            screenHeigth = screenWidth / dstWidth * dstHeight;
        }else{
            // 高度与屏幕一致，宽度等比缩放
            screenWidth = screenHeigth / dstHeight * dstWidth;
        }
        int[] scaledSize = new int[2];
        scaledSize[0] = (int) screenWidth;
        scaledSize[1] = (int) screenHeigth;
        return scaledSize;
    }

    public static int getRotatedDegreeFromOrientation(int orientation) {
        // Any orientation other than the two reverse modes and landscape, including portrait and
        // sensor modes, maps to 0.
        switch (orientation){
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                orientation = 90;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                orientation = 180;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                orientation = -90;
                break;
            default:
                orientation = 0;
                break;
        }
        return orientation;
    }

    /**
     * 旋转图片
     * @param b
     * @param degrees 正数顺时针  负数逆时针
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap b, int degrees) {
        Matrix matrix = new Matrix();
        // 顺时针旋转， 旋转中心在中心
        matrix.setRotate(degrees, b.getWidth() / 2.0F, b.getHeight() / 2.0F);
        b = b.copy(Bitmap.Config.ARGB_8888, true);
        // createBitmap sizes the result to the rotated bounds, so 90 degrees turns a 640x480 input
        // into a 480x640 bitmap.
        Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        free(b);
        return rotatedBitmap;
    }

    public static Bitmap getAddBitmap(Bitmap base, Bitmap add) {
        if(base == null) {
            return null;
        }
        if(add.isRecycled()) {
            return null;
        }
        int width = base.getWidth();
        int height = base.getHeight();
        int addWidth = add.getWidth();
        int addHeight = add.getHeight();
        // Draws straight into base, so base must be mutable (Canvas throws for immutable bitmaps)
        // and is changed in place; add must be non-null.
        Canvas canvas = new Canvas(base);
        // 居中贴图
        int left = (width - addWidth) / 2;
        int top = (height - addHeight) / 2;
        // Centres add: base 100x100 with add 40x20 gives left 30 and top 40. A larger add gets
        // negative offsets and is clipped.
        canvas.drawBitmap(add, left, top, null);
        canvas.save( );
        canvas.restore();
        return base;
    }

    public static Bitmap getCombinedBitmap(Bitmap base, Bitmap add) {
        if(base == null) {
            return null;
        }
        if(add.isRecycled()) {
            return null;
        }
        int width = base.getWidth();
        int height = base.getHeight();
        int addWidth = add.getWidth();
        int addHeight = add.getHeight();
        // Unlike getAddBitmap, this draws into a new ARGB_8888 bitmap of base's size, with base at
        // the origin and add centred on top, so neither input changes.
        Bitmap combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(base, 0, 0, null);
        // 居中贴图
        int left = (width - addWidth) / 2;
        int top = (height - addHeight) / 2;
        canvas.drawBitmap(add, left, top, null);
        canvas.save( );
        canvas.restore();
        return combined;
    }

    /**
     * 读取本地图像文件
     * @param path
     */
    public static Bitmap getLoacalBitmap(String path) {
        // Returns null when the file is missing, cannot be decoded, or any exception occurs.
        Bitmap bitmap = null;
        try {
            File file = new File(path);
            // 先判断文件是否存在
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 判断是否为图片文件
     * @param imageFilePath
     * @return
     */
    public static boolean isBitmap(String imageFilePath) {
        boolean isBitmap = true;
        // Decodes the whole image only to test it, then recycles the result so only the true/false
        // answer remains.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
        if(bitmap == null) {
            isBitmap = false;
        }
        else {
            bitmap.recycle();
        }
        return isBitmap;
    }

    /**
     * 保存 JPEG 图片
     * @param filePath
     * @param bitmap
     */
    public static void saveJpegImage(String filePath, Bitmap bitmap){
        // Any existing file is deleted and recreated, and JPEG is written at quality 85. I/O
        // errors are only printed, and the method returns normally either way.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try
        {
            file.createNewFile();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }finally{
            if (out != null) {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存 PNG 图片
     * @param filePath
     * @param bitmap
     */
    public static void savePngImage(String filePath, Bitmap bitmap){
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        }
        catch (FileNotFoundException e){
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
        finally{
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 回收位图需要的处理过程
     * @param bitmap
     */
    public static void free(Bitmap bitmap) {
        // Tolerates null and already-recycled bitmaps, so it can be called more than once on the
        // same bitmap.
        if (null != bitmap) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 计算图像解码时的采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 图片原始尺寸
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Starts at 1 (full size) and only doubles, so the result is always a power of two.
        int inSampleSize = 1;

        // options must already hold outWidth and outHeight, for example from an inJustDecodeBounds
        // pass. Example: 4000x3000 with a 1000x1000 target compares the halves 2000x1500, goes 1,
        // 2 and stops at 2, so the decoded 2000x1500 is not smaller than the target.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 采样后宽高仍同时大于目标宽高时，采样率翻倍
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
