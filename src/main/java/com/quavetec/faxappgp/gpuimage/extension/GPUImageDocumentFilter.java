package com.quavetec.faxappgp.gpuimage.extension;

import com.quavetec.faxappgp.gpuimage.GPUImageFilter;

/**
 * Softens the hard black and white of the threshold into dark grey text on white paper.
 */
public class GPUImageDocumentFilter extends GPUImageFilter {
    public static final String DOCUMENT_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(mix(vec3(0.12), vec3(1.0), color.rgb), 1.0);\n" +
            "}";

    public GPUImageDocumentFilter() {
        super(NO_FILTER_VERTEX_SHADER, DOCUMENT_FRAGMENT_SHADER);
    }
}
