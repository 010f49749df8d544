/*
 * Converts each pixel to a brightened grey in one fragment pass over the library's pass-through
 * vertex shader.
 */
package com.quavetec.faxappgp.gpuimage.extension;

import com.quavetec.faxappgp.gpuimage.GPUImageFilter;

/**
 * Grayscale lifted towards white, so that paper turns white before the threshold.
 */
public class GPUImageLightGrayscaleFilter extends GPUImageFilter {
    /**
     * The weighted luminance is multiplied by 1.15 and clamped at 1, so 0.90 becomes 1.0 and 0.40
     * becomes 0.46; alpha is passed through unchanged.
     */
    public static final String LIGHT_GRAYSCALE_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luminance = min(1.0, dot(color.rgb, W) * 1.15);\n" +
            "    gl_FragColor = vec4(vec3(luminance), color.a);\n" +
            "}";

    public GPUImageLightGrayscaleFilter() {
        super(NO_FILTER_VERTEX_SHADER, LIGHT_GRAYSCALE_FRAGMENT_SHADER);
    }
}
