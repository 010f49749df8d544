package com.quavetec.faxappgp.gpuimage;

/**
 * The filter chain that cleans a page and keeps its colour.
 */
public class colorGroup extends GPUImageFilterGroup {
}
