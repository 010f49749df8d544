/*
 * Asks the user whether to share the app for free fax days. setView starts getAtt, which loads the
 * system parameters into openAttsBean and writes the award days into tv_tv1. The yes button calls
 * getToShare. There, the value returned by the server's share call becomes the referrer customer
 * ID of an AppsFlyer invite link, and the generated link goes to FileUtils.sendToShareBonus. The
 * no button shows a dialog with the award days, using "3" until the parameters have loaded.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.OpenAttsBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.MyFaxDialog;

import okhttp3.Call;

public class SendFreeFaxsActivity extends BaseActivity implements View.OnClickListener {


    private TextView yes, no;
    private TextView tv_tv1;
    /**
     * Set by getAtt from the server. It stays null if that call fails or returns no data, and
     * onClick then falls back to "3".
     */
    OpenAttsBean openAttsBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_send_free_faxs);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.commonStr12);
    }

    @Override
    public void initView() {
        yes = (TextView) findViewById(R.id.yes);
        no = (TextView) findViewById(R.id.no);
        tv_tv1 = (TextView) findViewById(R.id.tv_tv1);
    }

    @Override
    public void setView() {
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        getAtt();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes:
                SPUserUtils.getUserMsg(mContext).getId();
                getToShare();
                break;
            case R.id.no:
                String str = mContext.getString(R.string.commonStr11);
                String days = "3";
                if (openAttsBean != null) {
                    days = openAttsBean.getFaxShareAwardDays();
                }
                String str1 = String.format(str, days);
                final MyFaxDialog dialog = new MyFaxDialog(mContext, str1,
                        "", mContext.getString(R.string.home12));
                // Choices 2 and 3 both close the dialog.
                dialog.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {
                    @Override
                    public void Choosed(MyFaxDialog dialog2, int which) {
                        if (which == 2) {
                            dialog.dismiss();
                        } else if (which == 3) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                break;
        }
    }

    public void getToShare() {
        // The loading indicator opened here is closed in both onSuccess and onFailed.
        CommonUtil.startLoading(mContext);
        new OkHttpBase(HttpUrl.toShare).sendGet(new OkHttpCallback<String>(mContext) {

            @Override
            public void onSuccess(BaseRspBean<String> rspBean) {
                CommonUtil.endLoading();
                try {
                    // Success needs code "0" and non-empty data; otherwise the server message is
                    // shown as a toast.
                    if (ValueUtils.isNotEmpty(rspBean) && "0".equals(rspBean.getCode())
                            && ValueUtils.isStrNotEmpty(rspBean.getData())) {

                        // The invite template is set on the AppsFlyer instance before the link
                        // generator is built from it.
                        AppsFlyerLib.getInstance().setAppInviteOneLink("ONELINK_TEMPLATE_ID");
                        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(mContext);
                        linkGenerator.setReferrerCustomerId(rspBean.getData());//用户ID
                        linkGenerator.setChannel("User_invite");//渠道名称
                        CreateOneLinkHttpTask.ResponseListener listener = new CreateOneLinkHttpTask.ResponseListener() {
                            @Override
                            public void onResponse(String s) {
                                LogUtil.d("Invite Link", s);
                                FileUtils.sendToShareBonus(mContext, s);
                                CommonUtil.takeEvents(mContext, "tap_sharewithfriends");
                            }

                            @Override
                            public void onResponseError(String s) {
                            }
                        };
                        linkGenerator.generateLink(mContext, listener);
                    } else {
                        CommonUtil.showToast(mContext, rspBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Call call, Exception e) {
                CommonUtil.endLoading();
            }
        });
    }

    public void getAtt() {
        CommonUtil.startLoading(mContext);
        new OkHttpBase(HttpUrl.getOpenSysParam).sendGet(new OkHttpCallback<String>(mContext) {

            @Override
            public void onSuccess(BaseRspBean<String> rspBean) {
                try {
                    CommonUtil.endLoading();
                    if (ValueUtils.isNotEmpty(rspBean) && "0".equals(rspBean.getCode())
                            && ValueUtils.isStrNotEmpty(rspBean.getData())) {
                        // The parsed bean is kept in the field so that the no button's dialog can
                        // reuse its award days.
                        openAttsBean = gson.fromJson(rspBean.getData(), OpenAttsBean.class);
                        if (openAttsBean != null) {
                            // commonStr10 is formatted with the award days from the server.
                            String tex = String.format(mContext.getString(R.string.commonStr10), openAttsBean.getFaxShareAwardDays());
                            tv_tv1.setText(tex);
                        }
                    } else {
                        CommonUtil.showToast(mContext, rspBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Call call, Exception e) {
                CommonUtil.endLoading();
            }
        });
    }

}
