/*
 * Shows one received fax and drives its PDF download through the three button states held in
 * isDownloadIng. setView picks the starting state from the stored PDF path and the saved page
 * list. A tap on the download button in state 0 calls setButtomStatus2, which creates the target
 * file and starts a ProgressDownloader with this activity as its listener. The callbacks
 * onPreExecute, update and onFail refresh the progress text on the UI thread. When update reports
 * done, onDownLoadSuccess renders the PDF to page images, saves them with the fax through
 * FaxManager and switches to state 1, where sharing and the page preview become available.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.http.downLoad.ProgressDownloader;
import com.quavetec.faxappgp.http.downLoad.ProgressResponseBody;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.MyFaxDialog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ReceivedFaxActivity extends BaseFaxActivity implements View.OnClickListener
        , ProgressResponseBody.ProgressListener {

    private ImageView iv_img_left;
    private TextView tv_from;
    private TextView tv_data;

    private TextView tv_download_left_state1;//点击加载
    private TextView tv_download_state1;//下载进度 / 页数
    private TextView tv_download_state2;
    private TextView tv_download;//底部按钮
    private LinearLayout ll_item_status;
    private RelativeLayout rl_left_bac;
    private LottieAnimationView lottie_likeanim;
    /**
     * Created anew for each download in setButtomStatus2 and null until the first one starts, so
     * onDestroy, onClick and onFail check it before pausing.
     */
    private ProgressDownloader downloader;
    /**
     * Taken from the fax record in setView, then replaced by the new file's path when a download
     * starts; update hands this field to onDownLoadSuccess once the transfer is done.
     */
    private String pdfPath;//生成的PDF路径
    /**
     * Button state: 0 means not downloaded, 1 means finished and 2 means downloading. Only
     * setButtomStatus0/1/2 assign it, and onClick and onFail branch on it.
     */
    int isDownloadIng = 0;//0加载1已完成 2加载中 点击取消


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_received_fax);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.ReceivedFax1);
        tv_right_title.setText(R.string.home9);
        tv_right_title.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {
        iv_img_left = (ImageView) findViewById(R.id.iv_img_left);
        tv_from = (TextView) findViewById(R.id.tv_from);
        tv_data = (TextView) findViewById(R.id.tv_data);
        tv_download_left_state1 = (TextView) findViewById(R.id.tv_download_left_state1);
        tv_download_state1 = (TextView) findViewById(R.id.tv_download_state1);
        tv_download_state2 = (TextView) findViewById(R.id.tv_download_state2);
        tv_download = (TextView) findViewById(R.id.tv_download);
        ll_item_status = (LinearLayout) findViewById(R.id.ll_item_status);
        rl_left_bac = (RelativeLayout) findViewById(R.id.rl_left_bac);
        lottie_likeanim = (LottieAnimationView) findViewById(R.id.lottie_likeanim);

    }

    @Override
    public void setView() {
        ll_item_status.setOnClickListener(this);
        tv_download.setOnClickListener(this);
        tv_from.setText(CommonUtil.fromFaxCode(mFax.getFaxCode()));
        tv_right_title.setOnClickListener(this);
        tv_data.setText(CommonUtil.timeStampToData1(mContext, mFax.getCreateTime()));
        pdfPath = mFax.getPdf_path();
        // The finished state needs all of these: a non-empty stored path, the file still on disk,
        // a saved page list, and a signed image on its first page. If any is missing, the screen
        // starts as not downloaded and a leftover PDF is deleted, so the next download writes a
        // fresh file.
        if (ValueUtils.isStrNotEmpty(pdfPath)
                && new File(pdfPath).exists()//pdf已下载
                && newFaxPicItemList != null//图片更新过
                && newFaxPicItemList.size() > 0 && ValueUtils.isStrNotEmpty(newFaxPicItemList.get(0).getHandleSignImg())) {
            setButtomStatus1();
        } else {
            setButtomStatus0();
            if (ValueUtils.isStrNotEmpty(pdfPath)) {//删除旧的pdf
                File file = new File(pdfPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running transfer when the screen closes; the button state is not reset because
        // the screen is going away.
        if (downloader != null)
            downloader.pause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_title://分享
                // Sharing is offered only for faxes of type "2" that have a PDF URL, and it sends
                // the local file at pdfPath.
                if ("2".equals(mFax.getType()) && ValueUtils.isStrNotEmpty(mFax.getPdf_url())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.sendToShare(mContext, pdfPath);
                        }
                    });
                }
                break;
            case R.id.tv_download://下载按钮
                if (isDownloadIng == 0) {
                    // Without a PDF URL the tap does nothing and the state stays 0.
                    if (ValueUtils.isStrNotEmpty(mFax.getPdf_url())) {
                        setButtomStatus2();
                    }
                } else if (isDownloadIng == 1) {
                    if ("2".equals(mFax.getType()) && ValueUtils.isStrNotEmpty(mFax.getPdf_url())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FileUtils.sendToShare(mContext, pdfPath);
                            }
                        });
                    }
                } else if (isDownloadIng == 2) {
                    // The state goes back to 0 before pausing. onFail acts only while the state is
                    // 2, so a failure reported by the pause does not reset the screen a second
                    // time.
                    setButtomStatus0();
                    //取消下载
                    if (downloader != null)
                        downloader.pause();
                }
                break;
            case R.id.ll_item_status:
                // The page row opens WebViewActivity with the stored PDF path under the "url" key,
                // and only after the download has finished.
                if (isDownloadIng == 1) {
                    String sumUrl = mFax.getPdf_path();
                    if (ValueUtils.isStrNotEmpty(sumUrl)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", sumUrl);
                        JumpUtil.jump(mContext, WebViewActivity.class, bundle);
                    }
                }
                break;
        }
    }

    /**
     * Total size reported when the transfer starts; 0 means it is not yet known.
     */
    private long contentLength;

    @Override
    public void onPreExecute(final long contentLength) {
        // Only the first report is kept, so a later call cannot change the base that update
        // divides by.
        if (this.contentLength == 0) {
            this.contentLength = contentLength;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("tv_download_state1", contentLength + "");
                    String downLoadStr = " (" + fileSizeConvert(contentLength) + " / 0%)";
                    tv_download_state1.setText(getString(R.string.ReceivedFax5) + downLoadStr);
                }
            });
        }
    }

    private long totalBytes;

    @Override
    public void update(final long totalBytes, final boolean done) {
        this.totalBytes = totalBytes;
        LogUtil.d("tv_download_state1", done + " " + totalBytes);
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        // Percent with no decimals: 512000 of 1024000 bytes gives 50, and the label becomes "
        // (500.00KB / 50%)".
        String result = numberFormat.format((float) totalBytes / (float) contentLength * 100);
        final String downLoadStr = " (" + fileSizeConvert(totalBytes) + " / " + result + "%)";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    tv_download_state1.setText(getString(R.string.ReceivedFax5) + downLoadStr);
                    // The done branch runs in the same UI-thread task after the last progress
                    // label is set, so the success dialog and the page rendering follow the final
                    // percentage.
                    if (done) {//完成
                        showDownLoadSuccess();
                        onDownLoadSuccess(pdfPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ignored unless a download is in progress. In that case the screen returns to
                    // state 0 and shows the known size with 0%, and the next button tap starts a
                    // new download.
                    if (isDownloadIng == 2) {
                        setButtomStatus0();
                        if (downloader != null)
                            downloader.pause();
                        String downLoadStr = " (" + fileSizeConvert(contentLength) + " / 0%)";
                        tv_download_state1.setText(getString(R.string.ReceivedFax5) + downLoadStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scales by powers of 1024: 1536 bytes gives 1.5 and prints "1.50KB", and 2097152 prints
     * "2.00MB". Zero is handled on its own because the "#.00" pattern would print it as ".00".
     */
    private String fileSizeConvert(long length) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (length == 0) {
            fileSizeString = "0B";
        } else if (length < 1024) {
            fileSizeString = df.format((double) length) + "B";
        } else if (length < 1048576) {
            fileSizeString = df.format((double) length / 1024) + "KB";
        } else if (length < 1073741824) {
            fileSizeString = df.format((double) length / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) length / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    private void showDownLoadSuccess() {
        // The loading animation stops first, and both dialog choices, 2 and 3, only dismiss the
        // dialog.
        lottie_likeanim.cancelAnimation();
        final MyFaxDialog dialog = new MyFaxDialog(mContext, mContext.getString(R.string.ReceivedFax8),
                "", mContext.getString(R.string.home12), mContext.getResources().getColor(R.color.blue));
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
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    //正在下载
    private void setButtomStatus2() {
        isDownloadIng = 2;
        //分享
        tv_right_title.setVisibility(View.GONE);
        //底部按钮
        tv_download.setBackgroundResource(R.drawable.send_free_faxs_bottom3);
        tv_download_state2.setVisibility(View.VISIBLE);
        tv_download.setText(R.string.ReceivedFax7);
        //加载动画
        lottie_likeanim.playAnimation();
        lottie_likeanim.setVisibility(View.VISIBLE);
        rl_left_bac.setBackgroundColor(mContext.getResources().getColor(R.color.black1));
        tv_download_left_state1.setVisibility(View.INVISIBLE);
        //开始下载
        try {
            // The folder comes from FileUtils.getSdCardPath for the fax's image source and is
            // created if absent. The PDF inside it is named after the same image source plus
            // ".pdf".
            String filePath = FileUtils.getSdCardPath(mContext, mFax.getImageSrc());
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            String fileNameStr = mFax.getImageSrc() + ".pdf";
            File fileName = new File(file, fileNameStr);
            fileName.createNewFile();
            // pdfPath must point at the new file before the download starts, because update passes
            // this field to onDownLoadSuccess when the transfer is done.
            pdfPath = fileName.getPath();
            // This activity is the progress listener, so onPreExecute, update and onFail receive
            // this download's events.
            downloader = new ProgressDownloader(mFax.getPdf_url(), fileName, this);
            downloader.download(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //下载完成
    private void setButtomStatus1() {
        //分享
        tv_right_title.setVisibility(View.VISIBLE);
        // The state and the share button change at once. The preview, page count and button text
        // change only when the stored PDF exists and the first page has a signed image; otherwise
        // those views keep their previous look.
        isDownloadIng = 1;
        // This local variable reads the path saved on the fax, not the pdfPath field.
        String pdfPath = mFax.getPdf_path();
        if (ValueUtils.isStrNotEmpty(pdfPath)
                && new File(pdfPath).exists()//pdf已下载
                && newFaxPicItemList != null//图片更新过
                && newFaxPicItemList.size() > 0) {
            String sumUrl = newFaxPicItemList.get(0).getHandleSignImg();
            if (ValueUtils.isStrNotEmpty(sumUrl)) {
                //图片
                Glide.with(mContext)
                        .load(sumUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(iv_img_left);
                iv_img_left.setVisibility(View.VISIBLE);
                //动画
                lottie_likeanim.setVisibility(View.GONE);
                //点击加载
                tv_download_left_state1.setVisibility(View.GONE);
                //背景色
                rl_left_bac.setBackgroundResource(R.drawable.base_image_bac);
                //页数
                tv_download_state1.setText(newFaxPicItemList.size() + " " + getResources().getString(R.string.cverPage9));
                //底部，没有
                tv_download_state2.setVisibility(View.GONE);
                //完成按钮
                tv_download.setText(R.string.ReceivedFax10);
                tv_download.setBackgroundResource(R.drawable.send_free_faxs_bottom1);
            }
        }
    }

    //未下载
    private void setButtomStatus0() {
        //分享
        tv_right_title.setVisibility(View.GONE);
        // Resets every view that setButtomStatus2 changes and stops the animation; the preview
        // image and the page count text set by setButtomStatus1 are left as they are.
        isDownloadIng = 0;
        tv_download.setBackgroundResource(R.drawable.send_free_faxs_bottom1);
        tv_download_state2.setVisibility(View.GONE);
        tv_download.setText(R.string.ReceivedFax9);
        lottie_likeanim.cancelAnimation();
        lottie_likeanim.setVisibility(View.GONE);
        rl_left_bac.setBackgroundResource(R.drawable.download_left_bac);
        tv_download_left_state1.setVisibility(View.VISIBLE);
    }

    /**
     * 下载完成
     */
    private void onDownLoadSuccess(final String pdfPath) {
        //回写本地数据库 pdf地址
        mFax.setPdf_path(pdfPath);
        //PDF转图片
        final List<String> bitmaps = FileUtils.pdfToBitmap(mContext, pdfPath, mFax.getImageSrc());
        //更新图集合
        if (newFaxPicItemList == null) {
            // An existing list is emptied in place, so the old pages are replaced rather than
            // added to.
            newFaxPicItemList = new ArrayList<>();
        } else {
            newFaxPicItemList.clear();
        }
        // Each rendered page path fills the original, crop, handle and signed image fields alike.
        for (int i = 0; i < bitmaps.size(); i++) {
            FaxItemBean faxItemBean = new FaxItemBean();
            faxItemBean.setOriginalImg(bitmaps.get(i));
            faxItemBean.setCropImg(bitmaps.get(i));
            faxItemBean.setHandleImg(bitmaps.get(i));
            faxItemBean.setHandleSignImg(bitmaps.get(i));
            newFaxPicItemList.add(faxItemBean);
        }
        //保存到本地
        mFax.setFaxPicPathList(gson.toJson(newFaxPicItemList));
        // The page list has just been stored on the fax as JSON; with a new update time,
        // FaxManager.updateFax saves the record.
        mFax.setUpdateTime(System.currentTimeMillis());
        FaxManager.updateFax(mContext, mFax);
        // Runs last because setButtomStatus1 reads the saved path and the rebuilt list to draw the
        // finished state.
        setButtomStatus1();
    }
}
