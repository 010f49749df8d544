package com.quavetec.faxappgp.gpuimage.extension;

import android.opengl.GLES20;

import com.quavetec.faxappgp.gpuimage.GPUImageFilter;

/**
 * Keeps the luminance in red and puts the mean luminance of a square of the given radius around
 * each pixel into green, for the adaptive threshold that follows.
 */
public class GPUImageBoxblurAndGrayscaleFilter extends GPUImageFilter {
    public static final String BOXBLUR_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 step;\n" +
            "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main() {\n" +
            "    float sum = 0.0;\n" +
            "    for (int x = -3; x <= 3; x++) {\n" +
            "        for (int y = -3; y <= 3; y++) {\n" +
            "            sum += dot(texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * step).rgb, W);\n" +
            "        }\n" +
            "    }\n" +
            "    float luminance = dot(texture2D(inputImageTexture, textureCoordinate).rgb, W);\n" +
            "    gl_FragColor = vec4(luminance, sum / 49.0, 0.0, 1.0);\n" +
            "}";
    private final float radius;

    public GPUImageBoxblurAndGrayscaleFilter(float radius) {
        super(NO_FILTER_VERTEX_SHADER, BOXBLUR_FRAGMENT_SHADER);
        this.radius = radius;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Seven samples span the radius on each side.
        setFloatVec2(GLES20.glGetUniformLocation(getProgram(), "step"), new float[]{radius / 3f / width, radius / 3f / height});
    }
}
