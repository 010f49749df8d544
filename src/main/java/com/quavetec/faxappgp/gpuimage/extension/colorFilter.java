/*
 * Builds a four-stage filter chain applied in order: light grayscale, box-blur-and-grayscale with
 * hmin (1 by default), adaptive thresholding, then a final document pass.
 */
package com.quavetec.faxappgp.gpuimage.extension;

import android.util.Log;

import com.quavetec.faxappgp.gpuimage.colorGroup;

public class colorFilter extends colorGroup {
    public colorFilter(){
        this(1);
    }

    public colorFilter(float hmin){
        Log.e("time","time1");
        addFilter(new GPUImageLightGrayscaleFilter());
        addFilter(new GPUImageBoxblurAndGrayscaleFilter(hmin));
        addFilter(new GPUImageAdaptiveThresholdFilter());
        addFilter(new GPUImageDocumentFilter());
        Log.e("time","time2");
    }
}
