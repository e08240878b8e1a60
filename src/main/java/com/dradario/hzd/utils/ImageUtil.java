/*
 * Helpers for showing and preparing images: asynchronous display through Universal Image Loader
 * with a placeholder per category, lookup of a logo from a bank code, and bitmap downsampling,
 * recompression, resizing and rotation. The file-loading helpers resolve their path under
 * FileUtil.APP_DIR, whereas readPictureDegree opens the path exactly as given. readPictureDegree
 * yields an angle in the form rotaingImageView takes, so the two can be chained to turn a photo
 * upright. Apart from the placeholder table the methods keep no state.
 */
package com.dradario.hzd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.dradario.hzd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageUtil {
    /**
     * Placeholder drawables indexed by the classNo passed to display; positions 0, 14 and 17 hold
     * the same empty image, and position 0 is also the fallback for numbers out of range.
     */
    public static int[] defaultPics = {R.mipmap.myempty, R.mipmap.default_bg_9, R.mipmap.default_bg_8, R.mipmap.default_bg_4, R.mipmap.default_bg_10, R.mipmap.default_bg_14, R.mipmap.default_bg_2, R.mipmap.default_bg_11, R.mipmap.default_bg_12, R.mipmap.default_bg_13, R.mipmap.default_bg_1, R.mipmap.default_bg_5, R.mipmap.default_bg_7, R.mipmap.default_bg_6, R.mipmap.myempty, R.mipmap.default_bg_15, R.mipmap.default_bg_3, R.mipmap.myempty};

    /**
     * The stub, empty-URI and failure images are all the same category placeholder; images are
     * scaled exactly to the view, cached in memory and on disk, and drawn with rounded corners of
     * radius 3.
     */
    public static void display(String imageUrl, ImageView imageView, int classNo) {
        LogUtil.e("ME", "classno=" + classNo);
        DisplayImageOptions options;
        try {
            options = new DisplayImageOptions.Builder()
                    .showStubImage(defaultPics[classNo]).showImageForEmptyUri(defaultPics[classNo]).showImageOnFail(defaultPics[classNo])
                    .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisc(true).cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(3))
                    .build();
        } catch (IndexOutOfBoundsException e) {
            // A classNo below 0 or above 17 throws when indexing defaultPics, so the options are
            // rebuilt with entry 0; e.g. classNo 20 shows the same placeholder as classNo 0.
            options = new DisplayImageOptions.Builder()
                    .showStubImage(defaultPics[0]).showImageForEmptyUri(defaultPics[0]).showImageOnFail(defaultPics[0])
                    .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisc(true).cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(3))
                    .build();
        }
        ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
    }

    /**
     * Matching is exact and case-sensitive, so null, empty, lower-case or unknown codes all return
     * the generic bank picture.
     */
    public static int getBankType(String bankType) {
        int i = R.mipmap.bank_default_pic;
        if (bankType != null && !bankType.equals("")) {
            if (bankType.equals("BOC")) {
                i = R.mipmap.boc;
            } else if (bankType.equals("ICBC")) {
                i = R.mipmap.icbc;
            } else if (bankType.equals("ABC")) {
                i = R.mipmap.abc;
            } else if (bankType.equals("CMB")) {
                i = R.mipmap.cmb;
            } else if (bankType.equals("PSBC")) {
                i = R.mipmap.psbc;
            } else if (bankType.equals("CEB")) {
                i = R.mipmap.ceb;
            } else if (bankType.equals("HXB")) {
                i = R.mipmap.hxb;
            } else if (bankType.equals("BCOM")) {
                i = R.mipmap.bcom;
            } else if (bankType.equals("PAB")) {
                i = R.mipmap.pab;
            } else if (bankType.equals("CCB")) {
                i = R.mipmap.ccb;
            } else if (bankType.equals("CMBC")) {
                i = R.mipmap.cmbc;
            }
        }
        return i;
    }

    /**
     * Decodes in two passes: the first reads only the image's dimensions, the second decodes with
     * a sample size large enough that the height fits 300 and the width fits 200. The size steps
     * through odd values 1, 3, 5 and so on; e.g. for 1200 high by 800 wide, 3 still leaves a
     * height of 400, so it settles on 5, giving 240 by 160.
     */
    public static Bitmap subBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(FileUtil.APP_DIR + File.separator + path, opts);
        int h = opts.outHeight;
        int w = opts.outWidth;
        int size = 1;
        while (h / size > 300 || w / size > 200) {
            size += 2;
        }
        opts.inSampleSize = size;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(FileUtil.APP_DIR + File.separator + path, opts);
    }

    /**
     * Same two-pass downsampling as subBitmap with larger limits of 600 high and 500 wide; e.g. a
     * 1920-high, 1080-wide image needs size 5 (384 by 216), since 3 still leaves 640 rows.
     */
    public static Bitmap subBigBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(FileUtil.APP_DIR + File.separator + path, opts);
        int h = opts.outHeight;
        int w = opts.outWidth;
        int size = 1;
        while (h / size > 600 || w / size > 500) {
            size += 2;
        }
        opts.inSampleSize = size;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(FileUtil.APP_DIR + File.separator + path, opts);
    }

    /**
     * Keeps the pixel dimensions but lowers JPEG quality from 100 in steps of 10 until the encoded
     * bytes fit 300 KB or quality reaches 0, then decodes those bytes into the returned bitmap.
     * Precondition: the file must be a decodable image, because the decoded bitmap is used
     * directly.
     */
    public static Bitmap compressImage(String path) {
        Bitmap image = BitmapFactory.decodeFile(FileUtil.APP_DIR + File.separator + path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Integer division means any size below 308,224 bytes (301 KB) passes; e.g. 307,000 bytes
        // counts as 299 KB and stops the loop.
        while (baos.toByteArray().length / 1024 > 300 && options > 0) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /**
     * Stretches the image to exactly 122 by 122 with filtering, scaling each axis on its own, so
     * the aspect ratio is not kept; e.g. 244 wide by 488 high uses factors 0.5 and 0.25.
     */
    public static Bitmap BitmapHandler(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.APP_DIR + File.separator + path);
        int rawHeight = bitmap.getHeight();
        int rawWidth = bitmap.getWidth();
        //设定图片新的宽度，和高度
        int newHeight = 122;
        int newWidth = 122;
        //计算缩放因子
        float heightScale = ((float) newHeight) / rawHeight;
        float widthScale = ((float) newWidth) / rawWidth;
        //新建立矩阵
        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);
        //压缩后图片的宽和高以及kB大小均会变化
        //新建立的bitmap图像
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
                rawHeight, matrix, true);
        return newBitmap;
    }

    /**
     * Returns 90, 180 or 270 for the matching EXIF rotation; normal, mirrored or missing
     * orientations and a file that cannot be read all give 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Builds a bitmap rotated by angle degrees through createBitmap with a rotation matrix; for 90
     * or 270 the result's width and height are swapped.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return resizedBitmap;
    }
}
