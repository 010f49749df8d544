/*
 * Lets the user compose a fax, or look at one already sent, from the mFax record and the page list
 * newFaxPicItemList. Pages come from the camera, the gallery or a generated cover page, and they
 * pass through the crop or preview screens. Those screens return through onActivityResult, which
 * replaces the list, and updateView then renumbers the pages and refreshes the adapter and
 * controls. Saving stores a draft with type "0". Sending builds a PDF on a worker thread, uploads
 * it, posts the send request and stores the record with type "1"; both save and send finish with
 * result code 8. A record of type "1" makes the whole form read-only, and a cover page, when
 * present, sits at index 0.
 */
package com.quavetec.faxappgp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.adapter.NewFaxPic1Adapter;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.bean.SendFaxRspBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.CoverPageUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.PermissionListener;
import com.quavetec.faxappgp.util.PermissionUtils;
import com.quavetec.faxappgp.util.PhotoUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.AddDocumentsDialog;
import com.quavetec.faxappgp.view.MyFaxDialog;
import com.quavetec.faxappgp.view.MyRecyclerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Every top-level tap is routed through onClick below, and taps inside a list row go through
 * itemOnClickListener.
 */
public class NewFaxActivity extends BaseFaxActivity implements View.OnClickListener {

    private ImageView  in_country1, iv_right_Contact;
    private TextView tv_text1, tv_text4, tv_edit, tv_buttom;
    private EditText et_text2, et_text3;
    private LinearLayout ll_add_file, ll_add_cover, ll_ll1;
    private MyRecyclerView lv_fax_pic;
    private NewFaxPic1Adapter newFaxPicAdapter;


    /**
     * Request code for the contact picker. It is kept apart from the codes 1, 2, 6, 7, 9 and 10
     * that other screens use with onActivityResult.
     */
    protected final int REQUEST_ADDRESSBOOK = 11;// 通讯录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the stored user data before the layout is attached.
        SPUserUtils.getUserMsg(mContext);
        setLayoutView(R.layout.activity_new_fax);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("onDestroy", "onDestroy");
        delFileImage();
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.newFax1);
        tv_right_title.setText(R.string.newFax2);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        // setView reads every field bound here, so these lookups must run first.
        tv_text4 = (TextView) findViewById(R.id.tv_text4);
        et_text3 = (EditText) findViewById(R.id.et_text3);
        et_text2 = (EditText) findViewById(R.id.et_text2);
        tv_text1 = (TextView) findViewById(R.id.tv_text1);
        tv_buttom = (TextView) findViewById(R.id.tv_buttom);
        ll_add_file = (LinearLayout) findViewById(R.id.ll_add_file);
        ll_add_cover = (LinearLayout) findViewById(R.id.ll_add_cover);
        ll_ll1 = (LinearLayout) findViewById(R.id.ll_ll1);
        in_country1 = (ImageView) findViewById(R.id.in_country1);
        iv_right_Contact = (ImageView) findViewById(R.id.iv_right_Contact);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        lv_fax_pic = findViewById(R.id.lv_fax_pic);
    }

    @Override
    public void setView() {
        // The title button, the send button, both add rows, the country row, the contact icon and
        // the edit toggle all share this activity's onClick.
        tv_right_title.setOnClickListener(this);
        tv_buttom.setOnClickListener(this);
        ll_add_file.setOnClickListener(this);
        ll_add_cover.setOnClickListener(this);
        ll_ll1.setOnClickListener(this);
        iv_right_Contact.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        LinearLayoutManager pagerLayoutManager = new LinearLayoutManager(this);
        lv_fax_pic.setLayoutManager(pagerLayoutManager);
        // The adapter is given newFaxPicItemList. The list field is reassigned in several places,
        // so each of those calls updateListView to hand the adapter the new list.
        newFaxPicAdapter = new NewFaxPic1Adapter(mContext, newFaxPicItemList, itemOnClickListener);
        lv_fax_pic.setAdapter(newFaxPicAdapter);
        newFaxPicAdapter.setOnItemClickListener(new NewFaxPic1Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A sent fax (type "1") only allows preview. setCoverPageView(1, ...) first
                // redraws the cover image when a cover page already sits at index 0.
                if ("1".equals(mFax.getType())) {
                    setCoverPageView(1, position + "");
                } else {
                    // Ignores a stale tap past the end of the list. For example, with 3 pages and
                    // position 3, the check 2 < 3 returns.
                    if (newFaxPicItemList == null || newFaxPicItemList.size() - 1 < position) {
                        return;
                    }
                    // The current page order is written into mFax so the next screen sees the same
                    // pages.
                    mFax.setFaxPicPathList(gson.toJson(newFaxPicItemList));
                    // A cover page is edited in CoverPageActivity (request 2, handled in
                    // onActivityResult), and any other page goes to the crop screen at its own
                    // index.
                    if (newFaxPicItemList.get(position).getCoverPage()) {
                        JumpUtil.jump(mContext, CoverPageActivity.class, mFax, 2);
                    } else {
                        goToCrop(gson.toJson(mFax), position);
                    }
                }

            }
        });

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // Rows can be dragged up or down only in edit mode, and never the cover page.
                // Swiping is switched off because the swipe flag is 0.
                final int itemPosition = viewHolder.getAdapterPosition();
                if (isShowDel && !newFaxPicItemList.get(itemPosition).getCoverPage()) {
                    int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    int swipeFlag = 0;
                    return makeMovementFlags(dragFlag, swipeFlag);
                }
                return 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                final int fromPosition = viewHolder.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();
                LogUtil.e("位置", "获取原来的位置" + fromPosition + " 得到目标的位置" + toPosition);
                // The swap is refused when the target row is the cover page, which keeps the cover
                // at index 0. During a drag, positions are neighbours, so each swap moves the row
                // one step.
                if (isShowDel && !newFaxPicItemList.get(toPosition).getCoverPage()) {
                    Collections.swap(newFaxPicItemList, fromPosition, toPosition);
                    newFaxPicAdapter.notifyItemMoved(fromPosition, toPosition);
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Tints the row while it is being dragged. clearView below puts back the normal
                // background.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.line));
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Resets the look of the dropped row. updateView then renumbers the pages to match
                // the new order.
                viewHolder.itemView.setBackgroundResource(R.drawable.line_bac);
                ViewCompat.setTranslationX(viewHolder.itemView, 0);
                updateView();
            }
        });
        //绑定到RecyclerView上
        mItemTouchHelper.attachToRecyclerView(lv_fax_pic);
        // Fills the form from the incoming record, using pic_id as an index into the flag image
        // table. The text watchers are attached only after these setText calls, so loading a saved
        // number does not trigger the formatter.
        if (mFax != null) {
            int[] imageIds = CountryOrRegionActivity.getPicIds();
            in_country1.setImageResource(imageIds[mFax.getPic_id()]);
            tv_text1.setText("+ " + mFax.getCountryCode());
            et_text2.setText(mFax.getFaxCode());
            et_text3.setText(mFax.getRecipientName());
            newFaxPicAdapter.updateListView(newFaxPicItemList, false);
            setAddFaxCodeView();
            updateAllView();
        }

    }

    /**
     * Recomputes the edit controls, the save title and the send button look. It is called after
     * every change to the list or the text.
     */
    private void updateAllView() {
        setEdit();
        setSaveShow();
        setButtomBac();
    }

    /**
     * Type "1" locks every input. In that case the bottom send button shows only when the status
     * is "-1", together with the failure icon that opens the reason dialog. In edit mode, the
     * cover row hides once a cover page is at index 0.
     */
    private void setEdit() {
        if ("1".equals(mFax.getType())) {
            ll_add_file.setVisibility(View.GONE);
            ll_add_cover.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);
            ll_ll1.setClickable(false);
            et_text2.setEnabled(false);
            et_text3.setEnabled(false);
            iv_right_Contact.setClickable(false);
            tv_right_title.setVisibility(View.GONE);
            if ("-1".equals(mFax.getStatus())) {
                iv_right.setImageResource(R.drawable.fax_failed);
                iv_right.setVisibility(View.VISIBLE);
                iv_right.setOnClickListener(this);
                tv_buttom.setVisibility(View.VISIBLE);
            } else {
                tv_buttom.setVisibility(View.GONE);
            }
        } else {
            if (newFaxPicItemList.size() == 0) {
                tv_edit.setVisibility(View.GONE);
            } else {
                tv_edit.setVisibility(View.VISIBLE);
            }
            ll_ll1.setClickable(true);
            et_text2.setEnabled(true);
            et_text3.setEnabled(true);
            iv_right_Contact.setClickable(true);
            if (newFaxPicItemList != null && newFaxPicItemList.size() > 0 && newFaxPicItemList.get(0).getCoverPage()) {
                ll_add_cover.setVisibility(View.GONE);
            } else {
                ll_add_cover.setVisibility(View.VISIBLE);
            }
            // Caps the fax at 20 pages. At 20 both add rows hide; at 19 the file row stays
            // visible. The gallery pick limit in onClick uses the same number.
            if (newFaxPicItemList != null && newFaxPicItemList.size() >= 20) {
                ll_add_cover.setVisibility(View.GONE);
                ll_add_file.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Because && binds tighter than ||, the save title shows when the list has pages, or the
     * number field has text, or the name field has text.
     */
    public void setSaveShow() {
        String ed1 = et_text2.getText().toString();
        String ed2 = et_text3.getText().toString();
        if ("1".equals(mFax.getType())) {
            tv_right_title.setVisibility(View.GONE);
        } else {
            if (newFaxPicItemList != null && newFaxPicItemList.size() > 0 || ValueUtils.isStrNotEmpty(ed1) || ValueUtils.isStrNotEmpty(ed2)) {
                tv_right_title.setText(R.string.newFax2);
                tv_right_title.setVisibility(View.VISIBLE);
            } else {
                tv_right_title.setVisibility(View.GONE);
            }
        }
    }


    //获取图片返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The country picker returns a Fax as JSON. The number field is cleared because
            // formatting depends on the country, and empty text makes the watcher skip formatting.
            if (1 == requestCode && 1 == resultCode) {//国家选择
                String reData = getBundleJson(data);
                if (ValueUtils.isStrNotEmpty(reData)) {
                    Fax mFax2 = gson.fromJson(reData, Fax.class);
                    int[] imageIds = CountryOrRegionActivity.getPicIds();
                    in_country1.setImageResource(imageIds[mFax2.getPic_id()]);
                    tv_text1.setText("+ " + mFax2.getCountryCode());
                    mFax.setPic_id(mFax2.getPic_id());
                    mFax.setCountry(mFax2.getCountry());
                    mFax.setCountryCode(mFax2.getCountryCode());
                    et_text2.setText("");
                }
            } else if (2 == requestCode && 2 == resultCode) {//封面
                String mBundle = getBundleJson(data);
                Fax mFax1 = gson.fromJson(mBundle, Fax.class);
                if (mFax1 != null) {
                    mFax.setName(mFax1.getName());
                    mFax.setPhone(mFax1.getPhone());
                    mFax.setEmail(mFax1.getEmail());
                    mFax.setSubject(mFax1.getSubject());
                    mFax.setMessage(mFax1.getMessage());
                    setCoverPageView(0, "0");
                }
            } else if (requestCode == REQUEST_ADDRESSBOOK) {
                String strReturn = "";
                try {
                    strReturn = CommonUtil.getFaxFormContact(mContext, data);
                    // The helper's result is split into number and name. For example,
                    // "5550100#####Front desk" gives the number "5550100" and the name "Front
                    // desk"; a result without the separator fills only the number.
                    String[] strReturns = strReturn.split("#####");
                    if (strReturns != null) {
                        if (strReturns.length > 0 && ValueUtils.isStrNotEmpty(strReturns[0])) {
                            et_text2.setText(strReturns[0]);
                            mFax.setFaxCode(strReturns[0]);
                        }
                        if (strReturns != null && strReturns.length > 1) {
                            et_text3.setText(strReturns[1]);
                            mFax.setRecipientName(strReturns[1]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (PictureConfig.REQUEST_CAMERA == requestCode && resultCode == Activity.RESULT_OK) {//拍照获取的单个图片
                String json = getBundleJson(data);
                goToCrop(json, newFaxPicItemList.size());
            } else if (PictureConfig.CHOOSE_REQUEST == requestCode && resultCode == Activity.RESULT_OK) {//选择的图片进行处理
                // Each picked image starts with only its original path set. getHandleImageList
                // then produces the processed copies.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    List<FaxItemBean> getPicList = new ArrayList<>();
                    for (int i = 0; i < selectList.size(); i++) {
                        FaxItemBean faxItemBean = new FaxItemBean();
                        faxItemBean.setOriginalImg(selectList.get(i).getRealPath());
                        getPicList.add(faxItemBean);
                    }
                    getHandleImageList(getPicList);
                }
            } else if ((6 == requestCode && 6 == resultCode) || (7 == requestCode && 6 == resultCode)||(10 == requestCode && 10 == resultCode)) {//图片的编辑
                String json1 = getBundleJson(data);
                Type type = new TypeToken<List<FaxItemBean>>() {
                }.getType();
                List<FaxItemBean> result = gson.fromJson(json1, type);
                // The returned list is treated as having no cover page, so an existing cover page
                // is put back in front of it.
                if (newFaxPicItemList != null && newFaxPicItemList.size() != 0 && newFaxPicItemList.get(0).isCoverPage) {
                    result.add(0, newFaxPicItemList.get(0));
                }
                newFaxPicItemList = result;
                if (newFaxPicItemList != null) {
                    updateView();
                }

            }
            // Runs for every result, including codes with no branch above, so the controls always
            // match the current list and text.
            updateAllView();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Each row view carries its position as its tag. The picture opens the preview, and the delete
     * icon removes the row.
     */
    View.OnClickListener itemOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            int resId = v.getId();
            switch (resId) {
                case R.id.iv_fax_pic:
                    setCoverPageView(1, position + "");
                    break;
                case R.id.iv_lfft_del:
                    // Only a cover page's generated image file is deleted from disk here; removing
                    // any other page only drops it from the list.
                    if (newFaxPicItemList.size() != 0 && newFaxPicItemList.get(position).getCoverPage() && ValueUtils.isStrNotEmpty(newFaxPicItemList.get(position).getHandleImg())) {
                        String imgPath = newFaxPicItemList.get(position).getHandleImg();
                        File File = new File(imgPath);// 文件路径
                        if (File.exists()) {// 文件是否存在
                            File.delete();
                        }
                    }
                    newFaxPicItemList.remove(position);
                    updateView();
                    updateAllView();
                    break;
            }


        }
    };
    /**
     * Edit-mode flag. It enables dragging in the touch helper and is passed to the adapter with
     * every list refresh.
     */
    boolean isShowDel = false;


    void updateView() {
        // The list is reassigned with the result of CommonUtil.setPageNo so the page numbers
        // follow the current order.
        newFaxPicItemList = CommonUtil.setPageNo(newFaxPicItemList);
        newFaxPicAdapter.updateListView(newFaxPicItemList, isShowDel);
        updateAllView();
    }

    /**
     * Swaps in a new processed image and its size for an existing page, keeping its original and
     * crop paths.
     */
    void changeItemPic(int position, FaxItemBean faxItemBean) {
        FaxItemBean bean = newFaxPicItemList.get(position);
        bean.setHandleImg(faxItemBean.getHandleImg());
        bean.setHandleWidth(faxItemBean.getHandleWidth());
        bean.setHandleHeight(faxItemBean.getHandleHeight());
        updateView();
    }

    /**
     * Appends a copy of a processed page as an ordinary (non-cover) page at the end.
     */
    void addItemPic(FaxItemBean faxItemBean) {
        FaxItemBean bean = new FaxItemBean();
        bean.setHandleImg(faxItemBean.getHandleImg());
        bean.setHandleWidth(faxItemBean.getHandleWidth());
        bean.setHandleHeight(faxItemBean.getHandleHeight());
        bean.setCoverPage(false);
        newFaxPicItemList.add(bean);
        updateView();
    }

    /**
     * A generated cover page has no separate source, so the same path fills the original, crop,
     * signed and processed image fields.
     */
    void addCoverPageItem(String path, int width, int height) {
        FaxItemBean bean = new FaxItemBean();
        bean.setCropImg(path);
        bean.setOriginalImg(path);
        bean.setHandleSignImg(path);
        bean.setHandleImg(path);
        bean.setCoverPage(true);
        bean.setHandleWidth(width);
        bean.setHandleHeight(height);
        // Any earlier cover page at index 0 has its files removed through FileUtils.delImg and is
        // replaced. This keeps at most one cover page, always first.
        if (newFaxPicItemList.size() != 0 && newFaxPicItemList.get(0).getCoverPage()) {
            FileUtils.delImg(newFaxPicItemList.get(0));
            newFaxPicItemList.remove(0);
        }
        newFaxPicItemList.add(0, bean);
        updateView();
    }


    /**
     * Type 0 only rebuilds the cover page, 1 opens the preview, 2 saves a draft and 3 sends.
     * position is the page tag for the preview, or "0" for a draft and "1" for a send. The typed
     * number and name are copied into mFax first so the cover image and any save use them.
     */
    private void setCoverPageView(int type, String position) {
        String ed1 = et_text2.getText().toString();//收件人电话号码
        mFax.setFaxCode(ed1);
        String ed2 = et_text3.getText().toString();//收件人
        mFax.setRecipientName(ed2);
        // Since type != 0 already holds, the inner type == 0 test is always false. Every type
        // except 0 therefore skips the redraw when there is no cover page at index 0, or it has no
        // image. Type 0 always redraws, and so does type 3 with a usable cover page.
        if (type != 0 && (type == 0 || newFaxPicItemList.size() == 0 || !newFaxPicItemList.get(0).getCoverPage() || !ValueUtils.isStrNotEmpty(newFaxPicItemList.get(0).getHandleImg()))) {
            takeCoverPage(type, position);
        } else {
            String pageNo = "1";
            if (newFaxPicItemList != null && newFaxPicItemList.size() != 0) {
                // The page number counts the cover page being drawn. With 3 pages and no cover it
                // is "4"; with a cover already among 3 pages it is "3"; with an empty list it
                // stays "1".
                pageNo = newFaxPicItemList.get(0).getCoverPage() ? newFaxPicItemList.size() + "" : (newFaxPicItemList.size() + 1) + "";
            }
            FaxItemBean bean = CoverPageUtil.getCoverPagePic(mContext, mFax, pageNo);
            String coverPagePicPath = bean.getHandleImg();
            if (ValueUtils.isStrNotEmpty(coverPagePicPath)) {
                // A content: URI from the cover helper is turned into a file path, so every list
                // entry holds a path on disk.
                if (coverPagePicPath.startsWith("content:")) {
                    File file = FileUtils.uriTofile(this, coverPagePicPath);
                    coverPagePicPath = file.getPath();
                }
                LogUtil.d("===coverPagePicPath=====:", coverPagePicPath);
                addCoverPageItem(coverPagePicPath, bean.getHandleWidth(), bean.getHandleHeight());
                // For type 0, takeCoverPage matches none of its branches and does nothing.
                takeCoverPage(type, position);
            }
        }

    }

    private void takeCoverPage(int type, String position) {
        // The preview is opened with request code 10. Its 10/10 result goes back through the
        // list-replacing branch of onActivityResult.
        if (type == 1) {
            mFax.setFaxPicPathList(gson.toJson(newFaxPicItemList));
            Intent intent = new Intent(mContext, PreviewActivity.class);
            Bundle bundle = new Bundle();
            Gson gson = new Gson();
            bundle.putString("json", gson.toJson(mFax));
            bundle.putString("tag", position);
            intent.putExtras(bundle);
            mContext.startActivityForResult(intent, 10);
        } else if (type == 2 || type == 3) {
            // Here position chooses the action: "1" sends, and anything else saves a draft.
            saveFax(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_title:
                // The title button saves a draft. setCoverPageView refreshes the cover page first
                // when one is present.
                setCoverPageView(2, "0");
                break;
            // The reason shown follows this order: the server message, then failed codes 1 to 4
            // mapped to strings, and otherwise the string for code 1.
            case R.id.iv_right: //弹窗显示失败原因
                String reason = mContext.getString(R.string.home14);
                if (ValueUtils.isStrNotEmpty(mFax.getFailedMsg())) {
                    reason = mFax.getFailedMsg();
                } else if ("1".equals(mFax.getFailedCode())) {
                    reason = mContext.getString(R.string.home14);
                } else if ("2".equals(mFax.getFailedCode())) {
                    reason = mContext.getString(R.string.home15);
                } else if ("3".equals(mFax.getFailedCode())) {
                    reason = mContext.getString(R.string.home16);
                } else if ("4".equals(mFax.getFailedCode())) {
                    reason = mContext.getString(R.string.home17);
                }
                final MyFaxDialog dialog = new MyFaxDialog(mContext, reason, "", mContext.getString(R.string.home12), mContext.getResources().getColor(R.color.blue));
                dialog.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {
                    @Override
                    public void Choosed(MyFaxDialog chosenDialog, int flag) {
                        // Both dialog choices only close the dialog.
                        switch (flag) {
                            case 2:
                                dialog.dismiss();
                                break;
                            case 3:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.ll_ll1://选择国家
                // The country picker uses request 1. Its 1/1 result updates the flag, the dial
                // code and mFax.
                JumpUtil.jump(mContext, CountryOrRegionActivity.class, mFax, 1);
                break;
            case R.id.ll_add_cover://添加封面
                JumpUtil.jump(mContext, CoverPageActivity.class, mFax, 2);
                break;
            case R.id.ll_add_file://添加文件
                // The dialog choices are: 1 for the camera, 2 for the gallery, 3 for the system
                // document picker and 4 for file import. The camera and gallery each ask for a
                // permission first.
                final AddDocumentsDialog dDialog = new AddDocumentsDialog(mContext);
                dDialog.show();
                dDialog.setOnChoosedListener(new AddDocumentsDialog.OnChoosedListener() {
                    @Override
                    public void Choosed(int flag) {
                        switch (flag) {
                            case 1:
                                //权限判断
                                PermissionUtils.requestPermission(mContext, new PermissionListener() {
                                    @Override
                                    public void onResult(boolean result) {
                                        if (result) {
                                            JumpUtil.jump(mContext, CameraActivity.class, mFax, PictureConfig.REQUEST_CAMERA);
                                        }
                                    }
                                }, Manifest.permission.CAMERA);
                                break;
                            case 2://选择相册
                                PermissionUtils.requestPermission(mContext, new PermissionListener() {
                                    @Override
                                    public void onResult(boolean result) {
                                        if (result) {
                                            // The gallery may return only as many images as there
                                            // is room for. For example, 5 pages allow 15 more.
                                            PhotoUtil.OpenPicSelect(mContext, false, 20 - newFaxPicItemList.size());
                                        }

                                    }
                                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                break;
                            case 3:
                                // The system picker is limited to images and PDFs, allows several
                                // files and uses request code 9.
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                String[] mimeTypes = {"image/*", "application/pdf"};
                                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                startActivityForResult(intent, 9);
                                break;
                            case 4:
                                JumpUtil.jump(mContext, ImportFilesActivity.class);
                                break;
                        }
                    }
                });

                break;
            case R.id.iv_right_Contact:
                PermissionUtils.requestPermission(mContext, new PermissionListener() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            // Opens the system contact picker. Its result is read in the
                            // REQUEST_ADDRESSBOOK branch of onActivityResult.
                            Intent fcintent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(fcintent, REQUEST_ADDRESSBOOK);
                        } else {
                            // When contacts permission is denied, a prompt is shown through
                            // setupPermissionOther instead.
                            PermissionUtils.setupPermissionOther(mContext, mContext.getResources().getString(R.string.newFax14), null);
                        }

                    }
                }, Manifest.permission.READ_CONTACTS);

                break;
            case R.id.tv_buttom: //发送
                // Sends: position "1" leads saveFax down its send path after any cover-page
                // refresh.
                setCoverPageView(3, "1");
                break;
            case R.id.tv_edit: //编辑
                // The label doubles as the mode state: newFax16 means browsing and switches to
                // edit, and newFax17 means editing and switches back.
                if (tv_edit.getText().equals(getString(R.string.newFax16))) {
                    tv_edit.setText(R.string.newFax17);
                    isShowDel = true;
                    newFaxPicAdapter.updateListView(newFaxPicItemList, isShowDel);
                } else {
                    tv_edit.setText(R.string.newFax16);
                    isShowDel = false;
                    newFaxPicAdapter.updateListView(newFaxPicItemList, isShowDel);

                }
                break;

        }
    }


    /**
     * Returns whether a send is allowed, which needs a non-empty number and at least one page. The
     * disabled background is set first, so each early return leaves the disabled look in place.
     */
    private boolean setButtomBac() {
        tv_buttom.setBackgroundResource(R.drawable.send_fax_bac);
        String fax = et_text2.getText().toString();
        if (ValueUtils.isStrEmpty(fax)) {
            return false;
        }
        if (newFaxPicItemList == null || newFaxPicItemList.size() < 1) {
            return false;
        } else {
            tv_buttom.setBackgroundResource(R.drawable.send_fax_baced);
            return true;
        }

    }

    private void saveFax(final String position) {
        // Copies the typed number and name and the page list as JSON into mFax, so both the draft
        // and the send use the current form.
        if (mFax != null) {
            String ed1 = et_text2.getText().toString();//收件人电话号码
            mFax.setFaxCode(ed1);
            String ed2 = et_text3.getText().toString();//收件人
            mFax.setRecipientName(ed2);
            if (newFaxPicItemList != null) {
                mFax.setFaxPicPathList(new Gson().toJson(newFaxPicItemList));
            } else {
                mFax.setFaxPicPathList(null);
            }
            if (position.equals("1")) {
                // The same check that styles the send button acts as the send precondition.
                if (!setButtomBac()) {
                    return;
                }
                //发送
                CommonUtil.startLoading(mContext);
                // Building the PDF from the page images runs on a worker thread while the loading
                // indicator is shown.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String faxPicPathList = mFax.getFaxPicPathList();
                        if (ValueUtils.isStrNotEmpty(faxPicPathList)) {
                            Type type = new TypeToken<List<FaxItemBean>>() {
                            }.getType();
                            List<FaxItemBean> faxItemBeans = gson.fromJson(faxPicPathList, type);
                            // The PDF file name is the current time in milliseconds plus ".pdf",
                            // so each send gets a new name.
                            String dns = System.currentTimeMillis() + ".pdf";
                            String pdfUrl = FileUtils.getPdf(mContext, dns, faxItemBeans, mFax.getImageSrc());
                            // The upload shows its loading dialog, so it starts on the UI thread.
                            runOnUiThread(() -> uploadPdf(pdfUrl, dns, mFax.getPdf_name()));
                        }
                    }
                }.start();
            } else {
                // Type "0" marks a draft. The caller gets result code 8 with tag 1, while a
                // successful send gives tag 0.
                mFax.setType("0");
                saveOrUpdateFax();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("tag", 1);
                intent.putExtras(bundle);
                setResult(8, intent);
                finish();
                //草稿
            }

        }
    }

    private void saveOrUpdateFax() {
        // An id of 0 means the record was never stored, so it is added with both time stamps set.
        // Otherwise only the update time changes.
        if (mFax.getId() != 0) {
            mFax.setUpdateTime(System.currentTimeMillis());
            FaxManager.updateFax(mContext, mFax);
        } else {
            mFax.setCreateTime(System.currentTimeMillis());
            mFax.setUpdateTime(System.currentTimeMillis());
            FaxManager.addFax(mContext, mFax);
        }
    }

    //    上传阿里云
    private void uploadPdf(String pdfUrl, final String filename, final String pdfName) {
        // The upload returns the stored file's URL as its data when the code is "0". That URL is
        // saved on mFax and passed straight to sendFax, so a send happens only after a successful
        // upload.
        CommonUtil.startLoading(mContext);
        OkHttpBase okHttpBase = new OkHttpBase(HttpUrl.ALI_YUN_UPLOAD);
        okHttpBase.uploadFile(mContext, new File(pdfUrl), filename, pdfName, "pdf", new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> bean) {
                CommonUtil.endLoading();
                if (ValueUtils.isNotEmpty(bean) && "0".equals(bean.getCode())) {
                    if (ValueUtils.isStrNotEmpty(bean.getData())) {
                        String downLoadisUrl = bean.getData();
                        mFax.setPdf_name(filename);
                        mFax.setPdf_url(downLoadisUrl);
                        mFax.setUpdateTime(System.currentTimeMillis());
                        sendFax(downLoadisUrl);
                    }

                } else {
                    CommonUtil.showToast(mContext, bean.getMsg());
                }
            }

            @Override
            public void onFailed(Call call, Exception e) {
                CommonUtil.endLoading();
            }
        });
    }

    //    发送
    private void sendFax(String documentUrl) {
        // Any other response code shows the server message, and a network failure only ends the
        // loading indicator.
        CommonUtil.startLoading(mContext);
        Map<String, String> params = new HashMap();
        if (ValueUtils.isStrNotEmpty(mFax.getSend_id())) {
            // Adds the earlier send id, with a "+" prefix, when the record has one.
            params.put("id", "+" + mFax.getSend_id());
        }
        // The dial code is sent with a "+" prefix: a country code "44" becomes "+44". The number
        // goes as typed and formatted in the field.
        params.put("code", "+" + mFax.getCountryCode());
        params.put("documentUrls", documentUrl);
        params.put("number", mFax.getFaxCode());
        OkHttpBase okHttpBase = new OkHttpBase(HttpUrl.SEND_FAX);
        okHttpBase.sendPost(gson.toJson(params),new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> bean) {
                CommonUtil.endLoading();
                try {
                    if (ValueUtils.isNotEmpty(bean) && "0".equals(bean.getCode()) && ValueUtils.isStrNotEmpty(bean.getData())) {
                        String reData = bean.getData();
                        SendFaxRspBean bean1 = gson.fromJson(reData, SendFaxRspBean.class);
                        // On success the record becomes type "1" and stores the server's id,
                        // status and failure fields, plus the whole reply as JSON in data1.
                        mFax.setType("1");
                        mFax.setSendTime(System.currentTimeMillis());
                        mFax.setSend_id(bean1.getId());
                        mFax.setFailedCode(bean1.getFailedCode());
                        mFax.setFailedMsg(bean1.getFailedMsg());
                        mFax.setStatus(bean1.getStatus());
                        mFax.setData1(gson.toJson(bean1));
                        saveOrUpdateFax();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("tag", 0);
                        intent.putExtras(bundle);
                        setResult(8, intent);
                        finish();
                        // The sending screen gets the number in display form, such as "+44
                        // 123456".
                        String phone = "+" + mFax.getCountryCode() + " " + mFax.getFaxCode();
                        JumpUtil.jump(mContext, SendingActivity.class, phone);
                    } else {
                        CommonUtil.showToast(mContext, bean.getMsg());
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

    /**
     * Re-entrancy guard for the number formatter. It is false only while the formatter writes its
     * own output back into the field.
     */
    boolean isListener = true;

    /**
     * The name watcher only refreshes the controls. The number watcher also reformats the number
     * for the chosen country and shows tv_text4 when the number is not valid.
     */
    public void setAddFaxCodeView() {
        et_text3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAllView();
            }
        });
        et_text2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    String temp = "";
                    String phoneCOde = "";
                    try {
                        String phoneCodes = mFax.getCountryCode();
                        if (ValueUtils.isStrNotEmpty(phoneCodes)) {
                            // Parsing through Integer drops leading zeros, so "044" becomes "44".
                            // An empty or unparsable code falls back to 1.
                            phoneCOde = new Integer(phoneCodes) + "";
                        } else {
                            phoneCOde = 1 + "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        phoneCOde = 1 + "";
                    }
                    PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();
                    // libphonenumber maps the dial code to a region, and that region drives both
                    // parsing and the as-you-type formatter.
                    String mCountryIso = mPhoneNumberUtil.getRegionCodeForCountryCode(new Integer(phoneCOde));
                    final AsYouTypeFormatter asYouTypeFormatter = mPhoneNumberUtil.getAsYouTypeFormatter(mCountryIso);
                    if (charSequence != null && ValueUtils.isStrNotEmpty(charSequence.toString())) {
                        if (isListener) {
                            // The input is parsed, formatted in national form and stripped of
                            // spaces. Its characters are then fed one at a time to the formatter,
                            // so temp ends up holding the fully formatted text. A parse error
                            // skips the rewrite and is only logged.
                            String phone = mPhoneNumberUtil.format(mPhoneNumberUtil.parse(charSequence.toString(), mCountryIso), PhoneNumberUtil.PhoneNumberFormat.NATIONAL).trim().replace(" ", "");
                            LogUtil.d("onTextChanged5 ", mCountryIso + " " + charSequence.toString() + " " + phone.trim());
                            if (ValueUtils.isStrNotEmpty(phone)) {
                                for (int ii = 0; ii < phone.length(); ii++) {
                                    temp = asYouTypeFormatter.inputDigit(phone.charAt(ii));
                                }
                            }
                            LogUtil.d("onTextChanged4 ", temp + " i=" + i + " i1=" + i1 + " i2=" + i2);
                            // Clearing the flag around setText stops recursion. setText fires
                            // onTextChanged again, and the nested call sees isListener false and
                            // skips formatting, so the field is rewritten only once per edit.
                            isListener = false;
                            et_text2.setText(temp);
                            isListener = true;
                            try {
                                // The validity check runs on the text as shown. The warning
                                // tv_text4 hides only for a valid number and also shows when
                                // parsing fails.
                                Phonenumber.PhoneNumber number = mPhoneNumberUtil.parse(temp, mCountryIso);
                                boolean isValid = mPhoneNumberUtil.isValidNumber(number);
                                LogUtil.d("onTextChanged3 ", isValid + " " + mCountryIso);
                                if (isValid) {
                                    tv_text4.setVisibility(View.GONE);
                                } else {
                                    tv_text4.setVisibility(View.VISIBLE);

                                }
                            } catch (Exception ee) {
                                LogUtil.e("onTextChanged2 ", ee.getMessage());
                                tv_text4.setVisibility(View.VISIBLE);
                            }
                            // setText puts the cursor at the start, so it is moved to the end to
                            // let typing continue.
                            et_text2.setSelection(temp.length());
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("onTextChanged1 ", e.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also runs for the nested setText, so the send button and save title follow
                // each rewrite.
                updateAllView();
            }
        });
    }

    /**
     * Called from onActivityResult on the UI thread. Each image that is not a text document is
     * decoded, processed and saved as a new JPEG under mFax's image folder, and its processed size
     * is stored. Text documents keep their original image as is.
     */
    public void getHandleImageList(List<FaxItemBean> getPicList) {
        if (getPicList == null || getPicList.size() == 0) {
            return;
        }
        CommonUtil.startLoading(mContext);
        final Map<Integer, FaxItemBean> map = new HashMap();
        for (int i = 0; i < getPicList.size(); i++) {
            String picImgPath = getPicList.get(i).getOriginalImg();
            boolean isTxt = getPicList.get(i).getTxt();
            if (ValueUtils.isStrNotEmpty(picImgPath)) {
                //如果是txt的文档则直接原始图片就是处理后的图片
                if (!isTxt) {
                    //处理图片并保存在文档里面
                    Bitmap bitmap = FileUtils.decodeFile(picImgPath);
                    Bitmap bitmapNew = PhotoUtil.getHandleImg(mContext, bitmap);
                    String newFilePath = CoverPageUtil.saveBitmap(mContext, bitmapNew, "pic" + System.currentTimeMillis() + ".jpg", mFax.getImageSrc());
                    getPicList.get(i).setOriginalImg(picImgPath);
                    getPicList.get(i).setCropImg(picImgPath);
                    getPicList.get(i).setHandleImg(newFilePath);
                    getPicList.get(i).setHandleWidth(bitmapNew.getWidth());
                    getPicList.get(i).setHandleHeight(bitmapNew.getHeight());
                    getPicList.get(i).setHandleSignImg(newFilePath);


                }
                // The map is keyed by index, so its size counts the processed entries. The crop
                // screen is opened once that count reaches the number of picked items.
                map.put(i, getPicList.get(i));
                if (map.size() == getPicList.size()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.endLoading();
                            // Copies mFax through a JSON round trip, so the combined list is
                            // handed to the crop screen without changing mFax itself.
                            String json = gson.toJson(mFax);
                            Fax fax = gson.fromJson(json, Fax.class);
                            List<FaxItemBean> baseList = new ArrayList<>();
                            baseList.addAll(newFaxPicItemList);
                            baseList.addAll(getPicList);
                            fax.setFaxPicPathList(gson.toJson(baseList));
                            // The start position is the old page count, which is the first new
                            // image. For example, 3 pages plus 2 picks open the crop at position
                            // 3.
                            goToCrop(gson.toJson(fax), newFaxPicItemList.size());
                        }
                    });


                }
            }
        }


    }

    private void goToCrop(String json1, int position) {
        Intent intent = new Intent(mContext, CropImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("json", json1);
        intent.putExtras(bundle);
        intent.putExtra("select", position);
        // Request code 6. The crop screen's 6/6 result replaces the whole page list in
        // onActivityResult.
        mContext.startActivityForResult(intent, 6);
    }


}
