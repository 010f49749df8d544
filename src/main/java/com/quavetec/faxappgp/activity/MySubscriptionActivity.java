/*
 * Shows the user's send and receive subscriptions from the user record cached by SPUserUtils. All
 * drawing happens in onResume, so the screen re-reads the cache each time it comes back to the
 * front. The send section shows when subscriptionType is non-empty and not "NO"; the receive
 * section shows when receiveSubType is non-empty and neither "NO" nor "Award". Inside the receive
 * section the fax number is either shown formatted or replaced by a button to
 * GetFaxChangeNumberActivity, and a one-time prompt can appear when the screen was opened with
 * formGetNumber set to 1.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.MyFaxDialog;

/**
 * 我的订阅
 */
public class MySubscriptionActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Fields ending in "_" belong to the receive section, the others to the send section.
     */
    private TextView tv_text1, tv_text2, tv_text3,
    tv_loadMore,tv_loadMore_, tv_text4_, tv_text2_, tv_text3_;
    private LinearLayout ll_buttom;
    private LinearLayout ll_revice, ll_send;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_my_subscription);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.mySubscription1);
    }

    @Override
    public void initView() {
        tv_text3 = (TextView)findViewById(R.id.tv_text3);
        tv_text2 = (TextView)findViewById(R.id.tv_text2);
        tv_text1 = (TextView)findViewById(R.id.tv_text1);
        ll_buttom = (LinearLayout)findViewById(R.id.ll_buttom);
        tv_loadMore = (TextView)findViewById(R.id.tv_loadMore);
        tv_loadMore_ = (TextView)findViewById(R.id.tv_loadMore_);
        tv_text4_ = (TextView)findViewById(R.id.tv_text4_);
        tv_text3_ = (TextView)findViewById(R.id.tv_text3_);
        tv_text2_ = (TextView)findViewById(R.id.tv_text2_);

        ll_revice = (LinearLayout)findViewById(R.id.ll_revice);
        ll_send = (LinearLayout)findViewById(R.id.ll_send);
    }

    /**
     * Left empty because the content must be rebuilt on every resume, not only at creation.
     */
    @Override
    public void setView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        tv_loadMore.setOnClickListener(this);
        tv_loadMore_.setOnClickListener(this);
        UserMsgBean userMsgBean = SPUserUtils.getUserMsg(mContext);
        // With no cached user record both sections are hidden.
        if (null != userMsgBean) {
            if (ValueUtils.isStrNotEmpty(userMsgBean.getSubscriptionType())
                    && !"NO".equals(userMsgBean.getSubscriptionType())) {
                ll_send.setVisibility(View.VISIBLE);
                tv_text2.setText(userMsgBean.getSubscriptionPrice());
                tv_text3.setText(userMsgBean.getSubscriptionType());
            } else {
                ll_send.setVisibility(View.GONE);
            }
            if (ValueUtils.isStrNotEmpty(userMsgBean.getReceiveSubType())
                    && !"NO".equals(userMsgBean.getReceiveSubType())
                    && !"Award".equals(userMsgBean.getReceiveSubType())) { //Award是收件获奖励订阅
                ll_revice.setVisibility(View.VISIBLE);
                tv_text3_.setText(userMsgBean.getReceiveSubPrice());
                tv_text4_.setText(userMsgBean.getReceiveSubType());
                if (ValueUtils.isStrNotEmpty(userMsgBean.getReceiveFaxNumber())) {
                    // When CommonUtil.judgeContainsStr is true, the number is handled like a
                    // missing one: the field becomes a white-on-drawable action that opens the
                    // change-number screen and finishes this one.
                    if (CommonUtil.judgeContainsStr(userMsgBean.getReceiveFaxNumber())) {
                        tv_text2_.setText(getString(R.string.GetFaxNumber19));
                        tv_text2_.setBackgroundResource(R.drawable.send_free_faxs_bottom1);
                        tv_text2_.setTextColor(getResources().getColor(R.color.white));
                        tv_text2_.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JumpUtil.jump(mContext, GetFaxChangeNumberActivity.class);
                                finish();
                            }
                        });
                    } else {
                        // Otherwise the stored number is shown as formatted by
                        // CommonUtil.fromFaxCode, with no click action.
                        tv_text2_.setText(CommonUtil.fromFaxCode(userMsgBean.getReceiveFaxNumber()));
                    }
                } else {
                    // No number at all gets the same action button as the branch above.
                    tv_text2_.setText(getString(R.string.GetFaxNumber19));
                    tv_text2_.setBackgroundResource(R.drawable.send_free_faxs_bottom1);
                    tv_text2_.setTextColor(getResources().getColor(R.color.white));
                    tv_text2_.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpUtil.jump(mContext, GetFaxChangeNumberActivity.class);
                            finish();
                        }
                    });
                }
                // The dialog needs both the extra equal to 1 and a visible receive section. The
                // extra is then dropped, so a later resume does not show it again.
                if (getIntent().getIntExtra("formGetNumber", 0) == 1) {
                    showDialogAll();
                    getIntent().removeExtra("formGetNumber");
                }
            } else {
                ll_revice.setVisibility(View.GONE);
            }
        } else {
            ll_send.setVisibility(View.GONE);
            ll_revice.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a MyFaxDialog with the GetFaxNumber20 text and a GetFaxNumber21 third button. Choice
     * 3 opens the change-number screen and finishes, choice 2 just finishes, any other choice only
     * dismisses. Exceptions while building or showing the dialog are printed and ignored.
     */
    private void showDialogAll() {
        try {
            String content = mContext.getString(R.string.GetFaxNumber20);
            MyFaxDialog dialog = new MyFaxDialog(mContext, content, "",
                    mContext.getString(R.string.GetFaxNumber21));
            dialog.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {
                @Override
                public void Choosed(MyFaxDialog chosenDialog, int index) {
                    if (index == 3) {
                        // dialog and chosenDialog refer to the same instance here, so dismissing
                        // either closes it.
                        dialog.dismiss();
                        JumpUtil.jump(mContext, GetFaxChangeNumberActivity.class);
                        finish();
                    } else if (index == 2) {
                        dialog.dismiss();
                        finish();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both links open the same help page in WebViewActivity, passed under the "url" key.
            case R.id.tv_loadMore:
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://support.google.com/googleplay/answer/2479637");
                JumpUtil.jump(mContext, WebViewActivity.class, bundle);
                break;
            case R.id.tv_loadMore_:
                Bundle bundle1 = new Bundle();
                bundle1.putString("url", "https://support.google.com/googleplay/answer/2479637");
                JumpUtil.jump(mContext, WebViewActivity.class, bundle1);
                break;
            default:
                break;
        }
    }
}
