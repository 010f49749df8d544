package com.quavetec.faxappgp.gpuimage;

import java.util.ArrayList;
import java.util.List;

/**
 * GPUImage's filter group, which also keeps its own filters in mFilters.
 */
public class GPUImageFilterGroup extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup {
    protected List<GPUImageFilter> mFilters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        super.addFilter(filter);
        mFilters.add(filter);
    }
}
