/*
 * Shows one fax page in a crop view and an adjust view, and writes a changed crop back to the
 * page's bean when the page is hidden. The bean arrives as JSON in the arguments along with the
 * page index. setView loads the crop image into bitmap1 and the crop view, and the handle image
 * into bitmap2 and the adjust view, both asynchronously through Glide. The host activity calls the
 * public update methods to switch views, preview light and contrast into bitmap3, commit that
 * preview or reload the stored handle image. setUserVisibleHint(false) runs getHandleForCrop,
 * which saves new files when the crop size differs from bitmap1 or bitmap1 is missing.
 */
package com.quavetec.faxappgp.activity.fragment;

import static com.quavetec.faxappgp.gpuimage.extension.GPUImageWrapper.eBlurSize.BLURSIZE_1;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.activity.CropAndAdjustImageActivity;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.gpuimage.extension.GPUImageWrapper;
import com.quavetec.faxappgp.util.CoverPageUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.PhotoUtil;
import com.quavetec.faxappgp.util.ValueUtils;

import me.pqpo.smartcropperlib.view.CropImageView;

public class FragmentPreviewPageItem extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and kept, so a later onCreateView returns the same tree without reading the
     * arguments or loading the images again.
     */
    View view;
    /**
     * lightFloat/contrastFloat are the live values from the last updateChangeAdjust. The *1 pair
     * changes only in updateOnBACSave, and the getters return that pair.
     */
    float contrastFloat;
    float lightFloat;
    float contrastFloat1;
    float lightFloat1;
    private CropImageView iv_crop;
    /**
     * The picture last loaded into the crop view, and the size reference the crop is checked
     * against to decide whether it changed.
     */
    public Bitmap bitmap1;//裁剪之前bitmap
    /**
     * The base image that updateChangeAdjust processes; it starts as the stored handle image and
     * is replaced by updateShowAdjust, updateOnBACSave and updateOnBACBack.
     */
    public Bitmap bitmap2;//裁剪之后bitmap
    /**
     * Slider preview built from bitmap2; updateOnBACSave copies it into bitmap2 and then clears
     * it, and updateOnBACBack clears it without copying.
     */
    public Bitmap bitmap3;
    private ImageView iv_sign;
    private ImageView iv_close;
    private ImageView iv_pull;
    /**
     * Read from the host intent's "tag" extra, 0 when that extra is absent.
     */
    int tagIntent = 0;
    private RelativeLayout rl_sign_layout;
    private RelativeLayout rl_iv_crop;
    private ImageView iv_adjust;
    /**
     * Taken from the host activity's fax and passed to CoverPageUtil.saveBitmap with each file
     * that getHandleForCrop saves.
     */
    private String imgSrc;
    private FaxItemBean faxItemBean;
    /**
     * Page index from the arguments; it appears in the log messages.
     */
    int no;
    boolean isOne;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e("   0__setUserVisibleHint ", no + " " + isVisibleToUser + " " + bitmap2);

        // save the crop result when the page is left
        if (!isVisibleToUser && iv_crop != null) {
            // The iv_crop check skips hint calls that come before onCreateView has bound the
            // views, since a pager can call setUserVisibleHint on a fragment whose view does not
            // exist yet.
            LogUtil.e("   0__setUserVisibleHint ", no + " setImageToCrop " + isVisibleToUser);
            getHandleForCrop();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // view is null only on the first call, so the crop frame, the bitmaps and the slider
        // values survive the pager asking for the view again.
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.crop_and_adjust_item, null);
            // The cast requires the host to be CropAndAdjustImageActivity; any other host throws
            // ClassCastException here.
            imgSrc = ((CropAndAdjustImageActivity) getActivity()).mFax.getImageSrc();
            initView(view);
            setView(view);
        }
        return view;
    }

    public void initView(View view) {
        // Without arguments faxItemBean stays null; setView then throws on it, and its catch only
        // prints the stack trace, so neither image loads.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String faxJson = bundle.getString("faxItemBean");
            faxItemBean = new Gson().fromJson(faxJson, FaxItemBean.class);
            no = bundle.getInt("no");
            isOne = bundle.getBoolean("isOne");
            LogUtil.d("------viewPageLoadUrl----1", faxItemBean.getHandleImg());
        }

        if (getActivity().getIntent() != null) {
            tagIntent = getActivity().getIntent().getIntExtra("tag", 0);
        }
        rl_iv_crop = (RelativeLayout) view.findViewById(R.id.rl_iv_crop);
        rl_sign_layout = (RelativeLayout) view.findViewById(R.id.rl_sign_layout);
        iv_sign = (ImageView) view.findViewById(R.id.iv_sign);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_pull = (ImageView) view.findViewById(R.id.iv_pull);
        iv_crop = (CropImageView) view.findViewById(R.id.iv_crop);
        iv_adjust = view.findViewById(R.id.iv_adjust);
        // Each page starts in crop mode, with the adjust view hidden.
        iv_adjust.setVisibility(View.GONE);
        iv_crop.setVisibility(View.VISIBLE);
        iv_crop.setShowGuideLine(false);
        // Both the live pair and the saved pair start at light 0 and contrast 1, so the getters
        // return these values until the first updateOnBACSave.
        lightFloat = 0;
        contrastFloat = 1;
        lightFloat1 = 0;
        contrastFloat1 = 1;
    }

    public void setView(View view) {
        try {
            // Loading depends on the crop path: if it is empty, neither image loads, even when a
            // handle image path exists.
            String path = faxItemBean.getCropImg();
            LogUtil.d("------viewPageLoadUrl----", faxItemBean.getHandleImg());
            if (ValueUtils.isStrNotEmpty(path)) {
                String viewPageLoadUrl = null;
                // Whether the path is converted from a content URI depends on the prefix of the
                // handle image path, not of the crop path.
                if (faxItemBean.getHandleImg().startsWith("content:")) {
                    viewPageLoadUrl = FileUtils.uriTofile(getActivity(), path).getPath();
                } else {
                    viewPageLoadUrl = path;
                }
                // Glide delivers the bitmap later through this callback, so bitmap1 stays null
                // until the load completes.
                Glide.with(getActivity()).asBitmap().load(viewPageLoadUrl).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        bitmap1 = resource;
                        iv_crop.setImageBitmap(bitmap1);
                        // Sets the crop frame to the whole picture; the size checks in
                        // getHandleForCrop and updateShowAdjust then compare the crop against
                        // bitmap1.
                        iv_crop.setFullImgCrop();
                    }
                });
                String path1 = faxItemBean.getHandleImg();
                LogUtil.d("------viewPageLoadUrl----", faxItemBean.getHandleImg());
                if (ValueUtils.isStrNotEmpty(path1)) {
                    String viewPageLoadUrl1 = null;
                    if (faxItemBean.getHandleImg().startsWith("content:")) {
                        viewPageLoadUrl1 = FileUtils.uriTofile(getActivity(), path1).getPath();
                    } else {
                        viewPageLoadUrl1 = path1;
                    }
                    Glide.with(getActivity()).asBitmap().load(viewPageLoadUrl1).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Only the adjust view is filled here; it stays hidden until one of
                            // the update methods shows it.
                            bitmap2 = resource;
                            iv_adjust.setImageBitmap(bitmap2);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a null bean or a failed URI conversion, is only printed,
            // and both bitmaps keep their earlier values.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("------fragment1----", "onResume");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogUtil.d("------fragment1----", "onAttach");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            // 不在最前端界面显示
            LogUtil.d("------fragment1----", "不在最前端界面显示");
        } else {
            // 重新显示到最前端中
            LogUtil.d("------fragment1----", "重新显示到最前端中");
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void updateRotate(){
        try {
            // Adds 90 degrees to the view's current rotation on each call; this turns the view,
            // and bitmap1 itself is left untouched.
            iv_crop.setRotation(iv_crop.getRotation() + 90);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateExpand() {
        try {
            // Resets the crop frame to cover the whole picture.
            iv_crop.setFullImgCrop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateShowAdjust() {
        Bitmap bitmap0 = iv_crop.crop();
        // A crop the same size as bitmap1 counts as unchanged and keeps the current bitmap2. A
        // null crop, a null bitmap1 or any other size rebuilds bitmap2 with
        // PhotoUtil.getHandleImg. Example: bitmap1 1000x1400 and crop 1000x1400 keep bitmap2,
        // while a 900x1400 crop rebuilds it.
        if (bitmap0 == null || bitmap1 == null || bitmap0.getWidth() != bitmap1.getWidth() || bitmap0.getHeight() != bitmap1.getHeight()) {
            bitmap2 = PhotoUtil.getHandleImg(getActivity(), bitmap0);
            iv_adjust.setImageBitmap(bitmap2);
        }
        iv_adjust.setVisibility(View.VISIBLE);
        iv_crop.setVisibility(View.GONE);
    }

    /**
     * Commits the preview: bitmap3, if the sliders made one, replaces bitmap2, and the live values
     * become the saved ones the getters return.
     */
    public void updateOnBACSave(){
        lightFloat1 = lightFloat;
        contrastFloat1 = contrastFloat;
        if (bitmap3 != null) {
            bitmap2 = bitmap3;
        }
        // Clearing the preview means a later save with no new slider change keeps bitmap2 as it
        // is.
        bitmap3 = null;
        iv_adjust.setVisibility(View.VISIBLE);
        iv_crop.setVisibility(View.GONE);
    }

    public void updateOnAdjustBack(){
        // Returns to crop mode without touching the bitmaps or the slider values.
        iv_adjust.setVisibility(View.GONE);
        iv_crop.setVisibility(View.VISIBLE);
    }

    public void updateOnBACBack() {
        // Drops the preview and reloads the stored handle image into bitmap2. lightFloat and
        // contrastFloat keep the values from the last slider change, and getHandleForCrop uses
        // them.
        bitmap3 = null;
        String path1 = faxItemBean.getHandleImg();
        LogUtil.d("------viewPageLoadUrl----", faxItemBean.getHandleImg());
        if (ValueUtils.isStrNotEmpty(path1)) {
            String viewPageLoadUrl1 = null;
            // The content URI rule is the same as in setView.
            if (faxItemBean.getHandleImg().startsWith("content:")) {
                viewPageLoadUrl1 = FileUtils.uriTofile(getActivity(), path1).getPath();
            } else {
                viewPageLoadUrl1 = path1;
            }
            // The views switch only in the callback, so adjust mode appears after the load
            // finishes; with an empty handle path nothing changes and bitmap2 keeps its value.
            Glide.with(getActivity()).asBitmap().load(viewPageLoadUrl1).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    bitmap2 = resource;
                    iv_adjust.setImageBitmap(bitmap2);
                    iv_adjust.setVisibility(View.VISIBLE);
                    iv_crop.setVisibility(View.GONE);
                }
            });
        }
    }

    public void updateChangeAdjust(float lightFloat, float contrastFloat) {
        // These become the live pair, which getHandleForCrop and updateOnBACSave read.
        this.lightFloat = lightFloat;
        this.contrastFloat =  contrastFloat;
        // Each call processes bitmap2, not the previous preview, so repeated slider moves do not
        // stack their effects.
        bitmap3 = GPUImageWrapper.processLightAndContrastThreshold(getActivity(), BLURSIZE_1, bitmap2, lightFloat, contrastFloat);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_crop.setVisibility(View.GONE);
        iv_adjust.setImageBitmap(bitmap3);
    }

    /**
     * Return the pair saved by updateOnBACSave, not the live slider values.
     */
    public float getLightFloat() {
        return lightFloat1;
    }
    public float getContrastFloat() {
        return contrastFloat1;
    }
    /**
     * Called when the page is hidden. If the crop size differs from bitmap1, the raw crop and a
     * copy processed with the live light/contrast are both saved, and the bean's paths and handle
     * size are updated. Timestamped names keep each save's file separate. A page whose picture has
     * not loaded yet gives no crop and keeps its files.
     */
    public void getHandleForCrop() {
        Bitmap bitmap0 = iv_crop.crop();
        if (bitmap0 == null) {
            return;
        }
        if (bitmap1 != null) {
            LogUtil.e("   0__setUserVisibleHint ", no + " 图片开始处理" + bitmap0.getWidth() + " " + bitmap1.getWidth() + " " + bitmap0.getHeight() + " " + bitmap1.getHeight());
        }
        // Example: bitmap1 1000x1400 with a 1000x1400 crop takes the else branch and saves
        // nothing; a 900x1400 crop saves a raw file and a processed file.
        if (bitmap1 == null || bitmap0.getWidth() != bitmap1.getWidth() || bitmap0.getHeight() != bitmap1.getHeight()) {
            // The raw crop is saved before processing, so the crop path records the image without
            // the light and contrast change.
            String bitmap_crop = CoverPageUtil.saveBitmap(getActivity(), bitmap0, "cropPic" + System.currentTimeMillis() + ".jpg", imgSrc);

            // 对裁剪后的图片进行合理化处理
            Bitmap bitmap = GPUImageWrapper.processLightAndContrastThreshold(getActivity(), BLURSIZE_1, bitmap0, lightFloat, contrastFloat);

            // 合理化处理后的图像进行保存
            String bitmap_handle = CoverPageUtil.saveBitmap(getActivity(), bitmap, "handlePic" + System.currentTimeMillis() + ".jpg", imgSrc);

            faxItemBean.setCropImg(bitmap_crop);
            faxItemBean.setHandleImg(bitmap_handle);
            // The handle size stored on the bean comes from the processed bitmap, not from the raw
            // crop.
            faxItemBean.setHandleWidth(bitmap.getWidth());
            faxItemBean.setHandleHeight(bitmap.getHeight());
            LogUtil.e("   0__setUserVisibleHint ", no + " 图片已改变" + new Gson().toJson(faxItemBean));
        } else {
            // On an unchanged crop bitmap1 takes the new crop; the sizes are equal, so later
            // comparisons give the same result.
            bitmap1 = bitmap0;
            LogUtil.e("   0__setUserVisibleHint ", no + " 图片未改变");
        }
    }
}
