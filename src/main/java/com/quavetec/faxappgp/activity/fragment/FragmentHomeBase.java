/*
 * Base for the home list tabs: shows the faxes returned by getDataLit in a list, with an
 * empty-state panel when there are none. Subclasses set type in onCreate and override getDataLit.
 * updateView runs that query on a worker thread, stores the result in fax_list_new and hands it to
 * the adapter on the UI thread. Tapping a row opens a detail screen chosen by the fax's type, and
 * a long press opens a popup to share the fax or delete it. Row positions index fax_list_new, so
 * that field must match what the adapter shows.
 */
package com.quavetec.faxappgp.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.activity.NewFaxShareActivity;
import com.quavetec.faxappgp.activity.ReceivedFaxActivity;
import com.quavetec.faxappgp.adapter.FaxListAdapter;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.MyFaxDialog;
import com.quavetec.faxappgp.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class FragmentHomeBase extends BaseFragment implements View.OnClickListener {
    public FaxListAdapter adapter;
    public MyListView listView;
    /**
     * Empty-state panel, made visible whenever the loaded list is empty.
     */
    public LinearLayout ll_text;
    /**
     * Overlay shown while the row popup is open and hidden again by the popup's dismiss listener.
     */
    public View view_tob;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home1, null);
        initView(view);
        setView(view);
        return view;
    }

    /**
     * Empty-state title lines; subclasses replace their text in setView.
     */
    TextView tv_no_title, tv_no_title1;
    public ImageView iv_kill_ig;

    @Override
    public void initView(View view) {
        ll_text = view.findViewById(R.id.ll_text);
        listView = view.findViewById(R.id.listView);
        view_tob = view.findViewById(R.id.view_tob);
        tv_no_title = view.findViewById(R.id.tv_no_title);
        tv_no_title1 = view.findViewById(R.id.tv_no_title1);
        iv_kill_ig = view.findViewById(R.id.iv_kill_ig);
    }

    /**
     * Record type this tab shows, "0" unless a subclass changes it in onCreate. It is passed to
     * the adapter and used by the subclasses' queries.
     */
    String type = "0";

    @Override
    public void setView(View view) {
        tv_no_title.setText(R.string.home4);
        iv_kill_ig.setImageResource(R.drawable.kill_fax_cg);
        ll_text.setOnClickListener(this);
        // The adapter starts with an empty list; updateView fills it later.
        adapter = new FaxListAdapter(mContext, new ArrayList<Fax>(), type);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPopView(view, position);
                // Returning true consumes the long press so the row's click handler does not also
                // fire.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes fax_list_new, the same list last given to the adapter by
                // updateView.
                Fax mfax = fax_list_new.get(position);
                // Received faxes ("2") open ReceivedFaxActivity, and all others open
                // NewFaxShareActivity. Both get the fax serialized by Gson under "json", plus
                // "isFormHome" set to "1".
                if ("2".equals(mfax.getType())) {
                    Intent intent = new Intent(mContext, ReceivedFaxActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("json", new Gson().toJson(mfax));
                    bundle.putString("isFormHome", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(mContext, NewFaxShareActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("json", new Gson().toJson(mfax));
                bundle.putString("isFormHome", "1");
                intent.putExtras(bundle);
                // Started through the host activity with request code 8, so the result goes to the
                // activity's onActivityResult rather than to this fragment's.
                getActivity().startActivityForResult(intent, 8);
            }
        });
    }

    private void showPopView(View view, int position) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.popup_view_del_share, null);
        // Measuring with 0 specs (UNSPECIFIED) gives the content's natural size, which then sizes
        // the PopupWindow.
        popView.measure(0, 0);
        int popupHeight = popView.getMeasuredHeight();

        int popupWidth = popView.getMeasuredWidth();
        final PopupWindow mPopupWindow = new PopupWindow(popView, popupWidth, popupHeight);
        mPopupWindow.setOutsideTouchable(true);
        // Focusable plus outside-touchable lets a tap outside close the popup, and closing it
        // hides view_tob through the dismiss listener.
        mPopupWindow.setFocusable(true);
        TextView tv_bu1 = popView.findViewById(R.id.tv_bu1);
        TextView tv_bu2 = popView.findViewById(R.id.tv_bu2);
        View view1 = view.findViewById(R.id.tv_2);
        // Anchored below the row's tv_2, shifted right by the popup's own width and up by 10
        // pixels.
        mPopupWindow.showAsDropDown(view1, popupWidth, -10);
        view_tob.setVisibility(View.VISIBLE);
        tv_bu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mPopupWindow.dismiss();
                    // Share runs on a new thread so building a PDF stays off the UI thread. Each
                    // branch below ends the loading indicator through runOnUiThread, including the
                    // exception path.
                    Fax mfax = fax_list_new.get(position);
                    CommonUtil.startLoading(mContext);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // A received fax with a PDF URL shares that URL directly, without
                                // building a file.
                                if ("2".equals(mfax.getType()) && ValueUtils.isStrNotEmpty(mfax.getPdf_url())) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtil.endLoading();
                                            FileUtils.sendToSharePdfUrl(mContext, mfax.getPdf_url());
                                        }
                                    });
                                } else {
                                    // Otherwise the pages stored as JSON in faxPicPathList become
                                    // a PDF whose name is System.currentTimeMillis() followed by
                                    // .pdf.
                                    String faxPicPathList = mfax.getFaxPicPathList();
                                    if (ValueUtils.isStrNotEmpty(faxPicPathList)) {
                                        Type listType = new TypeToken<List<FaxItemBean>>() {
                                        }.getType();
                                        List<FaxItemBean> list = gson.fromJson(faxPicPathList, listType);
                                        String filename = System.currentTimeMillis() + ".pdf";
                                        String path = FileUtils.getPdf(mContext, filename, list, mfax.getImageSrc());
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CommonUtil.endLoading();
                                                // getPdf gives "" when no PDF could be made.
                                                if (ValueUtils.isStrNotEmpty(path)) {
                                                    FileUtils.sendToShare(mContext, path);
                                                }
                                            }
                                        });
                                    } else {
                                        // With no stored pages there is nothing to share, so only
                                        // the loading indicator ends.
                                        getActivity().runOnUiThread(CommonUtil::endLoading);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                getActivity().runOnUiThread(CommonUtil::endLoading);
                            }
                        }
                    }.start();
                } catch (Exception e) {
                    CommonUtil.endLoading();
                    e.printStackTrace();
                }
            }
        });
        tv_bu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (fax_list_new != null) {
                    final MyFaxDialog dialog = new MyFaxDialog(getActivity(), getActivity().getString(R.string.home13), getActivity().getString(R.string.home11), getActivity().getString(R.string.home12));
                    dialog.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {

                        @Override
                        public void Choosed(MyFaxDialog toastDialog, int def) {
                            // def 2 cancels and def 3 confirms the delete; any other value leaves
                            // the dialog open.
                            if (def == 2) {
                                dialog.dismiss();
                            } else if (def == 3) {
                                dialog.dismiss();
                                Fax mFax = fax_list_new.get(position);
                                // Received faxes are first marked invalid on the server by
                                // updateFax, which deletes the local record only on success. Other
                                // types are deleted locally only.
                                if (mFax.getType().equals("2")) {
                                    updateFax(mFax);
                                } else {
                                    delFax(mFax);
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view_tob.setVisibility(View.GONE);
            }
        });
    }

    private void delFax(Fax mFax) {
        // Removes the record from the local database, then reloads the list on a worker thread.
        // updateView sets the empty-state panel again when that reload finishes.
        FaxManager.deleteFax(mContext, mFax);
        updateView();
        if (fax_list_new.size() == 0) {
            ll_text.setVisibility(View.VISIBLE);
        } else {
            ll_text.setVisibility(View.GONE);
        }
    }

    private void delFile() {
    }

    @Override
    public void onResume() {
        // Reloads on every resume; subclasses run their network refreshes after this call.
        super.onResume();
        updateView();
        LogUtil.d("------fragment1----", "onResume");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment switched with hide and show gets no onResume, so the list is reloaded here
        // when it becomes visible again.
        if (hidden) {
            LogUtil.d("------fragment1----", "不在最前端界面显示");
        } else {
            LogUtil.d("------fragment1----", "重新显示到最前端中");
            updateView();
        }
    }

    /**
     * Latest list loaded by updateView, assigned on a worker thread. It is null until the first
     * load finishes.
     */
    List<Fax> fax_list_new;

    void updateView() {
        // getDataLit runs off the UI thread because subclasses query the database there. The
        // adapter update and visibility change are posted back with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                fax_list_new = getDataLit();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateListView(fax_list_new, type);
                        if (fax_list_new.size() == 0) {
                            ll_text.setVisibility(View.VISIBLE);
                        } else {
                            ll_text.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The base default gives an empty list, so a tab that does not override this always shows the
     * empty-state panel.
     */
    List<Fax> getDataLit() {
        List<Fax> fax_list = new ArrayList<>();
        return fax_list;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Marks a received fax invalid on the server (isValid "0") by its send id, sending the version
     * from the stored user data. The local record is deleted only when the server answers with
     * code "0". Any other code shows the server's message as a toast and keeps the record, and a
     * failed request only ends the loading indicator.
     */
    private void updateFax(final Fax mFax) {
        CommonUtil.startLoading(getActivity());
        HashMap<String, String> map = new HashMap<>();
        map.put("version", SPUserUtils.getUserMsg(getActivity()).getVersion());
        map.put("isValid", "0");
        map.put("id", mFax.getSend_id());
        String json = new Gson().toJson(map);
        new OkHttpBase(HttpUrl.updateFax).sendPost(json, new OkHttpCallback<String>(getActivity()) {
            @Override
            public void onSuccess(BaseRspBean<String> tResultBean) {
                CommonUtil.endLoading();
                try {
                    if (ValueUtils.isNotEmpty(tResultBean) && "0".equals(tResultBean.getCode())) {
                        delFax(mFax);
                    } else {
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
}
