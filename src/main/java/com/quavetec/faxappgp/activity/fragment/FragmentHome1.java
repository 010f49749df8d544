/*
 * Shows locally stored faxes of type "1" and, on each resume, asks the server for the status of
 * some of them and writes that status back to the local database. The base class loads and shows
 * the list. getFaxStatus sends the send ids of the faxes returned by
 * FaxManager.getAllFaxsByTypeAndStatus and copies each returned status onto the matching local
 * record. It then calls updateView once to redraw.
 */
package com.quavetec.faxappgp.activity.fragment;

import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.SendFaxRspBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.TimeComparator;
import com.quavetec.faxappgp.util.ValueUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

public class FragmentHome1 extends FragmentHomeBase implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // type is set before super.onCreate, and so before onCreateView. There, setView passes
        // type to the list adapter, and updateView's query reads it.
        type = "1";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setView(View view) {
        // Replaces the default empty-state title and icon set by the base setView, so the super
        // call must come first.
        super.setView(view);
        tv_no_title.setText(R.string.home4_);
        iv_kill_ig.setImageResource(R.drawable.kill_fax_yfs);
    }

    @Override
    public void onResume() {
        // super.onResume already starts a local reload. The status request below can trigger a
        // second reload once the server's statuses are stored.
        super.onResume();
        getFaxStatus();
    }

    /**
     * The request body is a JSON array of send id strings, e.g. two qualifying faxes with send ids
     * a and b give ["a","b"]. When no local fax qualifies, no request is made at all.
     */
    private void getFaxStatus() {
        List<Fax> items = FaxManager.getAllFaxsByTypeAndStatus(mContext, type);
        List<String> map_list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            map_list.add(items.get(i).getSend_id());
        }
        if (map_list.size() == 0) {
            return;
        }

        String json = gson.toJson(map_list);
        new OkHttpBase(HttpUrl.GET_FAX_LIST).sendPost(json, new OkHttpCallback<String>(getActivity()) {
            @Override
            public void onSuccess(BaseRspBean<String> tResultBean) {
                CommonUtil.endLoading();
                try {
                    if (ValueUtils.isNotEmpty(tResultBean) && "0".equals(tResultBean.getCode())
                            && ValueUtils.isStrNotEmpty(tResultBean.getData())) {
                        Type listType = new TypeToken<List<SendFaxRspBean>>() {
                        }.getType();
                        List<SendFaxRspBean> list = gson.fromJson(tResultBean.getData(), listType);
                        // An empty server list ends here without redrawing.
                        if (list.size() == 0) {
                            return;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            SendFaxRspBean mFax = list.get(i);
                            String id = mFax.getId();
                            // Entries without an id are skipped, and ids with no local match are
                            // ignored, so only faxes already stored locally change.
                            if (!ValueUtils.isStrNotEmpty(id)) {
                                continue;
                            }
                            Fax fax = FaxManager.getFaxBySendId(getActivity(), id);
                            if (fax != null) {
                                fax.setStatus(mFax.getStatus());
                                FaxManager.updateFax(getActivity(), fax);
                            }
                        }
                        // Redraws once after all statuses are saved, not once per item.
                        updateView();
                    } else {
                        // A code other than "0", or empty data, shows the server's message as a
                        // toast instead.
                        CommonUtil.showToast(mContext, tResultBean.getMsg());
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

    @Override
    List<Fax> getDataLit() {
        List<Fax> fax_list = new ArrayList<>();
        try {
            fax_list = FaxManager.getAllFaxsByType(mContext, type);
            if (fax_list == null) {
                fax_list = new ArrayList<>();
            }
            // Same as the other tabs except that the sort uses TimeComparator(1). A null or failed
            // query still yields a list for the base class.
            Collections.sort(fax_list, new TimeComparator(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fax_list;
    }
}
