package com.quavetec.faxappgp.gpuimage.extension;

import com.quavetec.faxappgp.gpuimage.GPUImageFilterGroup;

/**
 * The adaptive threshold in two passes: local mean of the given radius, then the comparison.
 */
public class GPUImageFastAdaptiveThresholdFilter extends GPUImageFilterGroup {
    public GPUImageFastAdaptiveThresholdFilter(float radius) {
        addFilter(new GPUImageBoxblurAndGrayscaleFilter(radius));
        addFilter(new GPUImageAdaptiveThresholdFilter());
    }
}
