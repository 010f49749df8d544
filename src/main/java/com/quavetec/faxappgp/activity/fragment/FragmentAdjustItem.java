/*
 * Holds one page of the image-adjust pager. It reads a FaxItemBean as JSON and its index from the
 * arguments, shows the bean's handled image, and lets the host AdjustImageNewActivity preview and
 * apply brightness and contrast. initUpdateChangeAdjust loads a compressed copy once, and
 * updateChangeAdjust filters that copy again for each new light and contrast pair. updateOnBACBack
 * restores the full image. updateOnBACSave filters the full image on a worker thread, saves it,
 * and writes the updated bean into the host list at this page's index.
 */
package com.quavetec.faxappgp.activity.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.activity.AdjustImageNewActivity;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.gpuimage.extension.GPUImageWrapper;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.CoverPageUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.LubanUtils;
import com.quavetec.faxappgp.util.ValueUtils;

import java.io.File;

import top.zibin.luban.OnCompressListener;

public class FragmentAdjustItem extends Fragment implements View.OnClickListener {

    private PhotoView iv_adjust;
    /**
     * Position of this page in the host's newFaxPicItemList; updateOnBACSave writes the bean back
     * at this index.
     */
    int no;
    private View view;


    /**
     * bitmap1 is the full handled image delivered by Glide. bitmap2 is the compressed preview
     * copy, which stays null until initUpdateChangeAdjust succeeds.
     */
    public Bitmap bitmap1;
    public Bitmap bitmap2;

    private String imgSrc;
    /**
     * The current brightness and contrast. initView seeds them from the static GPUImageWrapper
     * values, updateChangeAdjust replaces them, and updateOnBACSave applies them.
     */
    float MlightFloat;
    float McontrastFloat;

    private FaxItemBean faxItemBean;
    String picHandleStr;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in a field, so only the first call inflates the layout and
        // starts the image load; later calls return the same view.
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.adjust_item, null);

            initView(view);
            // Passes the bean that initView has just parsed from the arguments.
            setView(faxItemBean);
        }

        return view;
    }

    public void initView(View view) {
        Bundle argument = getArguments();
        if (argument != null) {//获取传递过来的数据
            String faxItemBeanStr=argument.getString("faxItemBean");
            Gson gson=new Gson();
            faxItemBean=gson.fromJson(faxItemBeanStr, FaxItemBean.class);
            no=argument.getInt("no");
            LogUtil.d("------viewPageLoadUrl----1", faxItemBean.getHandleImg());
        }

        // The host must be an AdjustImageNewActivity; its image source is passed along when saving
        // and compressing.
        imgSrc=((AdjustImageNewActivity)getActivity()).mFax.getImageSrc();
        iv_adjust=view.findViewById(R.id.iv_adjust);

        MlightFloat=GPUImageWrapper.lightFloat;
        McontrastFloat=GPUImageWrapper.contrastFloat;
    }

    public void setView(FaxItemBean faxItemBean) {
        this.faxItemBean=faxItemBean;
        try
        {
            picHandleStr=faxItemBean.getHandleImg();
            LogUtil.d("------viewPageLoadUrl----", faxItemBean.getHandleImg());
            if(ValueUtils.isStrNotEmpty(picHandleStr))
            {
                // A content: URI is resolved to a file path, so Glide here and the later
                // compression in initUpdateChangeAdjust both receive a plain path.
                if(faxItemBean.getHandleImg().startsWith("content:"))
                {
                    picHandleStr= FileUtils.uriTofile(getActivity(),picHandleStr).getPath();
                }
                // Glide delivers the bitmap asynchronously on the main thread, and bitmap1 stays
                // null until it arrives.
                Glide.with(getActivity()).asBitmap().load(picHandleStr).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@Nullable Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        bitmap1=resource;
                        iv_adjust.setImageBitmap(bitmap1);
                    }
                });
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("------fragment1----", "onResume");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.d("------fragment1----", "onAttach");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            LogUtil.d("------fragment1----", "不在最前端界面显示");
        } else {
            LogUtil.d("------fragment1----", "重新显示到最前端中");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:

        }
    }

    /**
     * Shows the loading indicator, then filters bitmap1 on a worker thread with the current light
     * and contrast and saves the result as handlePic<millis>.jpg. The saved path goes into both
     * handle fields, and the new size is recorded, before entry no in the host list is replaced.
     * The indicator is closed back on the UI thread.
     */
    public void updateOnBACSave() {
        CommonUtil.startLoading(getActivity());
        new Thread() {
            @Override
            public void run() {
                super.run();

                Bitmap bitmap = GPUImageWrapper.processLightAndContrastThreshold(getActivity(),GPUImageWrapper.blurSize, bitmap1, MlightFloat, McontrastFloat);

               String picHandleStr = CoverPageUtil.saveBitmap(getActivity(), bitmap, "handlePic" + System.currentTimeMillis() + ".jpg",imgSrc);
                faxItemBean.setHandleSignImg(picHandleStr);
                faxItemBean.setHandleImg(picHandleStr);

                faxItemBean.setHandleWidth(bitmap.getWidth());
                faxItemBean.setHandleHeight(bitmap.getHeight());
                ((AdjustImageNewActivity) getActivity()).newFaxPicItemList.set(no, faxItemBean);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.endLoading();
                    }
                });
                LogUtil.e("   0__setUserVisibleHint ", no+" 图片已改变"+new Gson().toJson(faxItemBean));

            }
        }.start();

    }

    public void updateOnBACBack()
    {
        // Shows the unfiltered full image again, discarding any preview.
        iv_adjust.setImageBitmap(bitmap1);
    }

    public void initUpdateChangeAdjust()
    {
        // Only the first successful compression sets bitmap2, after which calls do nothing. After
        // an error bitmap2 stays null, so the next call tries again.
        if(bitmap2==null) {
            CommonUtil.startLoading(getActivity());
            LubanUtils.compressImg(getActivity(), picHandleStr, imgSrc, new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    CommonUtil.endLoading();
                    bitmap2=FileUtils.decodeFile(file.getPath());
                    iv_adjust.setImageBitmap(bitmap2);
                }

                @Override
                public void onError(Throwable e) {
                    CommonUtil.endLoading();
                }
            });
        }
    }


    public void updateChangeAdjust(float light,float contrast)
    {
        // Values passed before the preview exists are not stored. The filter runs on the calling
        // thread against the compressed copy, and its result is only displayed, not saved.
        if(bitmap2!=null)
        {
            MlightFloat=light;
            McontrastFloat=contrast;
            Bitmap bitmapNew = GPUImageWrapper.processLightAndContrastThreshold(getActivity(),GPUImageWrapper.blurSize, bitmap2, MlightFloat, McontrastFloat);
            iv_adjust.setImageBitmap(bitmapNew);
        }
    }

    /**
     * Reports the brightness that updateOnBACSave would apply.
     */
    public float getLightFloat()
    {
        return MlightFloat;
    }

    public float getContrastFloat()
    {
        return McontrastFloat;
    }

}
