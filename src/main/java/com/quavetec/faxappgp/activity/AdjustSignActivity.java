/*
 * Lets the user drag and resize a signature image over a fax page picture, then renders the two
 * into a new image. setView reads the "signPath" and "item" extras and loads the item's handleImg
 * with Glide. Once it arrives, initSignLayout places the signature box at the item's stored
 * position, or at the bottom-right corner, and attaches touch listeners that keep activeX/activeY
 * and rl_sign_layout_Width/Height up to date. On save, getSignBitmap(Bitmap, String) converts
 * those on-screen values into bitmap pixels, rebuilds the layout off-screen at that size and
 * renders it with CoverPageUtil.getBitmapByCanvas. It returns the resulting path and position as
 * result 11; if the signature was closed, the path is empty.
 */
package com.quavetec.faxappgp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.CoverPageUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.ValueUtils;

import java.math.BigDecimal;

public class AdjustSignActivity extends BaseFaxActivity implements View.OnClickListener {
    /**
     * mOriginal* values are captured on ACTION_DOWN as the drag's start point; activeX/activeY
     * hold the box position set with setX/setY and are returned with the result.
     */
    float mOriginalRawX, mOriginalRawY, mOriginalX, mOriginalY, activeX, activeY;
    private ImageView iv_adjust, iv_sign, iv_close, iv_pull;
    String signPath;
    private RelativeLayout rl_iv_crop, rl_sign_layout;
    //原始图片的宽高
    int rl_iv_crop_Width, rl_iv_crop_Height, rl_sign_layout_Width, rl_sign_layout_Height;
    /**
     * The loaded page bitmap, used as the background of the final render; it stays null until
     * Glide delivers it.
     */
    Bitmap resourceNew;
    /**
     * Set once the user closes the signature; save then returns an empty path instead of
     * rendering.
     */
    boolean isDelSign = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_adjust_sign);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.cropImage12);
        tv_right_title.setText(R.string.save);
        tv_right_title.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {
        rl_iv_crop = findViewById(R.id.rl_iv_crop);
        rl_sign_layout = findViewById(R.id.rl_sign_layout);
        iv_adjust = findViewById(R.id.iv_adjust);
        iv_sign = findViewById(R.id.iv_sign);
        iv_close = findViewById(R.id.iv_close);
        iv_pull = findViewById(R.id.iv_pull);
    }

    @Override
    public void setView() {
        try {
            iv_close.setOnClickListener(this);
            tv_right_title.setOnClickListener(this);

            FaxItemBean faxItem = null;
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                signPath = (String) bundle.get("signPath");
                String itemJson = (String) bundle.get("item");
                if(ValueUtils.isStrNotEmpty(itemJson)) {
                    faxItem = gson.fromJson(itemJson, FaxItemBean.class);
                    String handleImg = faxItem.getHandleImg();
                    if (ValueUtils.isStrNotEmpty(handleImg)) {
                        FaxItemBean finalFaxItem1 = faxItem;
                        // Loading is asynchronous, so the stored position and the signature box
                        // are applied only when the bitmap is ready; a save before that finds
                        // resourceNew null and returns a null "json" extra.
                        Glide.with(mContext).asBitmap().load(handleImg).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                resourceNew = resource;
                                iv_adjust.setImageBitmap(resource);
                                activeX = finalFaxItem1.getActiveX();
                                activeY = finalFaxItem1.getActiveY();
                                initSignLayout(signPath, true);
                            }
                        });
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
            case R.id.iv_close:
                isDelSign = true;
                rl_sign_layout.setVisibility(View.GONE);
                break;
            case R.id.tv_right_title:
                // Stays empty when the signature was closed or no signature path was given.
                String path = "";
                if (!isDelSign) {
                    if (ValueUtils.isStrNotEmpty(signPath)) {
                        path = getSignBitmap(resourceNew, signPath);
                    }
                }
                Intent mIntent = new Intent();
                mIntent.putExtra("json", path);
                mIntent.putExtra("activeX", activeX);
                mIntent.putExtra("activeY", activeY);
                setResult(11, mIntent);
                finish();
                break;
        }
    }

    private float oldRawX, oldRawY;
    int oldWidth, oldHeight;

    /**
     * A null or empty path hides the signature box and returns before any touch listener is
     * attached.
     */
    public void initSignLayout(String signPath, boolean isReSet) {
        this.signPath = signPath;
        LogUtil.d("lxy", "isReSet=" + isReSet + " signPath=" + this.signPath);
        if (this.signPath == null || ValueUtils.isStrEmpty(this.signPath)) {
            rl_sign_layout.setVisibility(View.GONE);
            return;
        }
        Bitmap xBitmap = FileUtils.decodeFile(this.signPath);
        iv_sign.setImageBitmap(xBitmap);
        iv_sign.setBackgroundColor(getResources().getColor(R.color.sign_pic_bac));
        rl_sign_layout.setVisibility(View.VISIBLE);
        if (isReSet) {
            // Posting defers the size reads until after layout; read directly, getWidth and
            // getHeight would still be 0.
            iv_sign.post(new Runnable() {
                @Override
                public void run() {
                    rl_iv_crop_Width = rl_iv_crop.getWidth();
                    rl_iv_crop_Height = rl_iv_crop.getHeight();
                    rl_sign_layout_Width = rl_sign_layout.getWidth();
                    rl_sign_layout_Height = rl_sign_layout.getHeight();
                    // A stored position of 0 on both axes counts as unset, e.g. a 1000x1400
                    // picture area with a 300x150 box puts it at (700, 1250).
                    if (activeX > 0 || activeY > 0) {//不用计算"签名"的初始位置
                    } else {
                        activeX = rl_iv_crop_Width - rl_sign_layout_Width;
                        activeY = rl_iv_crop_Height - rl_sign_layout_Height;
                    }
                    rl_sign_layout.setX(activeX);
                    rl_sign_layout.setY(activeY);
                    LogUtil.d("lxy", "rl_iv_crop_Width = " + rl_iv_crop_Width + ", rl_iv_crop_Height = " + rl_iv_crop_Height + ",rl_sign_layout_Width = " + rl_sign_layout_Width + ", rl_sign_layout_Height = " + rl_sign_layout_Height + "rl_iv_crop_Width = " + (rl_iv_crop_Width - rl_sign_layout_Width) + ", calculate_H = " + (rl_iv_crop_Height - rl_sign_layout_Height));
                }
            });

        }
        rl_sign_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        mOriginalX = rl_sign_layout.getX();
                        mOriginalY = rl_sign_layout.getY();
                        mOriginalRawX = event.getRawX();
                        mOriginalRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The new position is the start position plus the finger's move in raw
                        // screen coordinates, which do not shift as the view moves, e.g. a box at
                        // x 100 dragged from 500 to 560 moves to 160.
                        activeX = mOriginalX + event.getRawX() - mOriginalRawX;
                        rl_sign_layout.setX(activeX);
                        activeY = mOriginalY + event.getRawY() - mOriginalRawY;
                        rl_sign_layout.setY(activeY);
                        LogUtil.d("lxy", "activeX=" + activeX + " activeY=" + activeY);
                        break;
                    case MotionEvent.ACTION_UP:
                        Rect rect = new Rect();
                        rl_sign_layout.getGlobalVisibleRect(rect);
                        break;
                }
                // Returning true claims the gesture, so MOVE and UP events keep arriving.
                return true;
            }
        });

        iv_pull.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    oldRawX = event.getRawX();
                    oldRawY = event.getRawY();
                    oldWidth = iv_sign.getWidth();
                    oldHeight = iv_sign.getHeight();
                    break;
                // The new size is the size at ACTION_DOWN plus the finger's offset, e.g. a
                // 300-wide signature dragged 40 px right becomes 340 wide.
                case MotionEvent.ACTION_MOVE:
                    float newRawX = event.getRawX();
                    float newRawY = event.getRawY();
                    float withScalevalue = newRawX - oldRawX;
                    float heightScaleValue = newRawY - oldRawY;
                    //修改宽高
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_sign_layout.getLayoutParams();
                    params.width = (int) (oldWidth + withScalevalue);
                    params.height = (int) (oldHeight + heightScaleValue);
                    rl_sign_layout.setLayoutParams(params);
                    // The new size is also recorded here because getSignBitmap scales these fields
                    // and does not read the view.
                    rl_sign_layout_Width = (int) (oldWidth + withScalevalue);
                    rl_sign_layout_Height = (int) (oldHeight + heightScaleValue);
                    LogUtil.d("lxy", "rl_sign_layout_Width=" + rl_sign_layout_Width + " rl_sign_layout_Height=" + rl_sign_layout_Height);
                    break;
            }
            return true;
        });
    }

    /**
     * Hides the close and resize handles and clears the highlight before rendering the on-screen
     * picture area as it is shown.
     */
    private String getSignBitmap() {
        iv_sign.setBackgroundResource(R.color.colorTransparent);
        iv_close.setVisibility(View.INVISIBLE);
        iv_pull.setVisibility(View.INVISIBLE);
        rl_sign_layout.setVisibility(View.VISIBLE);
        String signBitmap = CoverPageUtil.getBitmapByCanvas(mContext, rl_iv_crop, "pic" + System.currentTimeMillis() + ".jpg", mFax.getImageSrc());
        return signBitmap;
    }

    /**
     * Maps view pixels to bitmap pixels, e.g. a 1000-wide view over a 2000-wide bitmap gives
     * wScale 0.5, so a 300-wide box becomes 600 and activeX 700 becomes 1400. Ratios are cut to 4
     * decimals, and a ratio of zero, as when the view size was never measured, makes the divisions
     * throw ArithmeticException.
     */
    private String getSignBitmap(Bitmap bgBitmap, String foreImgPath) {
        if (bgBitmap == null) return null;

        int bgWidth = bgBitmap.getWidth();
        int bgHeight = bgBitmap.getHeight();

        int foreWidthOld = rl_sign_layout_Width;
        int foreHeightOld = rl_sign_layout_Height;

        //计算缩放比例
        BigDecimal wScale = (new BigDecimal(rl_iv_crop_Width)).divide(new BigDecimal(bgWidth), 4, BigDecimal.ROUND_DOWN);

        LogUtil.d("lxy1", "rl_iv_crop_Width=" + rl_iv_crop_Width + "; bgWidth=" + bgWidth + "; " + wScale.toString());

        BigDecimal hScale = (new BigDecimal(rl_iv_crop_Height)).divide(new BigDecimal(bgHeight), 4, BigDecimal.ROUND_DOWN);

        LogUtil.d("lxy2", "rl_iv_crop_Height=" + rl_iv_crop_Height + "; bgHeight=" + bgHeight + "; " + hScale.toString());

        //同比例缩放 只使用任意一个即可

        int foreWidth = (new BigDecimal(foreWidthOld)).divide(wScale, 4, BigDecimal.ROUND_DOWN).intValue();

        LogUtil.d("lxy3", "foreWidthOld " + foreWidthOld + "; foregWidth=" + foreWidth);

        int foreHeight = (new BigDecimal(foreHeightOld)).divide(wScale, 4, BigDecimal.ROUND_DOWN).intValue();

        LogUtil.d("lxy4", "foreHeightOld " + foreHeightOld + "; foregHeight=" + foreHeight);

        //位移坐标按比例缩放
        int activeXX = (new BigDecimal(activeX)).divide(wScale, 4, BigDecimal.ROUND_DOWN).intValue();
        LogUtil.d("lxy5", "activeX=" + activeX + " XX " + activeXX);
        // The vertical position alone uses the height ratio.
        int activeYY = (new BigDecimal(activeY)).divide(hScale, 4, BigDecimal.ROUND_DOWN).intValue();

        activeYY -= 30;//往图片上偏移30像素
        LogUtil.d("lxy6", "activeY=" + activeY + " YY " + activeYY);

        // A fresh copy of the same layout is inflated, so the render uses bitmap-scale sizes
        // without changing the on-screen views.
        View layoutView = LayoutInflater.from(mContext).inflate(R.layout.activity_adjust_sign, null);
        RelativeLayout rl_iv_cropX = layoutView.findViewById(R.id.rl_iv_crop);
        ImageView iv_adjustX = layoutView.findViewById(R.id.iv_adjust);
        iv_adjustX.setImageBitmap(bgBitmap);
        ImageView iv_signX = layoutView.findViewById(R.id.iv_sign);
        Bitmap xBitmap = FileUtils.decodeFile(foreImgPath);
        iv_signX.setImageBitmap(xBitmap);
        iv_signX.setBackgroundResource(R.color.colorTransparent);
        ImageView iv_closeX = layoutView.findViewById(R.id.iv_close);
        iv_closeX.setVisibility(View.INVISIBLE);
        ImageView iv_pullX = layoutView.findViewById(R.id.iv_pull);
        iv_pullX.setVisibility(View.INVISIBLE);
        RelativeLayout rl_sign_layoutX = layoutView.findViewById(R.id.rl_sign_layout);
        rl_sign_layoutX.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_sign_layoutX.getLayoutParams();
        params.width = foreWidth;
        params.height = foreHeight;
        rl_sign_layoutX.setLayoutParams(params);

        rl_sign_layoutX.setX(activeXX);
        rl_sign_layoutX.setY(activeYY);
        // A measure spec of 0 is UNSPECIFIED with size 0, so the detached views are sized from
        // their contents and layout params before drawing.
        rl_iv_cropX.measure(0, 0);

        // The file name includes the current time in milliseconds; the returned string is what
        // save sends back as the "json" extra.
        String signBitmap = CoverPageUtil.getBitmapByCanvas(mContext, rl_iv_cropX, "pic" + System.currentTimeMillis() + ".jpg", mFax.getImageSrc());
        return signBitmap;

    }
}
