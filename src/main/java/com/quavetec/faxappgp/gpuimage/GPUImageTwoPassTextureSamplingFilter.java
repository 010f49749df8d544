package com.quavetec.faxappgp.gpuimage;

import android.opengl.GLES20;

/**
 * Two passes that each sample neighbouring texels, the first along x and the second along y: the
 * shaders read the uniforms texelWidthOffset and texelHeightOffset.
 */
public class GPUImageTwoPassTextureSamplingFilter extends GPUImageFilterGroup {
    public GPUImageTwoPassTextureSamplingFilter(String firstVertexShader, String firstFragmentShader,
                                                String secondVertexShader, String secondFragmentShader) {
        addFilter(new GPUImageFilter(firstVertexShader, firstFragmentShader));
        addFilter(new GPUImageFilter(secondVertexShader, secondFragmentShader));
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setTexelOffsets(mFilters.get(0), 1f / width, 0);
        setTexelOffsets(mFilters.get(1), 0, 1f / height);
    }

    private void setTexelOffsets(GPUImageFilter filter, float width, float height) {
        filter.setFloat(GLES20.glGetUniformLocation(filter.getProgram(), "texelWidthOffset"), width);
        filter.setFloat(GLES20.glGetUniformLocation(filter.getProgram(), "texelHeightOffset"), height);
    }
}
