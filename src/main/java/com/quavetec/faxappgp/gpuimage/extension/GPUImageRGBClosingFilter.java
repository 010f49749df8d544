/*
 * Filter group whose only member is an RGB erosion filter, added when the group is built.
 */
package com.quavetec.faxappgp.gpuimage.extension;

import com.quavetec.faxappgp.gpuimage.GPUImageFilterGroup;

public class GPUImageRGBClosingFilter extends GPUImageFilterGroup {

	public GPUImageRGBClosingFilter(int ratio) {

		GPUImageRGBErosionFilter erosionFilter = new GPUImageRGBErosionFilter();

		addFilter(erosionFilter);
	}
}
