/*
 * Imports shared files into a new fax as page images. Files arrive either from another app's send
 * intent (single or multiple) or from the image picker result, and each path ends in
 * addShareOrImportPic. That method runs imgOrPdfAdd on a worker thread, keeps the loading
 * indicator until the work ends, trims the result to the free page slots, and hands the pages to
 * getHandleImageList on the UI thread. PDFs are rendered page by page, and text files are first
 * written into a PDF by ReadTxtFile. Leaving the screen compares the edited fax with mFaxOld to
 * decide between finishing at once and asking whether to save.
 */
package com.quavetec.faxappgp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.PdfItextUtil;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.MyFaxDialog;
import com.lowagie.text.DocumentException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Inherits the fax state (mFax, mFaxOld, newFaxPicItemList, the edit fields) from AddFaxActivity
 * and only adds the share intake and the exit flow.
 */
public class NewFaxShareActivity extends AddFaxActivity implements View.OnClickListener {

    /**
     * Holds the PDF most recently written by ReadTxtFile, whose path that method returns.
     */
    File pdfFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the launching intent after the parent setup, so that the inherited fax and page
        // list exist before shared pages are added.
        getShare(getIntent());
        iv_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the same change check as the title-bar back button, in place of
        // the default key handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decides how to leave the screen. If the intent has formPush "1" and the fax status is "2",
     * it opens CommentActivity and finishes. Faxes of type "1" finish at once. Any other fax has
     * its number, recipient and page list copied from the screen into mFax and compared with
     * mFaxOld. It finishes when nothing changed and otherwise shows the save dialog.
     */
    private void setResult() {
        Intent intent = getIntent();
        if (ValueUtils.isStrNotEmpty(intent.getStringExtra("formPush")) && "1".equals(intent.getStringExtra("formPush")) && mFax.getStatus().equals("2")) {
            JumpUtil.jump(mContext, CommentActivity.class, 3);
            finish();
        } else {
            if (!"1".equals(mFax.getType())) {
                String faxCode = et_text2.getText().toString();
                mFax.setFaxCode(faxCode);
                String recipientName = et_text3.getText().toString();
                mFax.setRecipientName(recipientName);
                // A null page list is stored as null, so the equals call in the comparison below
                // throws for a fax whose list was never set.
                if (newFaxPicItemList != null)
                    mFax.setFaxPicPathList(new Gson().toJson(newFaxPicItemList));
                else
                    mFax.setFaxPicPathList(null);

                // An empty or null country code on either side becomes "", so that a fax with no
                // country does not differ from one with an empty country.
                if (ValueUtils.isStrEmpty(mFax.getCountryCode())) {
                    mFax.setCountryCode("");
                }

                if (ValueUtils.isStrEmpty(mFaxOld.getCountryCode())) {
                    mFaxOld.setCountryCode("");
                }

                if (mFax.getCountryCode().equals(mFaxOld.getCountryCode())
                        && mFax.getFaxCode().equals(mFaxOld.getFaxCode())
                        && mFax.getRecipientName().equals(mFaxOld.getRecipientName())
                        && mFax.getFaxPicPathList().equals(mFaxOld.getFaxPicPathList())) {
                    finish();
                } else {
                    final MyFaxDialog dialog = new MyFaxDialog(mContext, mContext.getString(R.string.newFax22), mContext.getString(R.string.home11), mContext.getString(R.string.save), mContext.getResources().getColor(R.color.blue));
                    dialog.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {
                        @Override
                        public void Choosed(MyFaxDialog chosenDialog, int which) {
                            // Choice 2 discards the changes and returns result code 8 with tag 0.
                            // Choice 3 saves with "0", and the dialog itself does not finish the
                            // activity in that branch.
                            if (which == 2) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("tag", 0);
                                intent.putExtras(bundle);
                                setResult(8, intent);
                                finish();
                            } else if (which == 3) {
                                dialog.dismiss();
                                saveFax("0");
                            }
                        }
                    });
                    dialog.show();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every finish, including those from setResult, opens HomeActivity first unless the intent
     * extras carry isFormHome "1". An intent with no extras at all finishes without that jump.
     */
    @Override
    public void finish() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            String isForm = (String) getIntent().getExtras().get("isFormHome");
            if (!"1".equals(isForm)) {
                JumpUtil.jump(mContext, HomeActivity.class);
            }
        }
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getShare(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void setView() {
        super.setView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 9 is the image picker. Below API 19 no paths are read, so the empty list goes on
        // and only opens and closes the loading indicator.
        if (9 == requestCode) {
            if (resultCode == RESULT_OK) {
                try {
                    List<String> selectPicPath = new ArrayList<>();

                    if (Build.VERSION.SDK_INT >= 19) {
                        selectPicPath = FileUtils.handleImageOnKitKat(mContext, data);
                    }
                    LogUtil.d("selestPicPath1", gson.toJson(selectPicPath));
                    if (null != selectPicPath) {
                        addShareOrImportPic(selectPicPath);
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Handles ACTION_SEND with one stream URI and ACTION_SEND_MULTIPLE with a URI list, resolving
     * each to a file path. Any other action, or an intent without EXTRA_STREAM, adds nothing.
     * Extras being null is absorbed by the outer catch.
     */
    private void getShare(Intent shareIntent) {
        try {
            Bundle extras = shareIntent.getExtras();
            String action = shareIntent.getAction();

            if (Intent.ACTION_SEND.equals(action) && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    List<String> selectPicPath = new ArrayList<>();
                    Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                    String SharePath = FileUtils.getRealPathFromURI(this, uri);
                    LogUtil.d("SharePath", SharePath);
                    selectPicPath.add(SharePath);

                    addShareOrImportPic(selectPicPath);
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.toString());
                }
            }
            if (Intent.ACTION_SEND_MULTIPLE.equals(action) && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    List<String> selectPicPath = new ArrayList<>();
                    ArrayList<Uri> list = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    // One failing URI aborts the whole batch through the inner catch, so none of
                    // the shared files are added.
                    for (int i = 0; i < list.size(); i++) {
                        String SharePath = FileUtils.getRealPathFromURI(this, list.get(i));
                        LogUtil.d("SharePath", SharePath);
                        selectPicPath.add(SharePath);
                    }
                    addShareOrImportPic(selectPicPath);
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading indicator starts on the calling (UI) thread. Every exit of the worker thread
     * (empty result, success or exception) posts endLoading back to the UI thread.
     */
    private void addShareOrImportPic(final List<String> path) {
        CommonUtil.startLoading(mContext);
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    final List<FaxItemBean> localfaxList = imgOrPdfAdd(path);

                    if (localfaxList == null || localfaxList.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.endLoading();
                            }
                        });
                        return;
                    }
                    int size = localfaxList.size();
                    // Caps the fax at 20 pages. For example, with 18 pages present and 5 imported,
                    // size becomes 2 and only the first two imported pages are kept.
                    if (localfaxList.size() >= 20 - newFaxPicItemList.size()) {
                        size = 20 - newFaxPicItemList.size();
                    }

                    final List<FaxItemBean> listPath = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        listPath.add(localfaxList.get(i));
                    }

                    // getHandleImageList runs on the UI thread because it receives the pages after
                    // the worker finishes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.endLoading();
                            getHandleImageList(listPath);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.endLoading();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Text pages get every image field set to the rendered page and an A4 size, so they need no
     * crop or edit step. Other items carry only the original image path.
     */
    private FaxItemBean getItem(String imagePath, boolean isTxt) {
        FaxItemBean item = new FaxItemBean();
        item.setTxt(isTxt);
        item.setOriginalImg(imagePath);

        if (isTxt) {
            item.setCropImg(imagePath);
            item.setHandleSignImg(imagePath);
            item.setHandleImg(imagePath);
            item.setHandleWidth((int) PdfItextUtil.A4Width);
            item.setHandleHeight((int) PdfItextUtil.A4Height);
        }

        return item;
    }

    /**
     * Turns each path into page items in order: a PDF gives one item per rendered page, a text
     * file gives the pages of its generated PDF, and any other path gives one image item. Only
     * all-lower or all-upper extensions match, so a mixed-case ".Pdf" is treated as an image. An
     * exception stops the loop, ends the loading indicator, and returns the pages gathered so far.
     */
    private List<FaxItemBean> imgOrPdfAdd(List<String> pathList) {

        List<FaxItemBean> faxList = new ArrayList<>();

        if (pathList != null) {

            try {
                for (int i = 0; i < pathList.size(); i++) {
                    String path = pathList.get(i);
                    List<String> imypdflist;
                    // 加入的是PDF
                    if (path.endsWith(".PDF") || path.endsWith(".pdf")) {
                        imypdflist = FileUtils.pdfToBitmap(mContext, path, mFax.getImageSrc());
                        for (int j = 0; j < imypdflist.size(); j++) {
                            FaxItemBean item = getItem(imypdflist.get(j), false);
                            faxList.add(item);
                        }
                        // 加入的是txt
                    } else if (path.endsWith(".txt") || path.endsWith(".TXT")) {
                        String pdfPath = "";
                        // The generated PDF is named with the current time in milliseconds so that
                        // repeated imports do not write into the same file.
                        pdfPath = ReadTxtFile(path, mContext, "txtToPdf" + System.currentTimeMillis() + ".pdf", mFax.getImageSrc());
                        // ReadTxtFile returns "" on failure, in which case the text file adds no
                        // pages.
                        if (ValueUtils.isStrNotEmpty(pdfPath)) {
                            imypdflist = FileUtils.pdfToBitmap(mContext, pdfPath, mFax.getImageSrc());
                            for (int j = 0; j < imypdflist.size(); j++) {
                                FaxItemBean item = getItem(imypdflist.get(j), true);
                                faxList.add(item);
                            }
                        }
                    } else {
                        FaxItemBean item = getItem(path, false);
                        faxList.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.endLoading();
                    }
                });
            }
        }

        return faxList;
    }

    /**
     * Writes the text of strFilePath into a new PDF under the image folder for imageSrc and
     * returns its path, or "" when writing it fails. The pdfFile field is overwritten on every call.
     */
    public String ReadTxtFile(String strFilePath, Context context, String saveFileName, String imageSrc) {
        String path = strFilePath;
        // 打开文件
        File file = new File(path);
        // 如果path是传递过来的参数，可以做一个非目录的判断
        if (!file.isDirectory()) {
            PdfItextUtil pdfItextUtil = null;
            try {
                String pdfPath = FileUtils.getSdCardPath(context, imageSrc);
                pdfFile = new File(pdfPath, saveFileName);
                pdfFile.createNewFile();

                pdfItextUtil = new PdfItextUtil(pdfFile.getPath());
                // Despite its name, pageNO counts characters read so far, not pages.
                int pageNO = 0;
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                // 分行读取，超过25000个字符后停止
                while ((line = buffreader.readLine()) != null) {
                    try {
                        pageNO += line.length();
                        LogUtil.e("pageNO", "lenght " + pageNO);
                        if (pageNO <= 25000) {
                            pdfItextUtil.addTextToPdf(line);
                        } else {
                            LogUtil.e("pageNO1", "lenght " + pageNO);
                            break;
                        }
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                }
                instream.close();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (pdfItextUtil != null) {
                        pdfItextUtil.close();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return "";
            }
            try {
                // Closing the PdfItextUtil comes after all lines are added; pdfToBitmap reads this
                // file afterwards.
                pdfItextUtil.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pdfFile.getPath();
    }

    @Override
    public void initTitle() {
    }
}
