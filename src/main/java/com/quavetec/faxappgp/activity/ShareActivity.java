/*
 * Receives files shared into the app with a single or multiple stream action, turns each content
 * URI into a file path through the MediaStore DATA column, and adds each path to listPic. All the
 * work happens in setView, after which the screen finishes at once, whether or not any path was
 * found.
 */
package com.quavetec.faxappgp.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.quavetec.faxappgp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Share
 */

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    List<String> listPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so the list exists before any code reached from that call.
        listPic = new ArrayList<>();
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_share);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.cropImage5);
        tv_right_title.setText(R.string.save);
        tv_right_title.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {
    }

    @Override
    public void setView() {
        getShare();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void getShare() {
        // 获取Intent
        Intent intent = getIntent();
        // 获取Intent 携带的数据
        Bundle bundle = intent.getExtras();
        // 获得该Intent的Action
        String action = intent.getAction();
        // 获得单个附件
        if (Intent.ACTION_SEND.equals(action) && bundle.containsKey(Intent.EXTRA_STREAM)) {
            try {
                Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                String file_path = getRealPathFromURI(ShareActivity.this, uri);
                Log.e("path", file_path);
                listPic.add(file_path);
            } catch (Exception e) {
                Log.e(getClass().getName(), e.toString());
            }
        }
        // 获得多个附件 比如几张照片
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && bundle.containsKey(Intent.EXTRA_STREAM)) {
            // A failing URI is skipped; the remaining ones are still read.
            try {
                // If reading the list itself fails, the outer catch logs it and no path from this
                // share is added.
                ArrayList<Uri> uris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                for (int i = 0; i < uris.size(); i++) {
                    try {
                        String file_path = getRealPathFromURI(ShareActivity.this, uris.get(i));
                        Log.e("path", file_path);

                        listPic.add(file_path);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), e.toString());
                    }
                }
            } catch (Exception e) {
                Log.e(getClass().getName(), e.toString());
            }
        }
        finish();
    }

    /**
     * This reads the MediaStore DATA column for the URI. If the query gives no cursor or no row,
     * it falls back to the URI's own path. The cursor comes from managedQuery, so the activity manages its
     * lifecycle.
     */
    public String getRealPathFromURI(Activity context, Uri contentUri) {
        // managedQuery is deprecated; the warning is suppressed.
        @SuppressWarnings("deprecation")
        Cursor cursor = context.managedQuery(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

        if (cursor == null) {
            return contentUri.getPath();
        } else {
            // If the result has no DATA column this throws, and the exception reaches the caller's
            // catch, which logs it.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Example: a query that returns a cursor with zero rows makes moveToFirst false, so
            // the URI's own path is returned instead; with rows, only the first row's value is
            // used.
            return cursor.moveToFirst() ? cursor.getString(column_index) : contentUri.getPath();
        }
    }
}
