package com.quavetec.faxappgp.gpuimage.extension;

import com.quavetec.faxappgp.gpuimage.GPUImageFilterGroup;

/**
 * The document look: light grayscale, adaptive threshold of the given radius, softened text.
 */
public class GPUImageFastDocumentFilter extends GPUImageFilterGroup {
    public GPUImageFastDocumentFilter(float radius) {
        addFilter(new GPUImageLightGrayscaleFilter());
        addFilter(new GPUImageFastAdaptiveThresholdFilter(radius));
        addFilter(new GPUImageDocumentFilter());
    }
}
