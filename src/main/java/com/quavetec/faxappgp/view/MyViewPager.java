/*
 * A ViewPager subclass that adds nothing but the two-argument constructor the layout inflater
 * calls.
 */
package com.quavetec.faxappgp.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the preview screen.
 */
public class MyViewPager extends ViewPager {
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
