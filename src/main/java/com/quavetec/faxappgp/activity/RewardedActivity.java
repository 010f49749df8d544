/*
 * Shows a reward screen whose headline states a number of free fax days, first with "1" and then
 * with the value fetched by getAtt. getAtt reads the system parameters from the server and, on
 * code "0" with data, parses them and calls setTetView again with faxFreeDays. The back icon opens
 * a dialog whose only action closes it. The bottom button opens NewFaxShareActivity with 8 and
 * finishes this screen.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.OpenAttsBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.MyFaxDialog;

import okhttp3.Call;

public class RewardedActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_1;
    private TextView tv_bottom;
    private ImageView iv_right_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewarded);
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        iv_right_back = (ImageView) findViewById(R.id.iv_right_back);
    }

    @Override
    public void setView() {
        tv_bottom.setOnClickListener(this);
        // The headline shows "1" until the server value arrives.
        setTetView("1");
        getAtt();
        iv_right_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.showJLFSOut(mContext, new MyFaxDialog.OnChoosedListener() {
                    @Override
                    public void Choosed(MyFaxDialog dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Formats rewarded3 with tage and colors tage together with the "-day" that follows it. The
     * span starts tage.length() characters before "-day" and ends four after it: for "Get 7-day",
     * "-day" is at 5, so the span covers 4 to 9, which is "7-day". If "-day" is absent, the plain
     * text is shown.
     */
    private void setTetView(final String tage) {
        String tv1 = String.format(getString(R.string.rewarded3), tage);
        if (tv1.contains("-day")) {
            int start = tv1.indexOf("-day") - tage.length();
            int end = tv1.indexOf("-day") + 4;
            SpannableStringBuilder style = new SpannableStringBuilder(tv1);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tongzhi_bac)), start,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_1.setText(style);
        } else {
            tv_1.setText(tv1);
        }
    }

    public void getAtt() {
        new OkHttpBase(HttpUrl.getOpenSysParam).sendGet(new OkHttpCallback<String>(this) {

            @Override
            public void onSuccess(BaseRspBean<String> rspBean) {
                try {
                    CommonUtil.endLoading();
                    // Only code "0" with non-empty data changes the headline; an exception while
                    // parsing or formatting is printed, and the text keeps its last value.
                    if (ValueUtils.isNotEmpty(rspBean) && "0".equals(rspBean.getCode())) {
                        if (ValueUtils.isStrNotEmpty(rspBean.getData())) {
                            Gson gson = new Gson();
                            OpenAttsBean att = gson.fromJson(rspBean.getData(), OpenAttsBean.class);
                            if (att != null) {
                                String tage = att.getFaxFreeDays();
                                setTetView(tage);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Call call, Exception e) {
                // On failure only the loading indicator is closed, so the headline keeps "1".
                CommonUtil.endLoading();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bottom:
                JumpUtil.jump(mContext, NewFaxShareActivity.class, 8);
                finish();
                break;
        }
    }
}
