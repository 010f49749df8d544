/*
 * Shows the fax's picture list (newFaxPicItemList) in a ViewPager, one AdjustAdapter fragment per
 * page, starting at the page given by the "select" extra. The screen has two modes, kept in tag
 * and switched only through justTobAndBottom: mode 1 shows the bottom bar (ll_adjust), and mode 2
 * shows the brightness and contrast bar (ll_BC), whose seek bars push both values to the current
 * page's fragment. Signing starts SignActivity with request 3, and its result replaces the item at
 * the current position. The list leaves as JSON under "json": result 12 on save, result 4 on back,
 * or result 6 when a request 4 result carries non-empty JSON.
 */
package com.quavetec.faxappgp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.adapter.AdjustAdapter;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.ValueUtils;

public class AdjustImageNewActivity extends BaseFaxActivity implements View.OnClickListener {
    /**
     * The cropped picture that the brightness and contrast screen (BAndCActivity) adjusts.
     */
    public static Bitmap mBitmapCrop;
    private ViewPager viewPager;
    private LinearLayout ll_BC,ll_adjust;
    private TextView tv_bu1, tv_bu2, tv_bu3, tv_bu4;
    private SeekBar mSeekBar1, mSeekBar2;
    private AdjustAdapter adapter;
    /**
     * 当前的坐标
     */
    private int position;
    /**
     * 亮度
     */
    public float Brightness = (float) 0.18;
    /**
     * 对比度
     */
    public float Contrast = (float) 1.0;

    /**
     * 1:调用底部按钮 2：调用亮度库、对比度操作
     */
    int tag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_adjust_image);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.cropImage4);

    }

    @Override
    public void initView() {
        mSeekBar1 = findViewById(R.id.seekbar1);//亮度
        mSeekBar2 = findViewById(R.id.seekbar2);//对比度
        ll_BC = findViewById(R.id.ll_BC);
        ll_adjust = findViewById(R.id.ll_adjust);
        tv_bu4 = findViewById(R.id.tv_bu4);
        tv_bu1 = findViewById(R.id.tv_bu1);
        tv_bu2 = findViewById(R.id.tv_bu2);
        tv_bu3 = findViewById(R.id.tv_bu3);
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    public void setView() {
        try {
            tv_right_title.setOnClickListener(this);
            tv_bu2.setOnClickListener(this);
            tv_bu3.setOnClickListener(this);
            tv_bu4.setOnClickListener(this);
            iv_left_back.setOnClickListener(this);
            if (newFaxPicItemList != null) {
                if (getIntent() != null) {
                    // Falls back to the first page when the extra is absent.
                    position = getIntent().getIntExtra("select", 0);
                }
                // The counter is one-based, e.g. position 2 of a 5-item list shows "3/5".
                tv_bu1.setText((position + 1) + "/" + newFaxPicItemList.size());
                adapter = new AdjustAdapter(getSupportFragmentManager(), newFaxPicItemList,position);
                viewPager.setAdapter(adapter);
                // The limit equals the list size, so the ViewPager keeps every page's fragment
                // attached instead of destroying pages that are swiped away.
                viewPager.setOffscreenPageLimit(newFaxPicItemList.size());
                viewPager.setCurrentItem(position);
            }
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // In adjust mode, any swipe first leaves adjust mode and drops the preview of
                    // the page being adjusted, not of the leftmost page being drawn.
                    if(tag==2){
                        justTobAndBottom(1);
                        adapter.getFragment(AdjustImageNewActivity.this.position).updateOnBACBack();
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Assigns the activity field, which the parameter of the same name shadows
                    // here.
                    AdjustImageNewActivity.this.position=position;
                    tv_bu1.setText((position + 1) + "/" + newFaxPicItemList.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // E.g. progress 45 gives 0.45; both current values are sent each time, so the
                    // fragment always gets the latest pair.
                    Brightness = progress * 1.0f / 100;
                    LogUtil.e("xyh", "onProgressChanged11: "+progress);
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

                    // E.g. progress 150 gives a contrast of 1.5.
                    Contrast = progress * 1.0f / 100;
                    LogUtil.e("xyh", "onProgressChanged22: "+progress);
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
            // JSON that is empty leaves this screen open and sends no result.
            if (4 == requestCode && 4 == resultCode) {
                String json = getBundleJson(data);
                if (ValueUtils.isStrNotEmpty(json)) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("json", json);
                    setResult(6, mIntent);
                    finish();
                }
            } else if (3 == requestCode && 3 == resultCode) {
                String json = getBundleJson(data);
                FaxItemBean faxItem = gson.fromJson(json, FaxItemBean.class);
                // The item is removed and re-inserted at the same index, so list order and page
                // indexes stay aligned; the page's fragment then redraws with the signed item.
                newFaxPicItemList.remove(position);
                newFaxPicItemList.add(position, faxItem);
                adapter.getFragment(position).setView(faxItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * In mode 1, back returns the whole list as result 4; in mode 2, it only returns to mode 1 and
     * drops the page's unsaved preview.
     */
    private void onBackAction(){
        if (tag == 1) {
            onbackEvent();
        } else if (tag == 2) {
            justTobAndBottom(1);
            adapter.getFragment(position).updateOnBACBack();
        }
    }
    @Override
    public void onBackPressed() {
        onBackAction();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                onBackAction();
                break;
            case R.id.tv_bu2://调整亮度、对比度
                // The fragment is prepared before the bar appears, so the first seek bar move
                // starts from its initial values.
                adapter.getFragment(position).initUpdateChangeAdjust();//初始化
                justTobAndBottom(2);
                break;
            case R.id.tv_bu3://保存
                Intent mIntent = new Intent();
                // Save serializes the whole list, including items changed on other pages.
                mIntent.putExtra("json", gson.toJson(newFaxPicItemList));
                setResult(12, mIntent);
                finish();
                break;
            case R.id.tv_bu4://签名
                Intent intent = new Intent(mContext, SignActivity.class);
                Bundle bundle = new Bundle();
                // Sends the whole fax and the current item as JSON; the request code 3 routes the
                // result to the replace branch of onActivityResult.
                bundle.putString("json", new Gson().toJson(mFax));
                bundle.putString("item", new Gson().toJson(newFaxPicItemList.get(position)));
                intent.putExtras(bundle);
                mContext.startActivityForResult(intent, 3);
                break;
            // The right title is visible only in mode 2, so this keeps the adjusted preview and
            // then returns to mode 1.
            case R.id.tv_right_title:
                justTobAndBottom(1);
                adapter.getFragment(position).updateOnBACSave();
                break;
        }
    }

    /**
     * Sets tag first, so later back presses and swipes see the new mode, then swaps the visible
     * bar, the title and the back icon to match.
     */
    private void justTobAndBottom(int tag) {
        this.tag = tag;
        if (tag == 1) {
            ll_adjust.setVisibility(View.VISIBLE);
            ll_BC.setVisibility(View.GONE);
            tv_left_title.setText(R.string.cropImage4);
            tv_right_title.setText(R.string.save);
            tv_right_title.setVisibility(View.GONE);
            iv_left_back.setImageResource(R.drawable.base_tob_back);
        } else if (tag == 2) {
            ll_adjust.setVisibility(View.GONE);
            ll_BC.setVisibility(View.VISIBLE);
            tv_left_title.setText(R.string.cropImage5);
            tv_right_title.setText(R.string.save);
            tv_right_title.setVisibility(View.VISIBLE);
            iv_left_back.setImageResource(R.drawable.home_tob_close);
        }
    }

    private void onbackEvent() {
        Intent mIntent = new Intent();
        mIntent.putExtra("json", gson.toJson(newFaxPicItemList));
        setResult(4, mIntent);
        finish();
    }
}
