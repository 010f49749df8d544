package com.quavetec.faxappgp.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelThresholdFilter;

import com.quavetec.faxappgp.gpuimage.GPUImageFilterGroup;

/**
 * Edges as white lines on black: grayscale, a light blur, then the gradient kept where it is strong.
 */
public class GPUImageCannyEdgeDetectionFilter extends GPUImageFilterGroup {
    public GPUImageCannyEdgeDetectionFilter() {
        addFilter(new GPUImageGrayscaleFilter());
        addFilter(new GPUImageGaussianBlurFilter(1f));
        addFilter(new GPUImageSobelThresholdFilter(0.4f));
    }
}
