/*
 * Lets the user crop, rotate and adjust the brightness and contrast of the pages in
 * newFaxPicItemList, with one ViewPager fragment per page. The screen has three modes, held in
 * tag: 0 is crop (rotate, expand), 1 is adjust, and 2 is brightness/contrast. justTobAndBottom
 * switches the bottom bar and title for each mode, and onClick sends each button to the current
 * page's fragment or to every page, depending on tag. position tracks the shown page and must
 * match the pager, because most actions target adapter.getFragment(position).
 */
package com.quavetec.faxappgp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.adapter.CropAndAdjustAdapter;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.ValueUtils;

public class CropAndAdjustImageActivity extends BaseFaxActivity implements View.OnClickListener {
    private TextView tv_bu1;
    private TextView tv_bu2;
    private TextView tv_bu3;
    /**
     * Sent together with Contrast to the current page on every seek bar move; it starts at 0.18
     * until the first move.
     */
    public float Brightness= 0.18f;
    public float Contrast= 1.0f;
    private ViewPager viewPager;
    /**
     * Index of the page shown, updated by onPageSelected. After a cover page is removed, it counts
     * from the first non-cover page.
     */
    private int position;
    private CropAndAdjustAdapter adapter;
    private LinearLayout ll_crop_bottom_layout;
    private LinearLayout ll_adjust;
    private LinearLayout ll_BC;
    private TextView tv_bu2_;
    private TextView tv_bu3_;
    private SeekBar mSeekBar1,mSeekBar2;
    private TextView tv_bu4_;
    /**
     * Holds what the signature screen last returned; it is passed back when that screen is opened
     * again.
     */
    String signPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_crop_and_adjust);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.cropImage1);
        tv_right_title.setText(R.string.save);
        tv_right_title.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {
        mSeekBar1 = (SeekBar) findViewById(R.id.seekbar1);
        mSeekBar2 = (SeekBar)findViewById(R.id.seekbar2);
        ll_crop_bottom_layout = (LinearLayout) findViewById(R.id.ll_crop_bottom_layout);
        ll_BC = (LinearLayout) findViewById(R.id.ll_BC);
        ll_adjust = (LinearLayout) findViewById(R.id.ll_adjust);
        tv_bu2_ = (TextView) findViewById(R.id.tv_bu2_);
        tv_bu3_ = (TextView) findViewById(R.id.tv_bu3_);
        tv_bu4_ = findViewById(R.id.tv_bu4_);
        ll_crop_bottom_layout.setVisibility(View.VISIBLE);
        ll_BC.setVisibility(View.GONE);
        ll_adjust.setVisibility(View.GONE);
        tv_bu1 = (TextView) findViewById(R.id.tv_bu1);
        tv_bu2 = (TextView) findViewById(R.id.tv_bu2);
        tv_bu3 = (TextView) findViewById(R.id.tv_bu3);
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    public void setView() {
        try {
            tv_right_title.setOnClickListener(this);
            tv_bu2.setOnClickListener(this);
            tv_bu3.setOnClickListener(this);
            iv_left_back.setOnClickListener(this);
            tv_bu2_.setOnClickListener(this);
            tv_bu3_.setOnClickListener(this);
            tv_bu4_.setOnClickListener(this);
            if (newFaxPicItemList != null) {
                Intent intent = getIntent();
                int select = 0;
                if (intent != null) {
                    select = getIntent().getIntExtra("select", 0);
                    // A cover page at index 0 is dropped from the list, and select, which counted
                    // it, is decremented to point at the same page. For example, [cover, p1, p2]
                    // with select 1 gives the label "1/2" and select 0.
                    if(newFaxPicItemList!=null && newFaxPicItemList.size()>0 && newFaxPicItemList.get(0).getCoverPage()){
                        newFaxPicItemList.remove(0);
                        tv_bu1.setText(select + "/" + newFaxPicItemList.size());
                        select--;
                    }else {
                        tv_bu1.setText((select + 1) + "/" + newFaxPicItemList.size());
                    }
                }
                adapter = new CropAndAdjustAdapter(getSupportFragmentManager(), newFaxPicItemList,select);
                viewPager.setAdapter(adapter);
                // A limit equal to the page count keeps every page's fragment alive while swiping.
                viewPager.setOffscreenPageLimit(newFaxPicItemList.size());
                viewPager.setCurrentItem(select);
                position = select;
            }
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Any scroll in brightness/contrast mode leaves that mode, returning to adjust
                    // mode and calling updateOnBACBack, as the close icon does. The position here
                    // is the callback's argument, not the field.
                    if (tag == 2) {
                        justTobAndBottom(1);
                        adapter.getFragment(position).updateOnBACBack();
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    CropAndAdjustImageActivity.this.position = position;
                    // Counts pages in the list as it now stands, without any removed cover page.
                    tv_bu1.setText((position + 1) + "/" + newFaxPicItemList.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is divided by 100, so progress 50 gives 0.5. Contrast keeps its
                    // last value, and both go to the current page.
                    Brightness = 1.0f * progress / 100;
                    LogUtil.e("cropAdjust", "onProgressChanged11: "+progress);
                    adapter.getFragment(position).updateChangeAdjust(Brightness,Contrast);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            mSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Contrast uses the same scale, so progress 100 gives 1.0, its starting value.
                    Contrast = 1.0f * progress / 100;
                    LogUtil.e("cropAdjust", "onProgressChanged22: "+progress);
                    adapter.getFragment(position).updateChangeAdjust(Brightness,Contrast);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A non-empty JSON result for request 4 with result code 4 is forwarded unchanged to
            // this screen's caller with result code 6, and the screen closes. An empty one is
            // ignored.
            if(4==requestCode && 4 == resultCode){
                 String json = getBundleJson(data);
                if(ValueUtils.isStrNotEmpty(json)){
                    Intent intent = new Intent();
                    intent.putExtra("json",json);
                    setResult(6,intent);
                    finish();
                }
            }else if(3==requestCode && 3 == resultCode){
                // Request 3 matches the code used to open SignActivity from tv_bu4_.
                signPath = getBundleJson(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // In brightness/contrast mode back returns to adjust mode, as the title back does;
        // otherwise the screen closes.
        if (this.tag == 2) {
            onbackEvent();
            onClick(iv_left_back);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bu2:
                adapter.getFragment(position).updateRotate();
                break;
            case R.id.tv_bu2_:
                justTobAndBottom(2);
                break;
            case R.id.tv_bu3:
                adapter.getFragment(position).updateExpand();
                break;
            case R.id.tv_bu3_:
                // Leaving adjust mode calls updateOnAdjustBack on every page. This mirrors
                // entering it from crop mode, which calls updateShowAdjust on every page.
                for (int i = 0; i < newFaxPicItemList.size(); i++) {
                    adapter.getFragment(i).updateOnAdjustBack();
                }
                justTobAndBottom(0);
                break;
            case R.id.tv_bu4_:
                JumpUtil.jump(mContext,SignActivity.class,signPath,3);
                break;
            case R.id.tv_right_title:
                // In crop mode this button enters adjust mode for all pages. In adjust mode it is
                // hidden, so tag 1 does nothing. In brightness/contrast mode it saves the current
                // page's change and returns to adjust mode.
                if (tag == 0) {
                    justTobAndBottom(1);
                    for (int i = 0; i < newFaxPicItemList.size(); i++) {
                        adapter.getFragment(i).updateShowAdjust();
                    }
                }else if (tag == 1) {

                }else if (tag == 2) {
                    justTobAndBottom(1);
                    adapter.getFragment(position).updateOnBACSave();
                }

                break;
            case R.id.iv_left_back:
                // The back icon steps out one mode: crop closes the screen, and
                // brightness/contrast returns to adjust after calling updateOnBACBack on the
                // current page.
                if (tag == 0) {
                    finish();
                } else if (tag == 1) {
                    onbackEvent();
                } else if (tag == 2) {
                    justTobAndBottom(1);
                    adapter.getFragment(position).updateOnBACBack();
                }
                break;
        }
    }

    private void onbackEvent() {
    }

    /**
     * Current mode: 0 crop, 1 adjust, 2 brightness/contrast. Only justTobAndBottom changes it, and
     * its default of 0 matches the crop layout shown by initView.
     */
    int tag;

    /**
     * Sets tag and shows one of the three bottom layouts. The right title is hidden in adjust
     * mode, and the back icon becomes a close icon in brightness/contrast mode. Any other value
     * changes tag but leaves the views as they were.
     */
    private void justTobAndBottom(int tag) {
        this.tag = tag;
        if (tag == 0) {
            ll_crop_bottom_layout.setVisibility(View.VISIBLE);
            ll_adjust.setVisibility(View.GONE);
            ll_BC.setVisibility(View.GONE);
            tv_left_title.setText(R.string.cropImage1);
            tv_right_title.setText(R.string.save);
            tv_right_title.setVisibility(View.VISIBLE);
            iv_left_back.setImageResource(R.drawable.base_tob_back);
        } else if (tag == 1) {
            ll_crop_bottom_layout.setVisibility(View.GONE);
            ll_adjust.setVisibility(View.VISIBLE);
            ll_BC.setVisibility(View.GONE);
            tv_left_title.setText(R.string.cropImage4);
            tv_right_title.setText(R.string.save);
            tv_right_title.setVisibility(View.GONE);
            iv_left_back.setImageResource(R.drawable.base_tob_back);
        } else if (tag == 2) {
            ll_crop_bottom_layout.setVisibility(View.GONE);
            ll_adjust.setVisibility(View.GONE);
            ll_BC.setVisibility(View.VISIBLE);
            tv_left_title.setText(R.string.cropImage5);
            tv_right_title.setText(R.string.save);
            tv_right_title.setVisibility(View.VISIBLE);
            iv_left_back.setImageResource(R.drawable.home_tob_close);
        }
    }

}
