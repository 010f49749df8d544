/*
 * Holds two helpers. One opens PictureSelector's image gallery with a shared Glide-based image
 * engine; the picked images come back to the activity's onActivityResult. The other turns a bitmap
 * into the black-and-white fax look through GPUImageWrapper's threshold processing. Every method
 * of the engine loads the given url into the plain ImageView.
 */
package com.quavetec.faxappgp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.quavetec.faxappgp.gpuimage.extension.GPUImageWrapper;

public class PhotoUtil {

    /**
     * Opens the photo library for at most maxCount pictures; the result comes back with request
     * PictureConfig.CHOOSE_REQUEST.
     */
    public static void OpenPicSelect(Activity activity, boolean isCamera, int maxCount) {
        // isCamera decides whether the gallery also offers taking a new picture; maxCount caps the
        // selection.
        PictureSelector.create(activity).openGallery(PictureMimeType.ofImage()).imageEngine(GLIDE_ENGINE)
                .isCamera(isCamera).maxSelectNum(maxCount).forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * The fax look of a page: black and white with the default brightness and contrast.
     */
    public static Bitmap getHandleImg(Context context, Bitmap bitmap) {
        // Passes GPUImageWrapper's blurSize, lightFloat and contrastFloat as they stand at the
        // moment of the call.
        return GPUImageWrapper.processLightAndContrastThreshold(context, GPUImageWrapper.blurSize, bitmap,
                GPUImageWrapper.lightFloat, GPUImageWrapper.contrastFloat);
    }

    /**
     * Declared below the method that uses it, but as a static field it is set when the class
     * initialises, before any static method can run.
     */
    private static final ImageEngine GLIDE_ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            // The long-image view and the completion callback are ignored: long pictures load into
            // the plain ImageView, and the callback is never called here.
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }
    };
}
