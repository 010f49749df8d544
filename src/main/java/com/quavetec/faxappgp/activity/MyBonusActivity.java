/*
 * Shows the user's reward details: award start date, subscription end date, award count, and an
 * entry row to SendFreeFaxsActivity. setView first draws everything from the user record cached by
 * SPUserUtils, then getUserInfo fetches the record from the server, saves it back to the same
 * cache and calls setBonusView again, so the screen shows cached values first and refreshed ones
 * once the request succeeds. The right title icon passes CommonUtil.showJLFSOut a listener that
 * dismisses the dialog whatever is chosen.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.MyFaxDialog;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 我的奖励
 */
public class MyBonusActivity extends BaseActivity{

    private TextView tv_text1, tv_text2, tv_text3, tv_text4;

    private RelativeLayout rl_into;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_bonus);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.commonStr15);
    }

    @Override
    public void initView() {
        tv_text3 = (TextView)findViewById(R.id.tv_text3);
        tv_text2 = (TextView)findViewById(R.id.tv_text2);
        tv_text1 = (TextView)findViewById(R.id.tv_text1);
        tv_text4 = (TextView)findViewById(R.id.tv_text4);
        rl_into = (RelativeLayout)findViewById(R.id.rl_into);


    }

    @Override
    public void setView() {
        // The right icon is hidden by default in the shared title bar, so it is made visible
        // before its image and click handler are set.
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.drawable.my_bound_right);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.showJLFSOut(mContext, new MyFaxDialog.OnChoosedListener() {
                    @Override
                    public void Choosed(MyFaxDialog dialog, int index) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Order matters: the cached draw gives immediate content, and getUserInfo later overwrites
        // it with server data.
        setBonusView();
        getUserInfo();
    }

    /**
     * Called once from setView and again after each successful fetch, so the flag write and the
     * click listener are repeated on every redraw.
     */
    private void setBonusView() {
        SPUserUtils.saveTobRedMsg(mContext, 1);
        rl_into.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after the jump removes this screen from the back stack, so Back from
                // the free-fax screen does not return here.
                JumpUtil.jump(mContext, SendFreeFaxsActivity.class);
                finish();
            }
        });
        UserMsgBean userMsgBean = SPUserUtils.getUserMsg(mContext);
        // Both dates are first set in full, then replaced by the text before the first space when
        // not empty; a value "A B" shows as "A", and a value with no space shows whole. If
        // anything throws, the catch restores the full strings.
        try {
            tv_text2.setText(userMsgBean.getAwardStartTime());
            tv_text3.setText(userMsgBean.getSubscriptionEndTime());
            if (ValueUtils.isStrNotEmpty(userMsgBean.getAwardStartTime())) {
                tv_text2.setText(userMsgBean.getAwardStartTime().split(" ")[0]);
            }
            if (ValueUtils.isStrNotEmpty(userMsgBean.getSubscriptionEndTime())) {
                tv_text3.setText(userMsgBean.getSubscriptionEndTime().split(" ")[0]);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            tv_text2.setText(userMsgBean.getAwardStartTime());
            tv_text3.setText(userMsgBean.getSubscriptionEndTime());
        }
        tv_text4.setText(userMsgBean.getAwardCount());
        // Only the exact string "1" shows the entry row; any other value, including null, hides
        // it.
        if ("1".equals(userMsgBean.getIsCanJoinActivity())) {
            rl_into.setVisibility(View.VISIBLE);
        } else {
            rl_into.setVisibility(View.GONE);
        }
    }


    /**
     * Requests the user record; on code "0" with non-empty data it parses, caches and redraws,
     * otherwise it toasts the server message. The loading indicator is ended on both success and
     * failure.
     */
    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        String url = HttpUrl.GET_USER_INFO;
        OkHttpBase okHttpBase = new OkHttpBase(url);
        okHttpBase.sendGet(new OkHttpCallback<String>(mContext) {

            @Override
            public void onSuccess(BaseRspBean<String> baseRspBean) {
                CommonUtil.endLoading();
                try {
                    if (ValueUtils.isNotEmpty(baseRspBean) && "0".equals(baseRspBean.getCode())
                            && ValueUtils.isStrNotEmpty(baseRspBean.getData())) {
                        // The cache is written before the redraw because setBonusView reads from
                        // the cache, not from this parsed object.
                        UserMsgBean userMsgBean = gson.fromJson(baseRspBean.getData(), UserMsgBean.class);
                        SPUserUtils.saveUserMsg(mContext, userMsgBean);
                        setBonusView();
                    } else {
                        CommonUtil.showToast(mContext, baseRspBean.getMsg());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailed(Call call, Exception e) {
                CommonUtil.endLoading();
            }
        });
    }

}
