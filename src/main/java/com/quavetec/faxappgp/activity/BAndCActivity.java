/*
 * Filters the cropped bitmap held in AdjustImageNewActivity.mBitmapCrop for brightness and
 * contrast through GPUImageWrapper, and two seek bars re-run the filter live. Each seek bar
 * listener stores its value in the Brightness or Contrast field before asking for a new bitmap.
 * The filter reads both fields every time, so the preview always reflects both bars. Tapping the
 * right title writes the filtered bitmap back to the shared static and closes with result code 5.
 */
package com.quavetec.faxappgp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.gpuimage.extension.GPUImageWrapper;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.ValueUtils;

/**
 * 校正界面
 */
public class BAndCActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_bu1;
    private SeekBar mSeekBar1;

    /**
     * Brightness fed to the filter. It starts at the same 0.18 used for the first preview, and
     * each move of the first seek bar overwrites it with progress / 100.
     */
    public float Brightness = 0.18f;
    private SeekBar mSeekBar2;
    /**
     * Contrast fed to the filter. It starts at 0.8 like the first preview, and the second seek bar
     * overwrites it with progress / 100.
     */
    public float Contrast = 0.8f;
    private ImageView ivCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_b_and_c);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.cropImage5);
        tv_right_title.setText(R.string.save);
        tv_right_title.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {
        tv_bu1 = findViewById(R.id.tv_bu1);
        ivCrop = findViewById(R.id.iv_crop);
        mSeekBar1 = findViewById(R.id.seekbar1);
        mSeekBar2 = findViewById(R.id.seekbar2);

    }

    /**
     * Renders the first preview with fixed values of 0.18 brightness and 0.8 contrast, matching
     * the field defaults, and puts it straight into ivCrop. setView calls it before any seek bar
     * listener exists.
     */
    public Bitmap getGPUImageWithBar0() {
        Bitmap bmpOut = GPUImageWrapper.processLightAndContrastThreshold(mContext,
                GPUImageWrapper.blurSize,
                AdjustImageNewActivity.mBitmapCrop, 0.18f, 0.8f);
        ivCrop.setImageBitmap(bmpOut);
        return bmpOut;
    }

    /**
     * Returns a newly filtered bitmap built from the Brightness and Contrast fields as they stand,
     * so callers must update those fields first. Unlike getGPUImageWithBar0, it leaves ivCrop to
     * the caller.
     */
    public Bitmap getGPUImageWithBar1(float Brightness) {
        Bitmap bmpOut = GPUImageWrapper.processLightAndContrastThreshold(mContext,
                GPUImageWrapper.blurSize,
                AdjustImageNewActivity.mBitmapCrop, this.Brightness, this.Contrast);
        return bmpOut;
    }

    /**
     * Filters the same way as getGPUImageWithBar1, reading both fields. The contrast listener
     * calls it after storing its new value.
     */
    public Bitmap getGPUImageWithBar2(float Contrast) {
        Bitmap bitmap = GPUImageWrapper.processLightAndContrastThreshold(mContext,
                GPUImageWrapper.blurSize,
                AdjustImageNewActivity.mBitmapCrop, this.Brightness, this.Contrast);
        return bitmap;
    }

    @Override
    public void setView() {
        // Any exception while wiring the listeners or rendering the first preview is printed and
        // swallowed. The screen may then be left without live adjustment.
        try {
            tv_right_title.setOnClickListener(this);
            getGPUImageWithBar0();

            mSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is scaled to a fraction, so progress 45 gives 0.45. The field must
                    // be written before the re-render because the filter reads the field.
                    Brightness = progress*1.0f/100;
                    LogUtil.e("xyh", "onProgressChanged1: "+Brightness );
                    ivCrop.setImageBitmap(getGPUImageWithBar1(Brightness));
                    }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    LogUtil.e("xyh", "onStartTrackingTouch: "+"开始拖动" );
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LogUtil.e("xyh", "onStartTrackingTouch: "+"结束拖动" );
                 }
            });
            mSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Contrast uses the same scaling: progress 80 gives 0.8, the starting value.
                    Contrast =progress*1.0f/100;
                    LogUtil.e("xyh", "onProgressChanged2: "+Contrast );
                    ivCrop.setImageBitmap(getGPUImageWithBar2(Contrast));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    LogUtil.e("xyh", "onStartTrackingTouch: "+"开始拖动" );
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LogUtil.e("xyh", "onStartTrackingTouch: "+"结束拖动" );
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置默认图片
     */
    private void setMImageToCrop() {
        if (ValueUtils.isNotEmpty(AdjustImageNewActivity.mBitmapCrop)) {
            ivCrop.setImageBitmap(AdjustImageNewActivity.mBitmapCrop);
        }
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_right_title:
                    // The adjusted picture replaces the cropped one, then result code 5 goes to
                    // the caller with no data intent.
                    AdjustImageNewActivity.mBitmapCrop = getGPUImageWithBar1(Brightness);
                    setResult(5);
                    finish();
                    break;
            }
    }
}
