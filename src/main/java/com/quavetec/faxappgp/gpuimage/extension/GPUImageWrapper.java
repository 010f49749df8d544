/*
 * Static helpers that run a Bitmap through GPU filters and return the filtered result. Each call
 * builds a fresh GPUImage with one filter and renders it offscreen with
 * getBitmapWithFilterApplied. Multi-stage results such as the light and contrast threshold are
 * chained by feeding one returned bitmap into the next call. The Uri overloads first load the
 * image with decodeFile, which reads the whole stream into memory and returns null if it cannot be
 * read or decoded.
 */
package com.quavetec.faxappgp.gpuimage.extension;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GPUImageWrapper {

    /**
     * Preset strengths, passed as raw floats to the blackAndWhiteFilter,
     * GPUImageBoxblurAndGrayscaleFilter and colorFilter constructors. BASE is 6, the numbered
     * steps rise through 12, 24, 36 and 48, and the M steps drop to 3 and then 1.
     */
    public enum eBlurSize {
        BLURSIZE_4(48f),
        BLURSIZE_3(36f),
        BLURSIZE_2(24f),
        BLURSIZE_1(12f),
        BLURSIZE_BASE(6f),
        BLURSIZE_1M(3f),
        BLURSIZE_2M(1f);

        private float _value;

        eBlurSize(float _value) {
            this._value = _value;
        }

        public float getValue() {
            return _value;
        }
    }

    public static Bitmap processGrayscale(Context context, Bitmap pic) {

        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(new GPUImageGrayscaleFilter());

        return mGPUImage.getBitmapWithFilterApplied(pic);
    }

    /**
     * f goes straight to the library's sharpen filter as its sharpness.
     */
    public static Bitmap processSharpen(Context context, float f, Bitmap pic) {
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(new GPUImageSharpenFilter(f));
        return mGPUImage.getBitmapWithFilterApplied(pic);
    }


    public static Bitmap processFastAdaptiveThreshold(Context context, eBlurSize b, Bitmap pic) {
        blackAndWhiteFilter filter = new blackAndWhiteFilter(b.getValue());
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(filter);
        return mGPUImage.getBitmapWithFilterApplied(pic);
    }

    /**
     * The overloads below do not read these shared defaults. Their lightFloat and contrastFloat
     * parameters shadow the fields, so callers pass the values explicitly.
     */
    static public float lightFloat = 0.0f;
    static public float contrastFloat = 1.0f;
    static public eBlurSize blurSize = eBlurSize.BLURSIZE_BASE;

    /**
     * Runs only the black-and-white stage, without the contrast, brightness or erosion passes.
     */
    public static Bitmap processLightAndContrastThreshold(Context context, eBlurSize b, Bitmap pic) {
        return processBlackAndWhiteFilter(context, b, pic);
    }

    /**
     * Runs separate renders in order: threshold, then contrast, then brightness, each taking the
     * previous output. An erosion pass at ratio 0.2 is added only when lightFloat is exactly 0.
     * For example, lightFloat 0.0 gives four renders and 0.1 gives three.
     */
    public static Bitmap processLightAndContrastThreshold(Context context,eBlurSize b,Bitmap pic,float lightFloat,float contrastFloat)
    {
        Bitmap bmp =processLight(context,processContrast(context,processBlackAndWhiteFilter(context,b,pic),contrastFloat),lightFloat);
        if(lightFloat==0)
        {
            bmp=processRGBClosing(context,0.2f,bmp);
        }
        return bmp;
    }

    /**
     * Same chain as the eBlurSize overload, but radius goes to blackAndWhiteFilter as is, so
     * values between the presets, such as 9f, are possible.
     */
    public static Bitmap processLightAndContrastThreshold(Context context,float radius ,Bitmap pic,float lightFloat,float contrastFloat)
    {
        Bitmap bmp =processLight(context,processContrast(context,processBlackAndWhiteFilter(context,radius,pic),contrastFloat),lightFloat);

        if(lightFloat==0)
        {
            bmp=processRGBClosing(context,0.2f,bmp);
        }
        return bmp;
    }

    private static Bitmap processBlackAndWhiteFilter(Context context, eBlurSize b, Bitmap pic) {
        blackAndWhiteFilter filter = new blackAndWhiteFilter(b.getValue());
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(filter);
        return mGPUImage.getBitmapWithFilterApplied(pic);
    }

    private static Bitmap processBlackAndWhiteFilter(Context context, float value, Bitmap pic) {
        blackAndWhiteFilter filter = new blackAndWhiteFilter(value);
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(filter);
        return mGPUImage.getBitmapWithFilterApplied(pic);
    }

    /**
     * The library's contrast shader computes (c - 0.5) * contrast + 0.5 for each channel, so 1.0,
     * the field default, leaves colours unchanged.
     */
    private static Bitmap processContrast(Context context, Bitmap pic, float contrastFloat) {
        GPUImageContrastFilter cf = new GPUImageContrastFilter();
        cf.setContrast(contrastFloat);
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(cf);
        return mGPUImage.getBitmapWithFilterApplied(pic);
    }

    /**
     * The library shader adds brightness to each RGB channel, so 0.0 leaves colours unchanged and
     * positive values lighten the image.
     */
    private static Bitmap processLight(Context context, Bitmap pic, float brightness) {
        GPUImageBrightnessFilter bf = new GPUImageBrightnessFilter();
        bf.setBrightness(brightness);
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(bf);
        return mGPUImage.getBitmapWithFilterApplied(pic);
    }


    /**
     * Puts the grayscale, box blur plus grayscale, and adaptive threshold filters in that order
     * and hands them to the library's multi-filter call with no listener. The method returns
     * nothing.
     */
    public static void domyown(eBlurSize b, Bitmap bitmap) {
        GPUImageGrayscaleFilter grayScaleFilter = new GPUImageGrayscaleFilter();
        GPUImageBoxblurAndGrayscaleFilter boxgrayScaleFilter = new GPUImageBoxblurAndGrayscaleFilter(b.getValue());
        GPUImageAdaptiveThresholdFilter thresholdFilter = new GPUImageAdaptiveThresholdFilter();

        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        filters.add(grayScaleFilter);
        filters.add(boxgrayScaleFilter);
        filters.add(thresholdFilter);

        GPUImage.getBitmapForMultipleFilters(bitmap, filters, null);
    }


    /**
     * If decodeFile fails, it returns null, and that null is passed on to the Bitmap overload.
     */
    public static Bitmap processFastAdaptiveThreshold(Context context, eBlurSize b, Uri uri) {

        Bitmap pic = decodeFile(context, uri);

        return processFastAdaptiveThreshold(context, b, pic);
    }

    public static Bitmap processCannyEdgeDetection(Context context, Bitmap pic) {

        GPUImageCannyEdgeDetectionFilter filter = new GPUImageCannyEdgeDetectionFilter();
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(filter);
        return mGPUImage.getBitmapWithFilterApplied(pic);
    }

    public static Bitmap processCannyEdgeDetection(Context context, Uri uri) {
        Bitmap pic = decodeFile(context, uri);
        return processCannyEdgeDetection(context, pic);
    }

    private static Bitmap processBoxblurAndGrayscale(Context context, Bitmap pic, eBlurSize b) {
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(new GPUImageBoxblurAndGrayscaleFilter(b.getValue()));
        return mGPUImage.getBitmapWithFilterApplied(pic);
    }

    /**
     * The int ratio widens to float for the Bitmap overload.
     */
    public static Bitmap processRGBClosing(Context context, int ratio, Uri uri) {

        Bitmap pic = decodeFile(context, uri);

        return processRGBClosing(context, ratio, pic);
    }

    /**
     * Runs a single erosion pass with ratio passed to setRatio. The light and contrast chain calls
     * this with 0.2.
     */
    public static Bitmap processRGBClosing(Context context, float ratio, Bitmap pic) {
        GPUImage mGPUImage = new GPUImage(context);

        GPUImageRGBErosionFilter rgbErosionFilter = new GPUImageRGBErosionFilter();
        rgbErosionFilter.setRatio(ratio);
        mGPUImage.setFilter(rgbErosionFilter);

        return mGPUImage.getBitmapWithFilterApplied(pic);
    }

    /**
     * Rebuilds the Uri from its string before opening it. Any exception while opening or reading
     * is printed and swallowed, which leaves buffer null and makes getPicFromBytes return null.
     */
    private static Bitmap decodeFile(Context context, Uri uri) {
        byte[] buffer = null;

        ContentResolver cr = context.getContentResolver();
        try {
            InputStream in = cr.openInputStream(Uri.parse(uri.toString()));
            buffer = readStream(in);
        } catch (FileNotFoundException ee) {
            ee.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getPicFromBytes(buffer);
    }

    /**
     * Reads to end of stream in 1 KB chunks, then closes both streams, also after a read error.
     */
    private static byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        try (InputStream in = inStream; ByteArrayOutputStream outStream = new ByteArrayOutputStream()) {
            while ((len = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            // The array is taken before both streams close. An empty stream gives a zero-length
            // array, which BitmapFactory cannot decode, so the caller gets null.
            return outStream.toByteArray();
        }
    }

    /**
     * Returns null for null bytes. The first decode sets inJustDecodeBounds, so it fills only
     * outWidth and outHeight and allocates no pixels.
     */
    private static Bitmap getPicFromBytes(byte[] bytes) {
        if (bytes != null) {
            BitmapFactory.Options opts2 = new BitmapFactory.Options();
            opts2.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts2);

            int zoom = 1;

            int maxWidth = 1024;
            int maxHeight = 1024;

            zoom = getFitnessImageSize(null, maxWidth, maxHeight, opts2.outWidth,
                    opts2.outHeight);
            // Doubles zoom until half the scaled size is under 1024 on both sides. For 4000 x
            // 3000, zoom 1 gives 2000 and 1500 and zoom 2 gives 1000 and 750, so the loop stops at
            // 2. If the bytes are not an image, the bounds are -1, the loop never runs, and the
            // full decode below returns null.
            while (opts2.outWidth / zoom / 2 >= maxWidth
                    || opts2.outHeight / zoom / 2 >= maxHeight) {
                zoom *= 2;
            }

            // The computed scale is only logged; the image is decoded at full size.
            BitmapFactory.Options opts3 = new BitmapFactory.Options();
            opts3.inJustDecodeBounds = false;
            opts3.inSampleSize = 1;

            Log.i("GPUImage", "scale = " + zoom);

            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts3);
        }

        return null;
    }

    /**
     * Returns 1 for every input, so the loop above always starts from zoom 1.
     */
    private static int getFitnessImageSize(Context context, int maxWidth,
                                           int maxHeight, int rawWidth, int rawHeight) {
        return 1;
    }

    /**
     * Decodes the Uri and applies only the grayscale filter.
     */
    public static Bitmap processTestFilter(Context context, int radius, Uri uri) {
        Bitmap bitmap = decodeFile(context, uri);

        GPUImageGrayscaleFilter grayScaleFilter = new GPUImageGrayscaleFilter();
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(grayScaleFilter);
        return mGPUImage.getBitmapWithFilterApplied(bitmap);
    }

    public static Bitmap processLightGrayscale(Context context, Bitmap pic) {
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(new GPUImageLightGrayscaleFilter());
        return mGPUImage.getBitmapWithFilterApplied(pic);

    }

    /**
     * Loads the Uri with decodeFile, so a failed read passes null into the Bitmap overload.
     */
    public static Bitmap processFastDocument(Context context, eBlurSize b, Uri uri) {
        Bitmap bitmap = decodeFile(context, uri);
        return processFastDocument(context, b, bitmap);
    }

    /**
     * The preset's float sets the strength of colorFilter, which runs in a single render.
     */
    public static Bitmap processFastDocument(Context context, eBlurSize b, Bitmap pic) {
        colorFilter filter = new colorFilter(b.getValue());
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(filter);
        return mGPUImage.getBitmapWithFilterApplied(pic);

    }

    /**
     * Takes the strength as a raw float instead of an eBlurSize preset and passes it straight to
     * GPUImageFastAdaptiveThresholdFilter.
     */
    public static Bitmap testprocessFastAdaptiveThreshold(Context context, float b, Bitmap pic) {
        GPUImageFastAdaptiveThresholdFilter filter = new GPUImageFastAdaptiveThresholdFilter(b);
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(filter);
        return mGPUImage.getBitmapWithFilterApplied(pic);
    }

    /**
     * Same as the method above, but for GPUImageFastDocumentFilter.
     */
    public static Bitmap testprocessFastDocument(Context context, float b, Bitmap pic) {
        GPUImageFastDocumentFilter filter = new GPUImageFastDocumentFilter(b);
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(filter);
        return mGPUImage.getBitmapWithFilterApplied(pic);

    }

}
