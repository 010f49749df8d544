/*
 * Confirms that a fax is being sent, showing the send code passed in the launch intent. At setup
 * it reports the page count and the PDF creation, upload and send timings for the fax id to the
 * update-fax endpoint, ignoring the reply. The bottom button may open the monthly subscription
 * offer, then counts the completed send for the comment prompt and closes the screen. The offer
 * flag and the send counter are kept through SPUserUtils, so the one-time and periodic prompts
 * carry over between launches.
 */
package com.quavetec.faxappgp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.SubscriptionOfferBean;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallString;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 正在发送 activity
 */
public class SendingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_bottom;
    private TextView tv_content;
    private TextView tv_content1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sending);
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        tv_content1 = (TextView) findViewById(R.id.tv_content1);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
    }

    @Override
    public void setView() {
        tv_bottom.setOnClickListener(this);
        Intent intent = getIntent();
        String sendCodeStr = intent.getStringExtra("sendCodeStr");
        // Missing timing extras default to 0 and are boxed, so the report always carries a number
        // for each.
        Long createPdfUseTime = intent.getLongExtra("createPdfUseTime", 0);
        Long uploadPdfUseTime = intent.getLongExtra("uploadPdfUseTime", 0);
        Long sendFaxUseTime = intent.getLongExtra("sendFaxUseTime", 0);
        String id = intent.getStringExtra("id");
        String faxPage = intent.getStringExtra("faxPage");
        tv_content.setText(getText(R.string.commonStr35) + " " + sendCodeStr + " " + getString(R.string.commonStr36));
        // The report is sent on every setup; its result is not awaited and both callbacks are
        // empty, so a failed report leaves the screen unchanged.
        updateFax(faxPage, createPdfUseTime, uploadPdfUseTime, sendFaxUseTime, id);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bottom:
                UserMsgBean userMsg = SPUserUtils.getUserMsg(mContext);
                if (userMsg != null && ValueUtils.isStrNotEmpty(userMsg.getSubscriptionType())) {
                    // Only users whose stored subscription type is Award or NO, and whose offer
                    // record marks them as a new user with "1", are candidates for the offer.
                    if ("Award".equals(userMsg.getSubscriptionType()) || "NO".equals(userMsg.getSubscriptionType())) {
                        SubscriptionOfferBean subOfferUserMsg = SPUserUtils.getSubOfferUserMsg(mContext);
                        if (subOfferUserMsg != null && "1".equals(subOfferUserMsg.getIsNewUser())) {
                            if (!subOfferUserMsg.isSendIsShow()) { // 发送界面是否已经显示过
                                JumpUtil.jump(mContext, MonthliSubscriptionOfferActivity.class);
                                // The shown flag is stored right after the jump, so later sends
                                // skip the offer for the same stored record.
                                subOfferUserMsg.setSendIsShow(true);
                                SPUserUtils.saveSubOfferUserMsg(mContext, subOfferUserMsg);
                            }
                        }
                    }
                }
                // The comment count runs whether or not the offer was opened, and before finish.
                takeComment();
                finish();
                break;
        }
    }

    /**
     * 评论
     */
    private void takeComment() {
        // 已发送次数，-1 表示不再统计
        int doneMsg = SPUserUtils.getDoneMsg(mContext);
        // Example: a stored count of 3 becomes 4 and is saved; 4 % 3 is 1, so the comment screen
        // opens with argument 3. A stored 4 becomes 5 and opens nothing.
        if (doneMsg != -1) {
            doneMsg = doneMsg + 1;
            SPUserUtils.saveDoneMsg(mContext, doneMsg);
            // 第1、4、7……次发送后弹出评论
            if (doneMsg % 3 == 1) {
                JumpUtil.jump(mContext, CommentActivity.class, 3);
            }
        }
    }

    /**
     * 更新发送信息
     */
    private void updateFax(String faxPage, Long createPdfUseTime, Long uploadPdfUseTime, Long sendFaxUseTime, String id) {
        Map<String, Object> map = new HashMap<>();

        map.put("faxPage", faxPage);
        map.put("createPdfUseTime", createPdfUseTime);
        map.put("uploadPdfUseTime", uploadPdfUseTime);
        map.put("sendFaxUseTime", sendFaxUseTime);
        map.put("id", id);
        OkHttpBase okHttpBase = new OkHttpBase(HttpUrl.UPDATE_FAX);
        okHttpBase.sendPost(new Gson().toJson(map), new OkHttpCallString() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(Call call, Exception e) {
            }
        });

    }


}
