/*
 * Turns the red and green channels into pure black or white in one fragment pass, with the
 * library's pass-through vertex shader.
 */
package com.quavetec.faxappgp.gpuimage.extension;

import com.quavetec.faxappgp.gpuimage.GPUImageFilter;

/**
 * Black where the luminance (red) is clearly darker than the local mean (green), white elsewhere.
 */
public class GPUImageAdaptiveThresholdFilter extends GPUImageFilter {
    /**
     * step gives 0 when red is below green minus 0.05: a mean of 0.60 with a luminance of 0.50
     * gives black, while a luminance of 0.57 gives white.
     */
    public static final String THRESHOLD_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float value = step(color.g - 0.05, color.r);\n" +
            "    gl_FragColor = vec4(vec3(value), 1.0);\n" +
            "}";

    public GPUImageAdaptiveThresholdFilter() {
        super(NO_FILTER_VERTEX_SHADER, THRESHOLD_FRAGMENT_SHADER);
    }
}
