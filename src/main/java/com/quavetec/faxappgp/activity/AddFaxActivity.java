/*
 * Composes a new fax or shows a stored one, keeping its state in the inherited mFax record and the
 * page list newFaxPicItemList, which always holds any cover page at index 0. Pages come in from
 * the camera, the gallery, the file picker or the import screen, are processed and sent to the
 * crop screen, and the crop or preview result replaces the whole list; updateView then renumbers
 * the pages, refreshes the adapter and reruns updateAllView so the buttons match the new state.
 * Sending goes through saveFax("1"), which checks the entered number, the pages and the user's
 * status, prefetches upload credentials, builds a PDF on a worker thread, uploads it with the OSS
 * client and then posts the send request; a success stores the server reply in mFax and opens
 * SendingActivity. Saving a draft goes through saveFax with any other tag and stores the record
 * with type "0". A fax whose type is "1" is shown read-only, with its controls set by its status.
 */
package com.quavetec.faxappgp.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.adapter.AddFaxPicAdapter;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.bean.STSRspBean;
import com.quavetec.faxappgp.bean.SendFaxRspBean;
import com.quavetec.faxappgp.bean.SubscriptionOfferBean;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.CoverPageUtil;
import com.quavetec.faxappgp.util.DIdUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.PermissionListener;
import com.quavetec.faxappgp.util.PermissionUtils;
import com.quavetec.faxappgp.util.PhotoUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.AddDocumentsDialog;
import com.quavetec.faxappgp.view.DividerItemDecoration;
import com.quavetec.faxappgp.view.MyFaxDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ScreenUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The page list is shown with an extra view above it (toBview) and one below it (bottomView), so
 * list index i appears at adapter position i + 1; the click, drag and delete handlers all subtract
 * one and ignore positions past the list.
 */
public class AddFaxActivity extends BaseFaxActivity implements View.OnClickListener {

    private ImageView in_country1, iv_resenf_sm, iv_right_Contact;
    private TextView tv_edit, tv_text1, tv_text4, tv_buttom, tv_text_send_time;
    private LinearLayout ll_add_file, ll_add_cover, ll_ll1, ll_send_time;

    EditText et_text3, et_text2;

    private RecyclerView lv_fax_pic;
    private RelativeLayout rl_buttom;

    private AddFaxPicAdapter newFaxPicAdapter;

    /**
     * Send-stage timestamps in milliseconds: time1 when sending starts, time2 once the PDF is
     * built, time3 once the upload succeeds and time4 when the send reply arrives; sendFax reports
     * their differences to SendingActivity.
     */
    Long time1;
    Long time2;
    Long time3;
    Long time4;

    /**
     * Request code for the system contact picker; its result is split into fax number and
     * recipient name in onActivityResult.
     */
    protected final int REQUEST_ADDRESSBOOK = 11;

    /**
     * Edit mode, toggled by tv_edit; while true, rows other than the cover page can be dragged,
     * and the flag is passed to the adapter on every refresh.
     */
    boolean isShowDel = false;

    /**
     * For a fax of type "1" whose status is "-1" and whose data8 is "1", the resend dialog opens
     * on entry, before the layout is set; choosing anything in it just dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPUserUtils.getUserMsg(mContext);
        if ("1".equals(mFax.getType()) && "-1".equals(mFax.getStatus()) && "1".equals(mFax.getData8())) {
            CommonUtil.showResendDialog(mContext, new MyFaxDialog.OnChoosedListener() {
                @Override
                public void Choosed(MyFaxDialog dialog, int type) {
                    dialog.dismiss();
                }
            });
        }
        setLayoutView(R.layout.activity_add_fax);
        getBaseYKLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("onDestroy", "onDestroy");
        // Leaves file cleanup to the base class's delFileImage once the screen goes away.
        delFileImage();
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.newFax1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        // Both extra views are inflated without a parent, so the layout params from their XML are
        // dropped; each is then given an explicit screen-wide width with wrap-content height.
        View toBview = LayoutInflater.from(mContext).inflate(R.layout.activity_add_fax_tob, null);
        View bottomView = LayoutInflater.from(mContext).inflate(R.layout.activity_add_fax_bottom, null);

        int w = ScreenUtils.getScreenWidth(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        toBview.setLayoutParams(layoutParams);
        bottomView.setLayoutParams(new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll_send_time = (LinearLayout) toBview.findViewById(R.id.ll_send_time);
        tv_text_send_time = (TextView) toBview.findViewById(R.id.tv_text_send_time);
        tv_text4 = (TextView) toBview.findViewById(R.id.tv_text4);
        et_text3 = (EditText) toBview.findViewById(R.id.et_text3);
        et_text2 = (EditText) toBview.findViewById(R.id.et_text2);
        tv_text1 = (TextView) toBview.findViewById(R.id.tv_text1);
        ll_add_cover = (LinearLayout) toBview.findViewById(R.id.ll_add_cover);
        ll_ll1 = (LinearLayout) toBview.findViewById(R.id.ll_ll1);
        in_country1 = (ImageView) toBview.findViewById(R.id.in_country1);
        iv_right_Contact = (ImageView) toBview.findViewById(R.id.iv_right_Contact);
        tv_edit = (TextView) toBview.findViewById(R.id.tv_edit);

        // These four views are looked up in the activity's own layout, while the rest come from
        // the two inflated views that are handed to the adapter.
        iv_resenf_sm = (ImageView) findViewById(R.id.iv_resenf_sm);
        lv_fax_pic = (RecyclerView) findViewById(R.id.lv_fax_pic);
        rl_buttom = (RelativeLayout) findViewById(R.id.rl_buttom);
        tv_buttom = (TextView) findViewById(R.id.tv_buttom);
        ll_add_file = (LinearLayout) bottomView.findViewById(R.id.ll_add_file);

        // itemOnClickListener is a field initialiser declared further down; field initialisers run
        // during construction, before onCreate, so it is already set when it reaches the adapter.
        newFaxPicAdapter = new AddFaxPicAdapter(mContext, newFaxPicItemList, toBview, bottomView, itemOnClickListener);
    }

    @Override
    public void setView() {
        tv_right_title.setOnClickListener(this);
        rl_buttom.setOnClickListener(this);
        ll_add_file.setOnClickListener(this);
        ll_add_cover.setOnClickListener(this);//封面
        ll_ll1.setOnClickListener(this);//国旗

        iv_right_Contact.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        lv_fax_pic.setLayoutManager(layoutManager);
        lv_fax_pic.setAdapter(newFaxPicAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this);
        itemDecoration.setHorizontaloffset(CommonUtil.dip2Px(this, 0), 0);
        itemDecoration.setDividerColor(Color.WHITE);
        itemDecoration.setDividerHeight(CommonUtil.dip2Px(this, 0.5f));
        lv_fax_pic.addItemDecoration(itemDecoration);
        // Turns a row click into a list index and opens the matching screen.
        newFaxPicAdapter.setOnItemClickListener(new AddFaxPicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Adapter position to list index: tapping adapter position 3 opens list index 2;
                // the following check drops taps on the bottom view, whose index equals the list
                // size.
                position -= 1;
                if (position >= newFaxPicItemList.size()) {
                    return;
                }
                // A sent fax is read-only, so any page tap goes to the preview through
                // setCoverPageView(1, index).
                if ("1".equals(mFax.getType())) {
                    setCoverPageView(1, position + "");
                } else {
                    // The current pages are written into mFax first so the cover editor or the
                    // crop screen receives them.
                    if (newFaxPicItemList != null && newFaxPicItemList.size() - 1 >= position) {
                        mFax.setFaxPicPathList(gson.toJson(newFaxPicItemList));
                        // The cover page is rebuilt from form fields, so tapping it reopens the
                        // cover editor with request code 2 instead of the crop screen.
                        if (newFaxPicItemList.get(position).getCoverPage()) {
                            JumpUtil.jump(mContext, CoverPageActivity.class, mFax, 2);
                        } else {
                            goToCrop(gson.toJson(mFax), position);
                        }
                    }

                }
            }
        });

        //定义滑动拖拽的回调
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            /**
             * 返回拖拽方向：编辑状态下，非封面的 item 可上下拖动，不支持侧滑。
             */
            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {
                //只允许上下拖动
                int dragflags = 0;
                // Dragging is allowed only in edit mode, on a real page row (not position 0 and
                // not past the list) that is not the cover; returning 0 disables both drag and
                // swipe for that row.
                int start_flag = viewHolder.getAdapterPosition();
                if (isShowDel && start_flag != 0 && start_flag <= newFaxPicItemList.size()) {
                    if (!newFaxPicItemList.get(start_flag - 1).getCoverPage()) {
                        dragflags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                        return makeMovementFlags(dragflags, 0);
                    }
                }
                return dragflags;
            }


            /**
             * 不支持侧滑，无需处理
             */
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder,
                                 int direction) {
            }

            /**
             * 在一个 Item 上拖拽另一个 Item 时的回调。
             */
            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder source,
                                  RecyclerView.ViewHolder target) {
                //获取原位置
                int fromPosition = source.getAdapterPosition();
                //得到目标位置
                int toPosition = target.getAdapterPosition();
                // The swap happens only when the target row is a page that is not the cover, which
                // keeps the cover at index 0 and the two extra views in place.
                LogUtil.e("位置", "获取原来的位置" + fromPosition + " 得到目标的位置" + toPosition);
                //编辑状态下，目标不是封面才交换位置
                if (isShowDel && toPosition != 0 && toPosition <= newFaxPicItemList.size()) {
                    if (!newFaxPicItemList.get(toPosition - 1).getCoverPage()) {
                        // Collections.swap uses list indices and notifyItemMoved uses adapter
                        // positions: dragging adapter row 3 onto row 2 swaps list indices 2 and 1
                        // and moves row 3 to 2.
                        Collections.swap(newFaxPicItemList, fromPosition - 1, toPosition - 1);
                        newFaxPicAdapter.notifyItemMoved(fromPosition, toPosition);
                    }
                }
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                //上下拖动 颜色改变
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    // Rows are tinted while being dragged; clearView puts the normal background
                    // back when the drag ends.
                    viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                viewHolder.itemView.setBackgroundResource(R.drawable.line_bac);
                // updateView after the drop renumbers the pages with CommonUtil.setPageNo so the
                // numbers follow the new order.
                ViewCompat.setTranslationX(viewHolder.itemView, 0f);
                //“数据刷新”必不可少
                updateView();
            }
        };
        //用上面的回调方法新建一个 ItemTouchHelper
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(lv_fax_pic);//把拖动处理附加到 RecyclerView 上。
        // Fills the form from mFax: flag image, country code shown as "+ <code>", pages, number
        // and recipient name.
        if (mFax != null) {

            // picIds is indexed by the stored pic_id, so pic_id must stay inside the array
            // returned by CountryOrRegionActivity.
            int[] picIds = CountryOrRegionActivity.getPicIds();
            in_country1.setImageResource(picIds[mFax.getPic_id()]);
            tv_text1.setText("+ " + mFax.getCountryCode());
            newFaxPicAdapter.updateListView(newFaxPicItemList, false);
            // The text listeners are attached before the number is set, so the stored number
            // passes through the as-you-type formatting and the validity colouring when the screen
            // opens.
            setAddFaxCodeView();

            et_text2.setText(mFax.getFaxCode());
            et_text3.setText(mFax.getRecipientName());
            updateAllView();
        }
    }

    /**
     * Recomputes every control that depends on the state: edit and read-only layout, the title
     * button and the send button; it runs after text edits, list changes and activity results.
     */
    private void updateAllView() {
        setEdit();
        setSaveShow();
        setButtomBac();
    }

    /**
     * Chooses between the read-only layout for type "1" and the editable layout, then sets the
     * title, buttons and send-time row from the status.
     */
    private void setEdit() {
        if ("1".equals(mFax.getType())) {
            tv_buttom.setText(R.string.newFax8);
            ll_add_file.setVisibility(View.GONE);
            ll_add_cover.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);

            // For a sent fax the country row, both text fields and the contact button all stop
            // taking input.
            ll_ll1.setClickable(false);
            et_text2.setEnabled(false);
            et_text3.setEnabled(false);
            iv_right_Contact.setClickable(false);


            tv_right_title.setVisibility(View.GONE);
            iv_right_Contact.setVisibility(View.INVISIBLE);
            // Status "-1": the failure icon is shown and wired to the failure dialog, and the
            // bottom button is shown with the newFax21 label.
            if ("-1".equals(mFax.getStatus())) {
                iv_right.setImageResource(R.drawable.fax_failed);
                iv_right.setVisibility(View.VISIBLE);
                iv_right.setOnClickListener(this);
                rl_buttom.setVisibility(View.VISIBLE);
                tv_buttom.setText(R.string.newFax21);
                // The failure dialog opens by itself only the first time: performClick opens it,
                // then data9 is set to "1" and written with FaxManager.updateFax, so later visits
                // skip it.
                if (!"1".equals(mFax.getData9())) {
                    iv_right.performClick();
                    mFax.setData9("1");
                    FaxManager.updateFax(mContext, mFax);
                }

            } else {
                rl_buttom.setVisibility(View.GONE);
            }
            iv_resenf_sm.setVisibility(View.GONE);
            ll_send_time.setVisibility(View.GONE);

            String status = mFax.getStatus();
            if (ValueUtils.isStrNotEmpty(status)) {
                if (status.equals("-1")) {
                    tv_left_title.setText(R.string.newFax20);
                    ll_send_time.setVisibility(View.GONE);

                    ll_send_time.setVisibility(View.VISIBLE);
                    tv_text_send_time.setText(CommonUtil.timeStampToData1(mContext, mFax.getCreateTime()));
                    // With data8 at "1" the failure icon and send time are hidden again and the
                    // bottom button and title switch to the commonStr50 and commonStr51 texts.
                    if ("1".equals(mFax.getData8())) {
                        iv_right.setVisibility(View.GONE);
                        tv_buttom.setText(R.string.commonStr50);
                        ll_send_time.setVisibility(View.GONE);
                        tv_left_title.setText(R.string.commonStr51);
                        iv_resenf_sm.setVisibility(View.VISIBLE);
                    }
                } else if (status.equals("1")) {
                    tv_left_title.setText(R.string.newFax18);
                    ll_send_time.setVisibility(View.GONE);
                } else if (status.equals("2")) {
                    // Status "2" shows the update time as the send time and turns the title button
                    // into the share action (home9) handled in onClick.
                    tv_left_title.setText(R.string.newFax19);
                    tv_right_title.setVisibility(View.VISIBLE);
                    tv_right_title.setText(R.string.home9);
                    ll_send_time.setVisibility(View.VISIBLE);
                    tv_text_send_time.setText(CommonUtil.timeStampToData1(mContext, mFax.getUpdateTime()));
                }
            }
        } else {
            tv_buttom.setText(R.string.newFax8);
            ll_add_file.setVisibility(View.VISIBLE);
            ll_add_cover.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.VISIBLE);

            tv_right_title.setVisibility(View.VISIBLE);
            tv_right_title.setText(R.string.newFax2);
            iv_right_Contact.setVisibility(View.VISIBLE);
            iv_right.setVisibility(View.GONE);
            // The edit/done toggle is shown only when there is at least one page to reorder or
            // delete.
            if (newFaxPicItemList.size() != 0) {
                tv_edit.setVisibility(View.VISIBLE);//编辑-完成
            } else {
                tv_edit.setVisibility(View.GONE);
            }

            ll_ll1.setClickable(true);
            et_text2.setEnabled(true);
            et_text3.setEnabled(true);
            iv_right_Contact.setClickable(true);
            // Only one cover page is kept at index 0, so the add-cover entry is hidden once the
            // first page is a cover.
            if (newFaxPicItemList != null && newFaxPicItemList.size() > 0 && newFaxPicItemList.get(0).getCoverPage()) {
                //有封面
                ll_add_cover.setVisibility(View.GONE);
            } else {
                ll_add_cover.setVisibility(View.VISIBLE);
            }

            // Twenty pages is the cap: at 20 both add entries disappear, matching the gallery
            // limit of 20 minus the current count.
            if (newFaxPicItemList != null && newFaxPicItemList.size() >= 20) {
                ll_add_cover.setVisibility(View.GONE);
                ll_add_file.setVisibility(View.GONE);
            }
            tv_left_title.setText(R.string.newFax1);
        }
    }


    /**
     * Shows the title button as the draft save action when the fax is unsent and anything has been
     * entered (a page, a number or a name); for a sent fax it shows only for status "2", as the
     * share action.
     */
    public void setSaveShow() {
        String faxCode = et_text2.getText().toString();
        String recipientName = et_text3.getText().toString();
        if ("1".equals(mFax.getType())) {
            tv_right_title.setVisibility(View.GONE);
            String status = mFax.getStatus();
            if (ValueUtils.isStrNotEmpty(status) && status.equals("2")) {
                tv_right_title.setVisibility(View.VISIBLE);
                tv_right_title.setText(R.string.home9);
            }
        } else {
            if ((newFaxPicItemList != null && newFaxPicItemList.size() > 0) || ValueUtils.isStrNotEmpty(faxCode) || ValueUtils.isStrNotEmpty(recipientName)) {
                tv_right_title.setText(R.string.newFax2);
                tv_right_title.setVisibility(View.VISIBLE);
            } else {
                tv_right_title.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches on the request and result code pairs of the screens this activity opens; the
     * whole body is wrapped so a malformed result is only logged, and updateAllView runs at the
     * end of every handled branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Country picker (request and result 1): copies flag, country and code into mFax and
            // clears the number, since its formatting and validation depend on the country code.
            if (1 == requestCode && 1 == resultCode) {
                String json = getBundleJson(data);
                if (ValueUtils.isStrNotEmpty(json)) {
                    Fax tempFax = gson.fromJson(json, Fax.class);
                    int[] picIds = CountryOrRegionActivity.getPicIds();

                    in_country1.setImageResource(picIds[tempFax.getPic_id()]);
                    tv_text1.setText("+ " + tempFax.getCountryCode());
                    mFax.setPic_id(tempFax.getPic_id());
                    mFax.setCountry(tempFax.getCountry());
                    mFax.setCountryCode(tempFax.getCountryCode());
                    et_text2.setText("");
                }
            } else if (2 == requestCode && 2 == resultCode) {
                // Cover editor (request and result 2): copies the cover fields into mFax, then
                // setCoverPageView(0, "0") regenerates the cover page; with type 0 takeCoverPage
                // does nothing more.
                String json = getBundleJson(data);
                Fax tempFax = gson.fromJson(json, Fax.class);
                if (tempFax != null) {
                    mFax.setName(tempFax.getName());
                    mFax.setPhone(tempFax.getPhone());
                    mFax.setEmail(tempFax.getEmail());
                    mFax.setSubject(tempFax.getSubject());
                    mFax.setMessage(tempFax.getMessage());
                    setCoverPageView(0, "0");
                }
            } else if (requestCode == REQUEST_ADDRESSBOOK) {
                try {
                    // CommonUtil.getFaxFormContact returns number and name joined by "#####":
                    // "5551234567#####Front Desk" fills the number with "5551234567" and the name
                    // with "Front Desk"; an empty first part leaves the number as it was.
                    String faxCodeName = CommonUtil.getFaxFormContact(mContext, data);
                    String[] split = faxCodeName.split("#####");
                    if (split != null) {
                        if (split.length > 0 && ValueUtils.isStrNotEmpty(split[0])) {
                            et_text2.setText(split[0]);
                            mFax.setFaxCode(split[0]);
                        }
                        if (split != null && split.length > 1) {
                            et_text3.setText(split[1]);
                            mFax.setRecipientName(split[1]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (PictureConfig.REQUEST_CAMERA == requestCode && resultCode == RESULT_OK) {
                // A camera result goes straight to the crop screen with the current list size as
                // the selected index, which is where the new page will sit.
                String json = getBundleJson(data);
                goToCrop(json, newFaxPicItemList.size());

            } else if (PictureConfig.CHOOSE_REQUEST == requestCode && resultCode == RESULT_OK) {
                // This request returns from the picture selector. Picked files are processed first
                // and then cropped.
                List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
                // Each picked file becomes an item carrying only its original path;
                // getHandleImageList fills in the processed image before the crop screen opens.
                if (localMedias != null && localMedias.size() > 0) {
                    List<FaxItemBean> paList = new ArrayList<>();
                    for (int i = 0; i < localMedias.size(); i++) {
                        FaxItemBean fItem = new FaxItemBean();
                        fItem.setOriginalImg(localMedias.get(i).getRealPath());
                        paList.add(fItem);
                    }
                    getHandleImageList(paList);
                }
            } else if ((6 == requestCode && 6 == resultCode) ||
                    (7 == requestCode && 6 == resultCode) ||
                    (10 == requestCode && 10 == resultCode)) {
                // Crop results (request 6 or 7 with result 6) and preview results (request and
                // result 10) return the whole page list as JSON, and that list replaces the
                // current one.
                String json = getBundleJson(data);
                Type type = new TypeToken<List<FaxItemBean>>() {
                }.getType();
                List<FaxItemBean> paList = gson.fromJson(json, type);

                // When the returned list does not start with a cover but the current one does, the
                // current cover is put back in front: current [cover, A] with returned [A, B]
                // gives [cover, A, B].
                if (paList != null && paList.size() != 0) {
                    if (!paList.get(0).isCoverPage) {
                        if (newFaxPicItemList != null && newFaxPicItemList.size() != 0) {
                            if (newFaxPicItemList.get(0).isCoverPage) {
                                paList.add(0, newFaxPicItemList.get(0));
                            }
                        }
                    }
                }
                // A null result is stored as it is and the list refresh is skipped.
                this.newFaxPicItemList = paList;
                if (newFaxPicItemList != null) {
                    updateView();
                }
            }
            updateAllView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Central refresh after any list change: renumbers via CommonUtil.setPageNo, keeps the list it
     * returns, redraws the adapter with the edit-mode flag and updates the controls.
     */
    void updateView() {
        newFaxPicItemList = CommonUtil.setPageNo(newFaxPicItemList);
        newFaxPicAdapter.updateListView(newFaxPicItemList, isShowDel);
        updateAllView();
    }

    /**
     * Replaces only the processed image path and size of the page at index, keeping its original
     * and crop paths, then refreshes.
     */
    void changeItemPic(int index, FaxItemBean item) {
        FaxItemBean faxItemBean = newFaxPicItemList.get(index);
        faxItemBean.setHandleImg(item.getHandleImg());
        faxItemBean.setHandleWidth(item.getHandleWidth());
        faxItemBean.setHandleHeight(item.getHandleHeight());
        updateView();
    }

    /**
     * Appends a new non-cover page built from the processed image path and size of item.
     */
    void addItemPic(FaxItemBean item) {
        FaxItemBean faxItemBean = new FaxItemBean();
        faxItemBean.setHandleImg(item.getHandleImg());
        faxItemBean.setHandleWidth(item.getHandleWidth());
        faxItemBean.setHandleHeight(item.getHandleHeight());
        faxItemBean.setCoverPage(false);
        newFaxPicItemList.add(faxItemBean);
        updateView();
    }

    /**
     * Builds a cover item that uses one generated image for every path field and puts it at index
     * 0, replacing any earlier cover.
     */
    void addCoverPageItem(String filePath, int w, int h) {
        FaxItemBean faxItemBean = new FaxItemBean();
        faxItemBean.setCropImg(filePath);
        faxItemBean.setOriginalImg(filePath);
        faxItemBean.setHandleSignImg(filePath);
        faxItemBean.setHandleImg(filePath);
        faxItemBean.setCoverPage(true);
        faxItemBean.setHandleWidth(w);
        faxItemBean.setHandleHeight(h);
        // An existing cover is removed from the list and its image files are deleted through
        // FileUtils.delImg before the new one goes in, so only one cover exists.
        if (newFaxPicItemList.size() != 0) {
            if (newFaxPicItemList.get(0).getCoverPage()) {
                FileUtils.delImg(newFaxPicItemList.get(0));//删除之前的封面图片
                newFaxPicItemList.remove(0);//删除之前的封面FaxItemBean
            }
        }
        newFaxPicItemList.add(0, faxItemBean);
        updateView();
    }

    /**
     * Rebuilds the cover page from the current form and then runs the action for type: 0 after
     * editing the cover, 1 preview, 2 save, 3 send.
     */
    private void setCoverPageView(int type, String tag) {
        //mFax重置一下填写的文字
        String faxCode = et_text2.getText().toString();
        // The typed number and name are copied into mFax first because both the generated cover
        // and the later save read them from there.
        mFax.setFaxCode(faxCode);

        String recipientName = et_text3.getText().toString();
        mFax.setRecipientName(recipientName);

        // For preview, save or send with no usable cover (empty list, first page not a cover, or a
        // cover without an image) nothing is generated and the action runs at once.
        if (type != 0 && (newFaxPicItemList.size() == 0 || !newFaxPicItemList.get(0).getCoverPage() || !ValueUtils.isStrNotEmpty(newFaxPicItemList.get(0).getHandleImg()))) {
            takeCoverPage(type, tag);//0 选择封面回调 1 预览 2 保存 3 发送
        } else {
            // The cover shows the total page count including itself: [cover, A, B] gives "3"
            // because the old cover is replaced, [A, B, C] gives "4", and an empty list gives "1".
            String pageNo = "";
            if (newFaxPicItemList != null && newFaxPicItemList.size() != 0) {
                if (newFaxPicItemList.get(0).getCoverPage()) {
                    pageNo = "" + newFaxPicItemList.size();//如果首页以前就是封面，算上之前的总页数
                } else {
                    pageNo = "" + (newFaxPicItemList.size() + 1);
                }

            } else {
                pageNo = "1";
            }
            FaxItemBean item = CoverPageUtil.getCoverPagePic(mContext, mFax, pageNo);
            String coverPagePicPath = item.getHandleImg();
            // If CoverPageUtil returns no image path, the cover is not added and the requested
            // action does not run.
            if (ValueUtils.isStrNotEmpty(coverPagePicPath)) {
                if (coverPagePicPath.startsWith("content:")) {//content uri 需转换为文件路径
                    File file = FileUtils.uriTofile(this, coverPagePicPath);
                    coverPagePicPath = file.getPath();
                }
                LogUtil.d("===coverPagePicPath=====:", coverPagePicPath);
                addCoverPageItem(coverPagePicPath, item.getHandleWidth(), item.getHandleHeight());
                takeCoverPage(type, tag);//0 选择封面回调 1 预览 2 保存 3 发送
            }
        }
    }

    /**
     * Preview (type 1) opens PreviewActivity with request code 10 and passes the fax JSON, the
     * tapped index as tag and the fax type; types 2 and 3 go to saveFax with the tag; type 0 does
     * nothing.
     */
    private void takeCoverPage(int type, String tag) {
        if (type == 1) {
            mFax.setFaxPicPathList(gson.toJson(newFaxPicItemList));
            Intent previewIntent = new Intent(mContext, PreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("json", new Gson().toJson(mFax));
            bundle.putString("tag", tag);
            bundle.putString("type", mFax.getType());
            previewIntent.putExtras(bundle);
            mContext.startActivityForResult(previewIntent, 10);
        } else if (type == 2 || type == 3) {
            saveFax(tag);
        }
    }

    /**
     * Handles every view click registered in setView and setEdit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Failure dialog: a server message in failedMsg wins; otherwise failedCode "1" to "4"
            // picks a message, and any other code keeps the home14 default.
            case R.id.iv_right://发送失败
                String tip = mContext.getString(R.string.home14);
                if (ValueUtils.isStrNotEmpty(mFax.getFailedMsg())) {
                    tip = mFax.getFailedMsg();
                } else {
                    if ("1".equals(mFax.getFailedCode())) {
                        tip = mContext.getString(R.string.home14);
                    } else if ("2".equals(mFax.getFailedCode())) {
                        tip = mContext.getString(R.string.home15);
                    } else if ("3".equals(mFax.getFailedCode())) {
                        tip = mContext.getString(R.string.home16);
                    } else if ("4".equals(mFax.getFailedCode())) {
                        tip = mContext.getString(R.string.home17);
                    }
                }
                MyFaxDialog dialogFax = new MyFaxDialog(mContext, tip, "", mContext.getString(R.string.home12), mContext.getResources().getColor(R.color.blue));
                // Both dialog buttons only dismiss it.
                dialogFax.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {
                    @Override
                    public void Choosed(MyFaxDialog dialog, int type) {
                        if (type == 2) {
                            dialogFax.dismiss();
                        } else if (type == 3) {
                            dialogFax.dismiss();
                        }
                    }
                });
                dialogFax.show();
                break;
            case R.id.iv_right_Contact:
                // The contact picker opens only after READ_CONTACTS is granted; a refusal shows
                // the prompt that leads to the permission settings.
                PermissionUtils.requestPermission(mContext, new PermissionListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(intent, REQUEST_ADDRESSBOOK);
                        } else {
                            PermissionUtils.setupPermissionOther(mContext, mContext.getResources().getString(R.string.newFax14), null);
                        }
                    }
                }, Manifest.permission.READ_CONTACTS);

                break;
            // Opens the country list with request code 1, passing mFax so the current choice is
            // known.
            case R.id.ll_ll1:
                JumpUtil.jump(mContext, CountryOrRegionActivity.class, mFax, 1);
                break;
            // Opens the cover editor with request code 2; its result regenerates the cover page.
            case R.id.ll_add_cover:
                JumpUtil.jump(mContext, CoverPageActivity.class, mFax, 2);
                break;
            case R.id.ll_add_file:
                // Document source dialog: 1 camera, 2 gallery, 3 system file picker, 4 import
                // screen; the first three ask for a permission first.
                AddDocumentsDialog addDocumentsDialog = new AddDocumentsDialog(mContext);
                addDocumentsDialog.show();
                addDocumentsDialog.setOnChoosedListener(new AddDocumentsDialog.OnChoosedListener() {
                    @Override
                    public void Choosed(int type) {
                        if (type == 1) {

                            PermissionUtils.requestPermission(mContext, new PermissionListener() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    if (isSuccess) {
                                        // The current pages are put into mFax before the camera
                                        // screen opens, because its result goes straight to crop
                                        // and replaces the list.
                                        mFax.setFaxPicPathList(gson.toJson(newFaxPicItemList));
                                        JumpUtil.jump(mContext, CameraActivity.class, mFax, PictureConfig.REQUEST_CAMERA);
                                    } else {
                                        PermissionUtils.showSetupPermission(mContext, mContext.getResources().getString(R.string.permission5), mContext.getResources().getString(R.string.permission6));
                                    }
                                }
                            }, Manifest.permission.CAMERA);

                        } else if (type == 2) {
                            PermissionUtils.requestPermission(mContext, new PermissionListener() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    if (isSuccess) {
                                        // The gallery limit keeps the total at twenty: with 17
                                        // pages, at most 3 more can be picked.
                                        PhotoUtil.OpenPicSelect(mContext, false, 20 - newFaxPicItemList.size());
                                    } else {
                                        PermissionUtils.showSetupPermission(mContext, mContext.getResources().getString(R.string.permission3), mContext.getResources().getString(R.string.permission4));
                                    }
                                }
                            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        } else if (type == 3) {
                            PermissionUtils.requestPermission(mContext, new PermissionListener() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    if (isSuccess) {
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
                                        String[] extraMineTypes = new String[]{"application/pdf", "image/*", "application/txt", "text/html", "text/plain"};
                                        intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMineTypes);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                        // The system picker accepts several files of the listed
                                        // types and returns under request code 9.
                                        startActivityForResult(intent, 9);
                                    } else {
                                        PermissionUtils.showSetupPermission(mContext, mContext.getResources().getString(R.string.permission3), mContext.getResources().getString(R.string.permission4));
                                    }
                                }
                            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        } else if (type == 4) {
                            // Opens the import screen with request code 13, passing the current
                            // fax.
                            JumpUtil.jump(mContext, ImportFilesActivity.class, mFax, 13);
                        }
                    }
                });
                break;
            case R.id.tv_edit:
                // The current mode is read from the button's label, so the two labels and
                // isShowDel must change together.
                if (tv_edit.getText().equals(getString(R.string.newFax16))) {
                    tv_edit.setText(R.string.newFax17);
                    isShowDel = true;
                } else {
                    tv_edit.setText(R.string.newFax16);
                    isShowDel = false;
                }
                newFaxPicAdapter.updateListView(newFaxPicItemList, isShowDel);
                break;
            case R.id.tv_right_title:
                // For a delivered fax (type "1", status "2") the title button shares the stored
                // PDF; otherwise it saves a draft through setCoverPageView(2, "0").
                if ("1".equals(mFax.getType()) && "2".equals(mFax.getStatus())) {
                    if (ValueUtils.isStrNotEmpty(mFax.getPdf_path())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.endLoading();
                                FileUtils.sendToShare(mContext, mFax.getPdf_path());
                            }
                        });
                    }
                } else {
                    setCoverPageView(2, "0");
                }
                break;
            case R.id.rl_buttom:
                // On a failed sent fax the bottom button works in two steps: the first press sets
                // data8 to "1", shows the resend dialog, stores the record and redraws; a later
                // press, with data8 already "1", opens AboutResendActivity.
                if ("-1".equals(mFax.getStatus()) && mFax.getType().equals("1")) {//Resend需要跳转到引导页
                    if ("1".equals(mFax.getData8())) {
                        JumpUtil.jump(mContext, AboutResendActivity.class, 3);
                        return;
                    } else {
                        mFax.setData8("1");
                    }
                    if ("1".equals(mFax.getType()) && "-1".equals(mFax.getStatus()) && "1".equals(mFax.getData8())) {
                        CommonUtil.showResendDialog(mContext, new MyFaxDialog.OnChoosedListener() {
                            @Override
                            public void Choosed(MyFaxDialog dialog, int type) {
                                dialog.dismiss();
                            }
                        });
                    }
                    saveOrUpdateFax();
                    updateAllView();
                } else {
                    // Any other state sends: setCoverPageView(3, "1") refreshes the cover if there
                    // is one and calls saveFax with tag "1".
                    setCoverPageView(3, "1");
                }
                break;
        }
    }

    /**
     * Paints the send button and returns whether sending may go ahead; saveFax uses the return
     * value as its gate.
     */
    private boolean setButtomBac() {
        // The resend state gets its own background and always reports not ready.
        if ("1".equals(mFax.getType()) && "-1".equals(mFax.getStatus()) && "1".equals(mFax.getData8())) {
            rl_buttom.setBackgroundResource(R.drawable.send_fax_bac_resend);
            return false;
        }
        rl_buttom.setBackgroundResource(R.drawable.send_fax_bac);
        String faxCode = et_text2.getText().toString();

        // Ready needs a non-empty number and at least one page; a cover page alone counts as a
        // page.
        if (ValueUtils.isStrEmpty(faxCode)) {
            return false;
        }
        if (newFaxPicItemList == null || newFaxPicItemList.size() < 1) {
            return false;
        }
        rl_buttom.setBackgroundResource(R.drawable.send_fax_baced);
        return true;
    }

    /**
     * Dialog shown when saveFax finds no subscription; its type 3 button opens
     * UnlimitedFaxesActivity and type 2 only dismisses.
     */
    private void showDY() {
        MyFaxDialog dialogFax11 = new MyFaxDialog(mContext, mContext.getString(R.string.commonStr8), mContext.getString(R.string.home11), mContext.getString(R.string.commonStr9), mContext.getResources().getColor(R.color.fax_status3));
        dialogFax11.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {
            @Override
            public void Choosed(MyFaxDialog dialog, int type) {
                if (type == 2) {
                    dialogFax11.dismiss();
                } else if (type == 3) {
                    dialogFax11.dismiss();
                    JumpUtil.jump(mContext, UnlimitedFaxesActivity.class);
                }
            }
        });
        dialogFax11.show();
    }

    /**
     * Dialog shown when the send request answers with code "102"; type 3 opens
     * UnlimitedFaxesActivity and every choice dismisses it.
     */
    private void showDY11() {
        CommonUtil.showJLFS(mContext, new MyFaxDialog.OnChoosedListener() {
            @Override
            public void Choosed(MyFaxDialog dialog, int type) {
                if (type == 2) {

                } else if (type == 3) {
                    JumpUtil.jump(mContext, UnlimitedFaxesActivity.class);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 参数为 "1" 时生成pdf、上传并发送，否则保存为草稿
     */
    void saveFax(String tag) {
        // Copies the typed number, name and serialised page list into mFax before either path, so
        // the draft or the sent record holds what is on screen.
        if (mFax != null) {
            String faxCode = et_text2.getText().toString();
            mFax.setFaxCode(faxCode);
            String recipientName = et_text3.getText().toString();
            mFax.setRecipientName(recipientName);
            if (newFaxPicItemList != null) {
                mFax.setFaxPicPathList(new Gson().toJson(newFaxPicItemList));
            } else {
                mFax.setFaxPicPathList(null);
            }
            if (tag.equals("1")) {
                // Sending stops quietly unless setButtomBac reports a number and at least one
                // page.
                if (!setButtomBac()) {
                    return;
                }
                UserMsgBean userMsg = SPUserUtils.getUserMsg(mContext);
                if (userMsg != null && "1".equals(userMsg.getIsBlackUser())) {//黑名单
                    JumpUtil.jump(mContext, IllegalPromptActivity.class);
                    return;
                }
                // A missing user record, an empty subscription type or "NO" opens the subscription
                // dialog instead of sending.
                if (userMsg == null || ValueUtils.isStrEmpty(userMsg.getSubscriptionType()) || "NO".equals(userMsg.getSubscriptionType())) {
                    showDY();
                    return;
                }
                CommonUtil.startSendLoading(mContext);
                // The credential request starts at the same moment as the PDF build, so it can
                // finish while the PDF is still being made; uploadPdf fetches them itself if they
                // have not arrived.
                time1 = System.currentTimeMillis();//计时器
                getSTSInfoOne();
                // PDF creation runs on a worker thread; only the upload call is posted back to the
                // UI thread, where the upload and send callbacks also work.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (newFaxPicItemList != null && newFaxPicItemList.size() > 0) {
                            // The PDF is named after the current millisecond, e.g.
                            // "1712345678901.pdf", which keeps names distinct across sends.
                            String pdfName = System.currentTimeMillis() + ".pdf";
                            String pdfPath = FileUtils.getPdf(mContext, pdfName, newFaxPicItemList, mFax.getImageSrc());
                            time2 = System.currentTimeMillis();
                            AddFaxActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadPdf(pdfPath, pdfName, mFax.getPdf_name());
                                }
                            });
                        }
                    }
                }.start();
            } else {
                // Draft path: records the tap event, marks the fax as type "0" and stores it.
                CommonUtil.takeEvents(mContext, "tap_savedrafts");
                mFax.setType("0");
                saveOrUpdateFax();
                Intent mIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("tag", 1);//保存
                mIntent.putExtras(bundle);
                // Result code 8 with tag 1 tells the caller a draft was saved; the send path uses
                // tag 0.
                setResult(8, mIntent);

                UserMsgBean userInfoBean = SPUserUtils.getUserMsg(mContext);
                if (userInfoBean != null) {
                    if (ValueUtils.isStrNotEmpty(userInfoBean.getSubscriptionType())) {
                        if ("Award".equals(userInfoBean.getSubscriptionType()) || "NO".equals(userInfoBean.getSubscriptionType())) {
                            SubscriptionOfferBean bean = SPUserUtils.getSubOfferUserMsg(mContext);
                            // The offer screen opens once for a new user on the "Award" or "NO"
                            // plan: sendIsShow is set and saved right after, so later drafts skip
                            // it.
                            if (bean != null && "1".equals(bean.getIsNewUser()) && !bean.isSendIsShow()) {
                                JumpUtil.jump(mContext, MonthliSubscriptionOfferActivity.class);
                                bean.setSendIsShow(true);
                                SPUserUtils.saveSubOfferUserMsg(mContext, bean);
                            }
                        }
                    }

                }
                finish();
            }
        }
    }

    /**
     * 保存修改本地
     */
    void saveOrUpdateFax() {
        // An id of 0 means the record has not been stored yet, so it is added with both
        // timestamps; otherwise only the update time changes.
        if (mFax.getId() != 0) {
            mFax.setUpdateTime(System.currentTimeMillis());
            FaxManager.updateFax(mContext, mFax);
        } else {
            mFax.setCreateTime(System.currentTimeMillis());
            mFax.setUpdateTime(System.currentTimeMillis());
            FaxManager.addFax(mContext, mFax);
        }
    }

    /**
     * 上传pdf文件到阿里云：已有STS信息则直接上传，否则先获取STS信息
     */
    private void uploadPdf(String pdfPath, String pdfName, String old_pdf_name) {

        // Uses prefetched credentials when getSTSInfoOne has already filled sTSRspBeanOne;
        // otherwise getSTSInfo fetches them and then uploads.
        if (sTSRspBeanOne != null) {
            uploadPdfToAli(sTSRspBeanOne, pdfPath, pdfName);
        } else {
            // 获取sts
            getSTSInfo(pdfPath, pdfName);
        }
    }

    /**
     * 发送传真
     */
    private void sendFax(String pdfPath, String url) {
        // Request body, e.g. country code "1" and number "5551234567" give
        // {"code":"+1","documentUrls":"<url>","number":"5551234567"}; "id" is added, with a "+"
        // prefix, only when the fax already has a send id.
        Map<String, String> paramsMap = new HashMap<>();
        if (ValueUtils.isStrNotEmpty(mFax.getSend_id())) {
            paramsMap.put("id", "+" + mFax.getSend_id());
        }
        paramsMap.put("code", "+" + mFax.getCountryCode());
        paramsMap.put("documentUrls", url);
        paramsMap.put("number", mFax.getFaxCode());
        String params = gson.toJson(paramsMap);

        new OkHttpBase(HttpUrl.SEND_FAX).sendPost(params, new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> data) {
                // The sending indicator ends on any reply, before the reply is checked.
                CommonUtil.endSendLoading();
                try {
                    time4 = System.currentTimeMillis();
                    // Success needs code "0" and a non-empty data string, which is parsed as the
                    // send result.
                    if (ValueUtils.isNotEmpty(data) && "0".equals(data.getCode()) && ValueUtils.isStrNotEmpty(data.getData())) {
                        SendFaxRspBean sendFaxRspBean = gson.fromJson(data.getData(), SendFaxRspBean.class);
                        // The fax becomes a sent record: type "1", send time, server id, status,
                        // failure fields, local PDF path and document URLs, plus the raw reply in
                        // data1.
                        mFax.setType("1");
                        mFax.setSendTime(System.currentTimeMillis());
                        mFax.setSend_id(sendFaxRspBean.getId());
                        mFax.setFailedCode(sendFaxRspBean.getFailedCode());
                        mFax.setFailedMsg(sendFaxRspBean.getFailedMsg());
                        mFax.setStatus(sendFaxRspBean.getStatus());
                        mFax.setPdf_path(pdfPath);
                        mFax.setPdf_url(sendFaxRspBean.getDocumentUrls());

                        mFax.setData1(gson.toJson(sendFaxRspBean));
                        saveOrUpdateFax();
                        Intent mIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("tag", 0);//保存发送
                        mIntent.putExtras(bundle);
                        // Result code 8 with tag 0 reports a sent fax; finish only schedules
                        // closing, so the lines after it still run and open SendingActivity.
                        setResult(8, mIntent);
                        finish();

                        String sendCodeStr = "+" + mFax.getCountryCode() + " " + mFax.getFaxCode();

                        // Stage durations, e.g. time1 1000, time2 1800, time3 2500 and time4 2900
                        // give 800 ms for the PDF, 700 ms for the upload and 400 ms for the send.
                        long createPdfUseTime = time2 - time1;
                        long uploadPdfUseTime = time3 - time2;
                        long sendFaxUseTime = time4 - time3;

                        Intent sendingIntent = new Intent(mContext, SendingActivity.class);
                        sendingIntent.putExtra("sendCodeStr", sendCodeStr);
                        sendingIntent.putExtra("createPdfUseTime", createPdfUseTime);
                        sendingIntent.putExtra("uploadPdfUseTime", uploadPdfUseTime);
                        sendingIntent.putExtra("sendFaxUseTime", sendFaxUseTime);
                        sendingIntent.putExtra("id", sendFaxRspBean.getId());
                        // The page count sent on is the page number of the last item, as set by
                        // CommonUtil.setPageNo in updateView.
                        sendingIntent.putExtra("faxPage", newFaxPicItemList.get(newFaxPicItemList.size() - 1).getPageNo());
                        startActivity(sendingIntent);
                        CommonUtil.takeEvents(mContext, "tap_sendfax");

                    } else if (ValueUtils.isNotEmpty(data) && "102".equals(data.getCode())) {
                        // Code "102" opens the subscription dialog; any other failure shows the
                        // server message as a toast.
                        showDY11();
                    } else {
                        CommonUtil.showToast(mContext, data.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Call call, Exception e) {
                CommonUtil.endSendLoading();
            }
        });
    }

    /**
     * Wires both input fields: the name field only triggers a refresh, while the number field is
     * reformatted and checked as it changes.
     */
    public void setAddFaxCodeView() {
        // Returning true consumes every keyboard action, so the action key does nothing in either
        // field.
        et_text3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
        et_text3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAllView();//刷新界面
            }
        });
        // The number field starts black with the invalid-number hint hidden until a check marks
        // the entry.
        et_text2.setTextColor(getResources().getColor(R.color.black));
        tv_text4.setVisibility(View.GONE);

        et_text2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
        et_text2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {// 手机号格式化
                // The country code string becomes an int for the phone-number library: "44" gives
                // 44; an empty or non-numeric code keeps the default of 1.
                int codeType = 1;
                String codeCountry = "";
                try {
                    String codeCountryTemp = mFax.getCountryCode();
                    if (ValueUtils.isStrNotEmpty(codeCountryTemp)) {
                        codeType = new Integer(codeCountryTemp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    // getRegionCodeForCountryCode gives the library's main region for the code,
                    // and that region drives the formatter, the example number and the parsing.
                    codeCountry = phoneUtil.getRegionCodeForCountryCode(codeType);
                    AsYouTypeFormatter formatter = phoneUtil.getAsYouTypeFormatter(codeCountry);
                    PhoneNumber exampleNumber = phoneUtil.getExampleNumberForType(codeCountry, PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE);
                    long nationalNumber = exampleNumber.getNationalNumber();
                    // codeLength is the digit count of the region's example fixed-line-or-mobile
                    // number. An invalid entry is flagged only when it is longer than that. With a
                    // 10-digit example, an invalid 11-digit entry turns red, while an invalid
                    // 9-digit entry stays black.
                    codeLength = (nationalNumber + "").length();
                    // Reformatting runs only for non-empty text while isListener is true, so it is
                    // skipped during the nested call made by setText.
                    if (s != null && ValueUtils.isStrNotEmpty(s.toString()) && isListener) {
                        // The entry is parsed for the region, printed in national format with
                        // spaces removed, then fed one character at a time into the
                        // AsYouTypeFormatter, whose last output becomes formatStr.
                        PhoneNumber phoneNumber = phoneUtil.parse(s.toString(), codeCountry);
                        String phoneStr = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).trim().replace(" ", "");
                        LogUtil.d("onTextChanged5 ", codeCountry + " " + s.toString() + " " + phoneStr.trim());
                        String formatStr = "";
                        if (ValueUtils.isStrNotEmpty(phoneStr)) {
                            for (int i = 0; i < phoneStr.length(); i++) {
                                formatStr = formatter.inputDigit(phoneStr.charAt(i));
                            }
                        }
                        LogUtil.d("onTextChanged4 ", formatStr + " i=" + start + " i1=" + before + " i2=" + count);
                        // setText below fires this listener again. isListener stays false during
                        // that call, so the nested pass neither reformats nor resets codeLength.
                        isListener = false;
                        et_text2.setText(formatStr);
                        isListener = true;
                        try {
                            // The check runs on the reformatted text, and
                            // CommonUtil.StringToNumber gives the digit string compared with
                            // codeLength.
                            phoneNumber = phoneUtil.parse(formatStr, codeCountry);
                            boolean bool = phoneUtil.isValidNumber(phoneNumber);  //检查给定号码是否是给定地区的有效号码。
                            String phoneNum = CommonUtil.StringToNumber(formatStr);
                            LogUtil.d("onTextChanged3 ", bool + " " + codeCountry + " " + codeLength + " " + phoneNum.length());
                            if (bool) {
                                et_text2.setTextColor(getResources().getColor(R.color.black));
                                tv_text4.setVisibility(View.GONE);
                            } else {
                                // codeLength 0 means no example length is known, and then an
                                // invalid number is never flagged.
                                if (codeLength != 0 && codeLength < phoneNum.length()) {
                                    et_text2.setTextColor(getResources().getColor(R.color.red1));
                                    tv_text4.setVisibility(View.VISIBLE);
                                } else {
                                    et_text2.setTextColor(getResources().getColor(R.color.black));
                                    tv_text4.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e1) {
                            LogUtil.e("onTextChanged2 ", e1.getMessage());
                        }
                        // setText puts the cursor at the start, so it is moved back to the end of
                        // the formatted text.
                        et_text2.setSelection(formatStr.length());
                    } else {
                        // When the field is cleared by the user (not by the nested setText), the
                        // example length is reset and the warning removed.
                        if (isListener) {
                            codeLength = 0;
                            LogUtil.e("onTextChanged0 ", " isListener=" + isListener);
                            et_text2.setTextColor(getResources().getColor(R.color.black));
                            tv_text4.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("onTextChanged1 ", e.getMessage());
                }
            }

            // Any change to the number refreshes the send button and title button state.
            @Override
            public void afterTextChanged(Editable s) {
                updateAllView();//刷新界面
            }
        });
    }

    /**
     * 处理选中的图片，全部处理完成后进入裁剪页
     */
    public void getHandleImageList(List<FaxItemBean> faxPicItemList) {
        // A null or empty list does nothing and shows no loading indicator.
        if (faxPicItemList != null && faxPicItemList.size() != 0) {
            CommonUtil.startLoading(mContext);
            // handledMap collects finished items. The crop page opens only once every picked item
            // is in it, so an item with an empty path, or one whose processing throws, keeps it
            // from opening; a throw ends the loading indicator.
            Map<Integer, FaxItemBean> handledMap = new HashMap<>();
            // Decoding and processing the bitmaps runs on a worker thread; only the move to the
            // crop screen is posted back to the UI thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Runnable toCropRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtil.endLoading();
                                // A copy of mFax is made by a JSON round trip, so the combined
                                // list goes only to the crop screen and mFax keeps its current
                                // pages until the crop result arrives.
                                String faxJson = gson.toJson(mFax);
                                Fax tempFax = gson.fromJson(faxJson, Fax.class);
                                // The crop screen gets the existing pages followed by the new ones
                                // and opens at the first new index: with 3 pages and 2 picked, the
                                // list has 5 entries and select is 3.
                                List<FaxItemBean> allList = new ArrayList<>();
                                allList.addAll(newFaxPicItemList);
                                allList.addAll(faxPicItemList);
                                tempFax.setFaxPicPathList(gson.toJson(allList));
                                goToCrop(gson.toJson(tempFax), newFaxPicItemList.size());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    for (int i = 0; i < faxPicItemList.size(); i++) {
                        FaxItemBean faxItemBean = faxPicItemList.get(i);
                        String originalImg = faxItemBean.getOriginalImg();
                        // Text items (getTxt true) pass through without bitmap processing and
                        // count as done straight away.
                        boolean isTxt = faxItemBean.getTxt();
                        if (ValueUtils.isStrNotEmpty(originalImg)) {
                            if (!isTxt) {
                                try {
                                    // Image items are decoded, processed by PhotoUtil.getHandleImg
                                    // and saved as a JPEG named after the current millisecond in
                                    // the fax's image folder; the original path also becomes the
                                    // crop path.
                                    Bitmap bitmap = FileUtils.decodeFile(originalImg);
                                    Bitmap handleBitmap = PhotoUtil.getHandleImg(mContext, bitmap);
                                    String handlePath = CoverPageUtil.saveBitmap(mContext, handleBitmap, "picHandle" + System.currentTimeMillis() + ".jpg", mFax.getImageSrc());
                                    try {
                                        faxItemBean.setOriginalImg(originalImg);
                                        faxItemBean.setCropImg(originalImg);
                                        faxItemBean.setHandleImg(handlePath);
                                        faxItemBean.setHandleSignImg(handlePath);
                                        faxItemBean.setHandleWidth(handleBitmap.getWidth());
                                        faxItemBean.setHandleHeight(handleBitmap.getHeight());
                                        handledMap.put(i, faxItemBean);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The item that completes the map triggers the crop screen, so
                                    // it opens once, after the last item.
                                    if (handledMap.size() == faxPicItemList.size()) {
                                        AddFaxActivity.this.runOnUiThread(toCropRunnable);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AddFaxActivity.this.runOnUiThread(CommonUtil::endLoading);
                                }
                            } else {
                                handledMap.put(i, faxItemBean);
                                if (handledMap.size() == faxPicItemList.size()) {
                                    AddFaxActivity.this.runOnUiThread(toCropRunnable);
                                }
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Opens the crop screen with request code 6 and the index to show; its result lands in the
     * 6/7/10 branch of onActivityResult and replaces the page list.
     */
    private void goToCrop(String json, int select) {
        Intent cropIntent = new Intent(mContext, CropImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        cropIntent.putExtras(bundle);
        cropIntent.putExtra("select", select);
        mContext.startActivityForResult(cropIntent, 6);
    }

    /**
     * 发送前获取STS信息备用
     */
    private void getSTSInfoOne() {
        // Credential prefetch started when sending begins; a good reply is kept in sTSRspBeanOne
        // and saved with SPUserUtils, a bad code shows the server message, and a network failure
        // is ignored because uploadPdf can still fetch them.
        new OkHttpBase(HttpUrl.GET_STS_INFO).sendGet(new OkHttpCallback<String>(mContext) {

            @Override
            public void onSuccess(BaseRspBean<String> data) {

                try {
                    if (ValueUtils.isNotEmpty(data) && "0".equals(data.getCode()) && ValueUtils.isStrNotEmpty(data.getData())) {
                        sTSRspBeanOne = gson.fromJson(data.getData(), STSRspBean.class);
                        SPUserUtils.saveStsMsg(mContext, sTSRspBeanOne);
                    } else {
                        CommonUtil.showToast(mContext, data.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Call call, Exception e) {

            }
        });
    }

    /**
     * 获取STS信息后上传
     * pdfPath：本地pdf文件路径
     * filename:pdf文件名称
     */
    private void getSTSInfo(String pdfPath, String filename) {
        // Fetches credentials and uploads straight away; every failure here ends the sending
        // indicator, since no other step would end it.
        new OkHttpBase(HttpUrl.GET_STS_INFO).sendGet(new OkHttpCallback<String>(mContext) {

            @Override
            public void onSuccess(BaseRspBean<String> data) {

                try {
                    if (ValueUtils.isNotEmpty(data) && "0".equals(data.getCode()) && ValueUtils.isStrNotEmpty(data.getData())) {
                        STSRspBean stsRspBean = gson.fromJson(data.getData(), STSRspBean.class);
                        SPUserUtils.saveStsMsg(mContext, stsRspBean);
                        uploadPdfToAli(stsRspBean, pdfPath, filename);
                    } else {
                        CommonUtil.showToast(mContext, data.getMsg());
                        CommonUtil.endSendLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.endSendLoading();
                }
            }

            @Override
            public void onFailed(Call call, Exception e) {
                CommonUtil.endSendLoading();
            }
        });
    }

    /**
     * 上传pdf到阿里云
     */
    private void uploadPdfToAli(STSRspBean stsRspBean, String pdfPath, String filename) {
        // Builds an OSS client with the temporary key, secret and security token for each upload;
        // with a null bean nothing is uploaded.
        if (stsRspBean != null) {
            String endpoint = stsRspBean.getEndpoint();
            OSSCredentialProvider credentialProvider =
                    new OSSStsTokenCredentialProvider(stsRspBean.getAccessKeyId(), stsRspBean.getAccessKeySecret(), stsRspBean.getSecurityToken());
            OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);


            String objectKeyTemp = "fax/";
            String did = DIdUtil.getInstance().getDId(mContext);
            // Object key is "fax/<device id>_<current millis>.pdf", so each upload gets its own
            // object in the bucket from the credential reply.
            String objectKey = objectKeyTemp + did + "_" + System.currentTimeMillis() + ".pdf";
            PutObjectRequest put = new PutObjectRequest(stsRspBean.getBucketName(), objectKey, pdfPath);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                }
            });

            // The upload is asynchronous, and both callbacks move to the UI thread before they
            // touch mFax, timestamps or views.
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    AddFaxActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // time3 marks the end of the upload, between time2 (PDF built) and
                            // time4 (send reply).
                            time3 = System.currentTimeMillis();
                            Log.d("PutObject", "UploadSuccess");
                            Log.d("ETag", result.getETag());
                            Log.d("RequestId", result.getRequestId());

                            sTSRspBeanOne = null;//用过就清除

                            // The document address is a fixed host prefix plus the object key; it
                            // is stored on mFax and sent as documentUrls.
                            String url = "https://files.example/" + objectKey;
                            mFax.setPdf_name(filename);
                            mFax.setPdf_url(url);
                            mFax.setUpdateTime(System.currentTimeMillis());
                            sendFax(pdfPath, url);
                        }
                    });

                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

                    AddFaxActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 请求异常。
                            CommonUtil.endSendLoading();
                            // A failed upload ends the sending indicator and logs the local error
                            // or the service error details; the fax stays unsent.
                            if (clientException != null) {
                                // 本地异常，如网络异常等。
                                clientException.printStackTrace();
                            }
                            if (serviceException != null) {
                                // 服务异常。
                                LogUtil.e("ErrorCode", serviceException.getErrorCode());
                                LogUtil.e("RequestId", serviceException.getRequestId());
                                LogUtil.e("HostId", serviceException.getHostId());
                                LogUtil.e("RawMessage", serviceException.getRawMessage());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Re-entry guard for the number watcher: true for user edits, false only around the
     * programmatic setText.
     */
    boolean isListener = true;

    /**
     * Digit count of the region's example number, set on each formatting pass and reset to 0 when
     * the field is cleared.
     */
    int codeLength = 0;
    /**
     * Prefetched upload credentials, filled by getSTSInfoOne, used by uploadPdf and cleared after
     * a successful upload.
     */
    STSRspBean sTSRspBeanOne = null;
    /**
     * Click handler for the preview image and delete button of a page row; each view's tag holds
     * its adapter position.
     */
    View.OnClickListener itemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            // Tag to list index: a tag of 1 is the first page; a tag equal to size + 1 or more is
            // ignored.
            int pos = index - 1;
            if (pos >= newFaxPicItemList.size()) {
                return;
            }
            switch (view.getId()) {
                case R.id.iv_fax_pic://预览图片
                    setCoverPageView(1, pos + "");
                    break;
                // Delete: if the page is a cover with an image path, that image file is removed
                // from disk before the item is taken out of the list.
                case R.id.iv_lfft_del:
                    if (newFaxPicItemList.size() != 0) {
                        if (newFaxPicItemList.get(pos).getCoverPage() && ValueUtils.isStrNotEmpty(newFaxPicItemList.get(pos).getHandleImg())) {
                            String handleImg = newFaxPicItemList.get(pos).getHandleImg();
                            File file = new File(handleImg);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    // Removing the item and calling updateView renumbers the remaining pages and
                    // restores the add buttons once the count drops below twenty.
                    newFaxPicItemList.remove(pos);
                    updateView();
                    updateAllView();
                    break;
            }

        }
    };
}
