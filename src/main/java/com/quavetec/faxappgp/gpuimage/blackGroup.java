package com.quavetec.faxappgp.gpuimage;

/**
 * The filter chain that turns a page black and white.
 */
public class blackGroup extends GPUImageFilterGroup {
}
