/*
 * Blurs an image in two passes that share one vertex shader and one fragment shader. For each
 * output pixel, the vertex shader places four extra sample points along the texel offset
 * direction, scaled by the blurSize uniform, and the fragment shader mixes five texture reads with
 * fixed weights. The blur size is kept in a field and written to each pass's program only in
 * onInitialized, so setBlurSize should be called before the filter is initialized.
 */
package com.quavetec.faxappgp.gpuimage.extension;

import android.opengl.GLES20;

import com.quavetec.faxappgp.gpuimage.GPUImageFilter;
import com.quavetec.faxappgp.gpuimage.GPUImageTwoPassTextureSamplingFilter;

public class GPUImageFastBlurFilter extends GPUImageTwoPassTextureSamplingFilter {

    /**
     * Both passes use this shader. The offsets are 1.3846153846 and 3.2307692308 texel steps times
     * blurSize, on each side of the centre. For example, a texel offset of 0.001 and blurSize 2
     * put the samples about ±0.0028 and ±0.0065 from the centre. With blurSize 0, all five
     * coordinates equal the input coordinate.
     */
    public static final String FASTBLUR_VERTEX_SHADER =
            "attribute vec4 position;" +
                    "attribute vec2 inputTextureCoordinate;" +
                    "uniform highp float texelWidthOffset;" +
                    "uniform highp float texelHeightOffset;"
                    +"uniform highp float blurSize;"
                    
                    +"varying highp vec2 centerTextureCoordinate;"
                    +"varying highp vec2 oneStepLeftTextureCoordinate;"
                    +"varying highp vec2 twoStepsLeftTextureCoordinate;"
                    +"varying highp vec2 oneStepRightTextureCoordinate;"
                    +"varying highp vec2 twoStepsRightTextureCoordinate;" +
                    "void main()" +
                    "{" +
                    "\tgl_Position = position;" +
                    "\tvec2 firstOffset = vec2(1.3846153846 * texelWidthOffset, 1.3846153846 * texelHeightOffset) * blurSize;" +
                    "\tvec2 secondOffset = vec2(3.2307692308 * texelWidthOffset, 3.2307692308 * texelHeightOffset) * blurSize;" +
                    "\tcenterTextureCoordinate = inputTextureCoordinate;" +
                    "\toneStepLeftTextureCoordinate = inputTextureCoordinate - firstOffset;" +
                    "\ttwoStepsLeftTextureCoordinate = inputTextureCoordinate - secondOffset;" +
                    "\toneStepRightTextureCoordinate = inputTextureCoordinate + firstOffset;" +
                    "\ttwoStepsRightTextureCoordinate = inputTextureCoordinate + secondOffset;" +
                    "}";

    /**
     * The weights are 0.2270270270 for the centre, 0.3162162162 for each inner read and
     * 0.0702702703 for each outer read, and they add up to 1.0. A flat-coloured area therefore
     * keeps its colour and alpha, and so does the whole image when blurSize is 0.
     */
    public static final String FASTBLUR_FRAGMENT_SHADER =
    "precision highp float;" +
            "uniform sampler2D inputImageTexture;" +
            "varying highp vec2 centerTextureCoordinate;" +
            "varying highp vec2 oneStepLeftTextureCoordinate;" +
            "varying highp vec2 twoStepsLeftTextureCoordinate;" +
            "varying highp vec2 oneStepRightTextureCoordinate;" +
            "varying highp vec2 twoStepsRightTextureCoordinate;" +
            "void main()" +
            "{" +
            "\tlowp vec4 fragmentColor = texture2D(inputImageTexture, centerTextureCoordinate) * 0.2270270270;" +
            "\tfragmentColor += texture2D(inputImageTexture, oneStepLeftTextureCoordinate) * 0.3162162162;" +
            "\tfragmentColor += texture2D(inputImageTexture, oneStepRightTextureCoordinate) * 0.3162162162;" +
            "\tfragmentColor += texture2D(inputImageTexture, twoStepsLeftTextureCoordinate) * 0.0702702703;" +
            "\tfragmentColor += texture2D(inputImageTexture, twoStepsRightTextureCoordinate) * 0.0702702703;" +
            "\tgl_FragColor = fragmentColor;" +
            "}";
		
    /**
     * Blurs only the RGB channels, with the same weights, and writes alpha as 1.0, so transparent
     * areas come out opaque. Pass it to the String constructor to use it.
     */
    public static final String FASTBLUR_IGNORING_ALPHA_FRAGMENT_SHADER =
    "precision highp float;" +
            "uniform sampler2D inputImageTexture;" +
            "varying highp vec2 centerTextureCoordinate;" +
            "varying highp vec2 oneStepLeftTextureCoordinate;" +
            "varying highp vec2 twoStepsLeftTextureCoordinate;" +
            "varying highp vec2 oneStepRightTextureCoordinate;" +
            "varying highp vec2 twoStepsRightTextureCoordinate;" +
            "void main()" +
            "{" +
            "\tlowp vec3 fragmentColor = texture2D(inputImageTexture, centerTextureCoordinate).rgb * 0.2270270270;" +
            "\tfragmentColor += texture2D(inputImageTexture, oneStepLeftTextureCoordinate).rgb * 0.3162162162;" +
            "\tfragmentColor += texture2D(inputImageTexture, oneStepRightTextureCoordinate).rgb * 0.3162162162;" +
            "\tfragmentColor += texture2D(inputImageTexture, twoStepsLeftTextureCoordinate).rgb * 0.0702702703;" +
            "\tfragmentColor += texture2D(inputImageTexture, twoStepsRightTextureCoordinate).rgb * 0.0702702703;" +
            "\tgl_FragColor = vec4(fragmentColor, 1.0);" +
            "}";

	/**
	 * _blurSize starts at 0, which collapses all samples onto the centre, so an unset filter
	 * passes the image through.
	 */
	public float 	_blurPasses = 0,
					_blurSize = 0;
    
    public GPUImageFastBlurFilter() { this(FASTBLUR_FRAGMENT_SHADER); }
    
    public GPUImageFastBlurFilter(String fragmentShader)
    {        
    	// Both passes link the caller's fragment shader against FASTBLUR_VERTEX_SHADER, so that
    	// shader may only read varyings that this vertex shader declares.
    	super(FASTBLUR_VERTEX_SHADER, fragmentShader, FASTBLUR_VERTEX_SHADER, fragmentShader);
		
		_blurSize = 0;
		_blurPasses = 0;
    }
    
    /**
     * Only stores the value. This class sends it to the shader programs in onInitialized, not
     * here.
     */
    public void setBlurSize(float blurSize)
    {
    		_blurSize=blurSize;
    }

    
	@Override
	public void onInit() {
		super.onInit();		
	}
	
	@Override
	public void onInitialized() {
    		super.onInitialized();
    		
    		// Index 0 and index 1 are the two passes. Both get the same blurSize so that the
    		// spread matches in each pass, and their programs are linked by now, which the uniform
    		// lookup needs.
    		GPUImageFilter filter = mFilters.get(0);
    		int paramLoc = GLES20.glGetUniformLocation(filter.getProgram(), "blurSize");
    		filter.setFloat(paramLoc, _blurSize);

    		filter = mFilters.get(1);
		paramLoc = GLES20.glGetUniformLocation(filter.getProgram(), "blurSize");
		filter.setFloat(paramLoc, _blurSize);
    }
	
}
