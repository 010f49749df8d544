/*
 * Shows received faxes (type "2") and, on each resume, pages through the server's received-fax
 * list and stores the records locally. getReceive posts one page request and hands the records to
 * CommonUtil.addReceiveFaxsForJa, then redraws via updateView. It then calls itself for the next
 * page until the shown list reaches the server total or the last page. pageNo is the shared paging
 * cursor and is reset to 1 on every resume.
 */
package com.quavetec.faxappgp.activity.fragment;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.TimeComparator;
import com.quavetec.faxappgp.util.ValueUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHome2 extends FragmentHomeBase implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place when onCreateView runs setView and
        // builds the adapter.
        type = "2";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        // Overrides the base empty-state texts and icon after super.setView has set the defaults.
        tv_no_title.setText(R.string.home20);
        tv_no_title1.setText(R.string.home21);
        iv_kill_ig.setImageResource(R.drawable.home_revice_icon);
    }

    /**
     * 1-based paging cursor sent as currentPage. pageSize is how many records each request asks
     * for.
     */
    int pageNo = 1;
    int pageSize = 50;

    @Override
    public void onResume() {
        super.onResume();
        if ("2".equals(type)) {
            // Restarts from the first page so each resume walks the whole list again.
            pageNo = 1;
            getReceive();
        }
    }

    @Override
    List<Fax> getDataLit() {
        List<Fax> fax_list = new ArrayList<>();
        try {
            fax_list = FaxManager.getAllFaxsByType(mContext, type);
            if(fax_list==null){
                fax_list = new ArrayList<>();
            }
            Collections.sort(fax_list, new TimeComparator(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fax_list;
    }

    private void getReceive() {
        UserMsgBean userMsgBean = SPUserUtils.getUserMsg(mContext);
        // Without a stored user or token, no request is sent and the list shows only what is
        // already stored.
        if (userMsgBean == null || ValueUtils.isStrEmpty(userMsgBean.getToken())) {
            return;
        }
        // Asks for valid received faxes with the newest createTime first, one page of pageSize at
        // page pageNo. The numbers are sent as strings.
        HashMap<String, String> map = new HashMap<>();
        map.put("sort", "createTime");
        map.put("sortType", "desc");
        map.put("direction", "received");
        map.put("isValid", "1");
        map.put("pageSize", pageSize + "");
        map.put("currentPage", pageNo + "");
        String json = new Gson().toJson(map);
        new OkHttpBase(HttpUrl.getFaxList).sendPost(json, new OkHttpCallback<String>(getActivity()) {
            @Override
            public void onSuccess(BaseRspBean<String> tResultBean) {
                CommonUtil.endLoading();
                try {
                    if (ValueUtils.isNotEmpty(tResultBean) && "0".equals(tResultBean.getCode())
                            && ValueUtils.isStrNotEmpty(tResultBean.getData())) {
                        JSONObject obj = new JSONObject(tResultBean.getData());
                        JSONArray records = obj.getJSONArray("records");
                        CommonUtil.addReceiveFaxsForJa(getActivity(), records);
                        updateView();
                        int total = obj.getInt("total");
                        // Stops paging once the base class's fax_list_new holds as many faxes as
                        // the server's total.
                        if (fax_list_new.size() >= total) {
                            LogUtil.d("======http====fax_list_new", fax_list_new.size() + " " + total);
                            return;
                        }
                        int pages = obj.getInt("pages");
                        // Example: with total 120 and pages 3, page 1 leads to pageNo 2 and a new
                        // call, and page 2 to pageNo 3. After page 3, pageNo is no longer below
                        // pages, so the chain ends, unless the count check above ended it first.
                        if (pageNo < pages) {
                            pageNo++;
                            LogUtil.d("======http====pageNo", pageNo + " " + pages);
                            getReceive();
                        }
                    } else {
                        CommonUtil.showToast(mContext, tResultBean.getMsg());
                    }
                } catch (Exception e) {
                    // A JSON error, such as a missing records, total or pages field, ends the
                    // chain here with no toast.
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
