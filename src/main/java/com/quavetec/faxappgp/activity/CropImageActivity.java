/*
 * Shows the fax's picture pages in a swipeable pager so the user can rotate, expand and crop the
 * current page, then sends the edited pages on to AdjustImageNewActivity. setView drops a leading
 * cover page, builds a CropAdapter over newFaxPicItemList and keeps position in step with the
 * selected page. Saving asks the current page's fragment for its crop, then waits for a broadcast
 * on actionReceiver. Once listMap holds one entry per page, the pages are rebuilt in index order,
 * stored in mFax and passed on with request code 4. Results from that screen either close this one
 * with result 6 or refresh every page.
 */
package com.quavetec.faxappgp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.adapter.CropAdapter;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.ValueUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CropImageActivity extends BaseFaxActivity implements View.OnClickListener {

    private CropAdapter cropAdapter;
    private ViewPager viewPager;
    private TextView tv_bu1, tv_bu2, tv_bu3;
    /**
     * Index of the page shown in the pager. It moves back by one when a cover page is removed so
     * it still names the same picture, and the bottom buttons use it to pick the fragment to act
     * on.
     */
    private int position;
    MyPicBroadcastReceiver br;
    /**
     * Action string shared by sendBroadcastReceiver and the receiver registered in onCreate, so
     * both sides must use this same value.
     */
    public static String actionReceiver = "com.my.sentPicborad";
    /**
     * Edited pages keyed by page index. The receiver goes on only when its size equals the page
     * count, and it reads keys 0 to size-1 to rebuild the list in page order.
     */
    public Map<Integer,FaxItemBean> listMap = new HashMap<>();
    /**
     * Set when Save is tapped and cleared once the collected pages are forwarded, so a broadcast
     * that arrives with no save pending does nothing.
     */
    boolean isSave = false ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_crop_image);

        // Registered here and unregistered in onDestroy, which ties the receiver to the activity's
        // lifetime.
        registerMyReceiver();
    }

    @Override
    public void initTitle() {

        tv_left_title.setText(R.string.cropImage1);
        tv_right_title.setText(R.string.save);
        tv_right_title.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.viewPager);
        tv_bu1 = findViewById(R.id.tv_bu1);
        tv_bu2 = findViewById(R.id.tv_bu2);
        tv_bu3 = findViewById(R.id.tv_bu3);
        // Each view setup starts with no save pending and no collected pages.
        isSave = false;
        listMap.clear();
        tv_bu2.setOnClickListener(this);
        tv_bu3.setOnClickListener(this);
        tv_right_title.setOnClickListener(this);
    }

    @Override
    public void setView() {
        try {
            if (null != newFaxPicItemList) {
                if (null != getIntent()) {
                    position = getIntent().getIntExtra("select", 0);
                    if(newFaxPicItemList.size()>0){
                        // A cover page at the front is removed from the list shown here, and the
                        // selected index moves back one so it still names the same picture: select
                        // 3 becomes position 2.
                        if (newFaxPicItemList.get(0).getCoverPage()){
                            newFaxPicItemList.remove(0);
                            position--;
                        }
                    }
                }
                cropAdapter = new CropAdapter(getSupportFragmentManager(), newFaxPicItemList, position);
                viewPager.setAdapter(cropAdapter);
                // Keeps the fragments of all pages retained instead of destroyed when swiped away;
                // the refresh loop in onActivityResult visits every index.
                viewPager.setOffscreenPageLimit(newFaxPicItemList.size());
                viewPager.setCurrentItem(position);
                // The counter is one-based: position 0 of 5 pages shows 1/5.
                tv_bu1.setText(position + 1 + "/" + newFaxPicItemList.size());
            }

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The field is qualified because the parameter shadows it; the buttons read
                    // this field to choose the fragment.
                    CropImageActivity.this.position = position;
                    tv_bu1.setText(position + 1 + "/" + newFaxPicItemList.size());
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Result 4 from the adjust screen: the JSON it returns is handed to this activity's
            // caller as result 6, and this screen closes.
            if (4 == requestCode
                    && 4 == resultCode) {

                String json = getBundleJson(data);
                if (ValueUtils.isStrNotEmpty(json)) {

                    Intent toIntent = new Intent();
                    toIntent.putExtra("json", json);
                    setResult(6, toIntent);
                    finish();
                }
            }
            // Result 12 replaces the list with the returned one and refreshes every page.
            if (4 == requestCode && 12 == resultCode) {
                String json = getBundleJson(data);
                if (ValueUtils.isStrNotEmpty(json)) {
                    Type type2 = new TypeToken<List<FaxItemBean>>() {
                    }.getType();
                    newFaxPicItemList = gson.fromJson(json, type2);

                    // Fragment i is updated with item i, so pages and items are matched by index.
                    for (int i = 0; i < newFaxPicItemList.size(); i++) {
                        cropAdapter.getFragment(i).updateView(newFaxPicItemList.get(i));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bu2:
                // Rotate and expand act on the fragment of the page currently shown.
                cropAdapter.getFragment(position).updateRotate();
                break;
            case R.id.tv_bu3:
                cropAdapter.getFragment(position).updateExpand();
                break;
            case R.id.tv_right_title:
                // The loading indicator stays up until the receiver finds every page collected and
                // ends it.
                CommonUtil.startLoading(mContext);
                isSave = true;
                cropAdapter.getFragment(position).getHandleForCrop();
                break;
        }
    }

    /**
     * Sends the whole fax as JSON plus the current page index; request code 4 is what
     * onActivityResult matches when that screen returns.
     */
    private void goToCrop(String json, int position) {
        Intent intent = new Intent(mContext, AdjustImageNewActivity.class);
        Bundle b = new Bundle();
        b.putString("json", json);
        intent.putExtras(b);
        intent.putExtra("select", position);
        mContext.startActivityForResult(intent, 4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(br);
    }

    private void registerMyReceiver() {
        br = new MyPicBroadcastReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction(actionReceiver);
        registerReceiver(br, intent);
    }

    public class MyPicBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(actionReceiver)) {
                    int type = intent.getIntExtra("type",0);
                    LogUtil.e("   0__setUserVisibleHint_onReceive ","0__setUserVisibleHint_onReceive");
                    // Goes on only when one edited page is held per page and a save is pending.
                    // For example, with 3 pages, broadcasts that arrive before listMap reaches 3
                    // entries leave the loading indicator up.
                    if(listMap.size()==newFaxPicItemList.size() && isSave){
                        CommonUtil.endLoading();
                        isSave = false;
                        List<FaxItemBean> list = new ArrayList<>();
                        // Rebuilding from keys 0 to n-1 puts the pages in page order whatever
                        // order the broadcasts came in.
                        for (int i = 0; i < newFaxPicItemList.size(); i++) {
                            list.add(listMap.get(i));
                        }
                        newFaxPicItemList = list;
                        // The page list is stored inside mFax as JSON before mFax itself is
                        // serialized, so the next screen gets the pages nested in the fax.
                        mFax.setFaxPicPathList(gson.toJson(newFaxPicItemList));
                        goToCrop(gson.toJson(mFax), position);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts the shared action with a type extra, which reaches this class's receiver while it is
     * registered.
     */
    public void sendBroadcastReceiver(int type) {
        Intent intent = new Intent();
        //action与接收器相同
        intent.setAction(actionReceiver);
        intent.putExtra("type",type);
        mContext.sendBroadcast(intent);
    }

}
