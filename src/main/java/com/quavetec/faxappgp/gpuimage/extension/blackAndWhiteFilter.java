/*
 * Builds a black-and-white document filter chain applied in the order added: plain grayscale, then
 * a box-blur-and-grayscale pass driven by hmin, then adaptive thresholding. The default
 * constructor passes hmin 1.
 */
package com.quavetec.faxappgp.gpuimage.extension;

import android.util.Log;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import com.quavetec.faxappgp.gpuimage.blackGroup;

public class blackAndWhiteFilter extends blackGroup {
    public blackAndWhiteFilter(){
        this(1);
    }

    public blackAndWhiteFilter(float hmin){
        Log.e("time","time1");
        addFilter(new GPUImageGrayscaleFilter());
        addFilter(new GPUImageBoxblurAndGrayscaleFilter(hmin));
        addFilter(new GPUImageAdaptiveThresholdFilter());
        Log.e("time","time2");
    }
}
