package com.quavetec.faxappgp.view.cropImage;

import android.content.Context;
import android.util.AttributeSet;

import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * The crop view of the crop screen.
 */
public class MyCropImageView extends CropImageView {
    public MyCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
