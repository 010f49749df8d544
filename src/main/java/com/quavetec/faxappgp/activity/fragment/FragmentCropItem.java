/*
 * Holds one page of the crop pager hosted by CropImageActivity. It parses a FaxItemBean and its
 * index from the arguments, registers the bean in the host's listMap, and shows the bean's cropped
 * image in a MyCropImageView. When the page stops being visible, getHandleForCrop crops on a
 * worker thread. If the size and rotation are unchanged it only notifies the host; otherwise it
 * rotates and saves the crop and a processed copy, updates the bean, puts it back in listMap and
 * notifies the host. updateRotate and updateExpand are called from outside to turn the view or
 * reset the crop area.
 */
package com.quavetec.faxappgp.activity.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.activity.CropImageActivity;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.CoverPageUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.PhotoUtil;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.cropImage.MyCropImageView;

public class FragmentCropItem extends Fragment {

    private MyCropImageView iv_crop;
    int no;
    /**
     * The view rotation at the last load or save. It is compared with the view's current rotation
     * to decide whether the page must be rewritten.
     */
    float rotation;
    private View view;
    /**
     * The view size captured right after the image is set; updateRotate restores it when the
     * rotation is 180 or 360.
     */
    int crop_height;
    int crop_width;//用于回复初始状态
    private String imgSrc;

    /**
     * The last loaded or saved bitmap; a fresh crop is compared with its size to detect a change.
     */
    public Bitmap bitmapOld;
    private FaxItemBean faxItemBean;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Leaving a page commits its crop, and the null check skips pages whose view was never
        // created.
        if (!isVisibleToUser && iv_crop != null)
        {
            LogUtil.e("   0__setUserVisibleHint ", no+" setImageToCrop "+isVisibleToUser);
            getHandleForCrop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is cached, so only the first call reads the image source, inflates the layout
        // and loads the image.
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.crop_item, null);
            imgSrc=((CropImageActivity)getActivity()).mFax.getImageSrc();
            initView(view);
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
        iv_crop=view.findViewById(R.id.iv_crop);

    }

    public void setView(FaxItemBean faxItemBean)
    {
       // The bean is registered in the host map before the image loads, so the map holds every
       // page that was created, even one whose image fails to load.
       try
       {
           ((CropImageActivity)getActivity()).listMap.put(no,faxItemBean);
           String cropImgPath=faxItemBean.getCropImg();
           LogUtil.d("------viewPageLoadUrl----", faxItemBean.getCropImg());
           if(ValueUtils.isStrNotEmpty(cropImgPath))
           {
               if(faxItemBean.getHandleImg().startsWith("content:"))
               {
                   cropImgPath= FileUtils.uriTofile(getActivity(),cropImgPath).getPath();
               }
               Glide.with(getActivity()).asBitmap().load(cropImgPath).into(new SimpleTarget<Bitmap>() {
                   @Override
                   public void onResourceReady(@Nullable Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                       bitmapOld=resource;
                       // rotation is recorded before the image is set and setFullImgCrop selects
                       // the whole image, so a page the user leaves untouched counts as unchanged
                       // when it is checked.
                       rotation=iv_crop.getRotation();
                       iv_crop.setImageBitmap(bitmapOld);
                       iv_crop.setFullImgCrop();
                       crop_height=iv_crop.getHeight();
                       crop_width=iv_crop.getWidth();//用于回复初始状态
                   }
               });
           }
       }catch (Exception e)
       {
           e.printStackTrace();
       }
    }

    /**
     * Replaces the bean without reloading the image and overwrites the host map entry at this
     * index.
     */
    public void updateView(FaxItemBean faxItemBean)
    {
        this.faxItemBean= faxItemBean;
        ((CropImageActivity)getActivity()).listMap.put(no,faxItemBean);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("   iv_crop ", no+" onResume "+ (iv_crop==null));
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.e("   iv_crop ", no+" onPause "+ (iv_crop==null));
    }

    /**
     * Turns the view 90 degrees each call, so successive rotations go 90, 180, 270, 360 and then
     * back to 90 instead of 450. At 90 or 270 the height is set to the screen width; at 180 or 360
     * the size captured after loading is restored.
     */
    public void updateRotate()
    {
        try
        {
            LogUtil.e("   iv_crop ", no+" params "+ iv_crop.getWidth()+" "+iv_crop.getHeight()+" "+iv_crop.getRotation());
            if(iv_crop.getRotation()==360)
            {
                iv_crop.setRotation(90);
            }else
            {
                iv_crop.setRotation(iv_crop.getRotation()+90);
            }

            RelativeLayout.LayoutParams params30 = (RelativeLayout.LayoutParams) iv_crop.getLayoutParams();
            LogUtil.e("   iv_crop ", no+" params "+ params30.width+" "+params30.height+" "+iv_crop.getRotation());
            int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            if(iv_crop.getRotation()==90||iv_crop.getRotation()==270)
            {
                params30.height = screenWidth;
            }else
            {
                params30.width = crop_width;
                params30.height = crop_height;
            }

           iv_crop.setLayoutParams(params30);
        }catch (Exception e)
        {
           e.printStackTrace();
        }
    }

    public void updateExpand()
    {
        try
        {
            LogUtil.e("   iv_crop ", no+" updateExpand "+ (iv_crop==null)+" "+iv_crop);
            iv_crop.setFullImgCrop();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Rotates the whole bitmap by alpha degrees and returns null for a null input. When
     * createBitmap returns a bitmap not equal to origin, origin is recycled, so callers must not
     * use it afterwards.
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }


    /**
     * Each call starts a new thread that crops the current selection and decides whether this page
     * needs new files.
     */
    public void getHandleForCrop()
    {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try
                {
                    LogUtil.e("   iv_crop ", no+" iv_crop "+ (iv_crop==null));
                    Bitmap bitmap=iv_crop.crop();
                    if(bitmap!=null&&bitmapOld!=null)
                    LogUtil.e("   0__setUserVisibleHint ", no+" 图片开始处理 "+rotation+" "+iv_crop.getRotation()+" "+bitmap.getWidth()+" "+bitmapOld.getWidth()+" "+bitmap.getHeight()+" "+bitmapOld.getHeight());
                    // The page counts as unchanged when the crop has the same width and height as
                    // bitmapOld and the rotation has not moved. For example, a 1200x1600 image
                    // cropped in full at its load rotation only sends code 1 to the host.
                    if(bitmap!=null&&bitmapOld!=null&&bitmap.getWidth()==bitmapOld.getWidth()&&bitmap.getHeight()==bitmapOld.getHeight()&&rotation==iv_crop.getRotation())
                    {
                        LogUtil.e("   0__setUserVisibleHint ", no+" 图片未改变");
                        ((CropImageActivity)getActivity()).sendBroadcastReceiver(1);
                    }else
                    {
                        ((CropImageActivity)getActivity()).listMap.remove(no);
                        // The view's total rotation is applied to the cropped bitmap and becomes
                        // the new baseline rotation.
                        if(rotation!=iv_crop.getRotation())
                        {
                            bitmap= rotateBitmap(bitmap,iv_crop.getRotation());
                            rotation=iv_crop.getRotation();
                        }
                        LogUtil.e("   0__setUserVisibleHint ", ((CropImageActivity)getActivity()).listMap.size()+" listMap");
                        //图片缓存到本地
                        String cropPath = CoverPageUtil.saveBitmap(getActivity(), bitmap, "cropPic" + System.currentTimeMillis() + ".jpg",imgSrc);
                        Bitmap bitmapHandle=  PhotoUtil.getHandleImg(getActivity(), bitmap);
                        String picHandleStr = CoverPageUtil.saveBitmap(getActivity(), bitmapHandle, "pic" + System.currentTimeMillis() + ".jpg",imgSrc);
                        // The new crop becomes the baseline for the next size comparison.
                        bitmapOld=bitmap;
                        faxItemBean.setCropImg(cropPath);
                        faxItemBean.setHandleImg(picHandleStr);

                        faxItemBean.setHandleWidth(bitmapHandle.getWidth());
                        faxItemBean.setHandleHeight(bitmapHandle.getHeight());

                        faxItemBean.setHandleSignImg(picHandleStr);
                        ((CropImageActivity) getActivity()).listMap.put(no, faxItemBean);
                        ((CropImageActivity) getActivity()).sendBroadcastReceiver(1);

                        LogUtil.e("   0__setUserVisibleHint ", no + " 图片已改变" + "setCropImg" + cropPath);
                        LogUtil.e("   0__setUserVisibleHint ", no + " 图片已改变" + new Gson().toJson(faxItemBean));
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();


    }

}
