/*
 * Applies a 3 x 3 minimum filter in one fragment pass, whose sample spacing comes from ratio and
 * the output size.
 */
package com.quavetec.faxappgp.gpuimage.extension;

import android.opengl.GLES20;

import com.quavetec.faxappgp.gpuimage.GPUImageFilter;

/**
 * Each channel becomes the least of its 3 x 3 neighbourhood, the neighbours ratio texels apart,
 * which thickens dark strokes and closes small white gaps.
 */
public class GPUImageRGBErosionFilter extends GPUImageFilter {
    /**
     * The running minimum starts at the centre, so the loop's own centre sample changes nothing;
     * alpha is then forced to 1.
     */
    public static final String EROSION_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 step;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    for (int x = -1; x <= 1; x++) {\n" +
            "        for (int y = -1; y <= 1; y++) {\n" +
            "            color = min(color, texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * step));\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = vec4(color.rgb, 1.0);\n" +
            "}";
    /**
     * A ratio of 1 samples the direct neighbours, and 2 leaves one texel between samples.
     */
    private float ratio = 1f;

    public GPUImageRGBErosionFilter() {
        super(NO_FILTER_VERTEX_SHADER, EROSION_FRAGMENT_SHADER);
    }

    /**
     * Only onOutputSizeChanged reads this value, so a new ratio reaches the shader at the next
     * size change.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Texture coordinates run from 0 to 1, so one texel is 1/width: a ratio of 2 at width 1000
        // gives 0.002.
        setFloatVec2(GLES20.glGetUniformLocation(getProgram(), "step"), new float[]{ratio / width, ratio / height});
    }
}
