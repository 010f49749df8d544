/*
 * Runs a CameraX back-camera screen that captures fax page photos and hands them back to the
 * caller as JSON. startCamera sizes the preview to a 4:3 portrait box. It binds preview, capture
 * and analysis use cases to the activity lifecycle on the main executor, then installs
 * tap-to-focus. Each shutter tap is gated by isCanTake and a 20-item cap on newFaxPicItemList; it
 * saves a JPEG, decodes it with Glide, processes it on a worker thread and appends a FaxItemBean
 * to that list. The view button writes the list into mFax and returns it with RESULT_OK, while the
 * close button finishes without setting a result.
 */
package com.quavetec.faxappgp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.common.util.concurrent.ListenableFuture;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.CoverPageUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.PhotoUtil;
import com.quavetec.faxappgp.view.MyFaxDialog;
import com.quavetec.faxappgp.view.OverCameraView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Camera
 */
public class CameraActivity extends BaseFaxActivity implements View.OnClickListener {

    /**
     * Overlay laid over the preview at the same size; it is told where each tap landed so it can
     * draw the focus rectangle.
     */
    private OverCameraView mOverCameraView;

    /**
     * Built inside the camera provider callback, so it is null until the camera is bound;
     * takephoto and setEnableTorch both call into it.
     */
    private ImageCapture imageCapture;
    private ImageView img_tob_sg;
    private ImageView img_bottom_close;
    private PreviewView previewView;
    private LinearLayout ll_right_into;
    private ImageView img_right_pic;
    private TextView tv_right_pic_num;
    /**
     * Set by bindToLifecycle in the provider callback; the touch handler uses its CameraControl
     * for focus, and the flash button checks it for null before touching imageCapture.
     */
    private Camera camera;
    private Button imageButton;
    /**
     * Main-thread executor assigned in initView; the provider listener, analyzer, capture callback
     * and focus callback all run on it, so they may touch views directly.
     */
    private Executor executor;
    private static final String FILENAME_FORMAT = "yyyy-MM-DD-HH-mm-ss";
    /**
     * Flash state cycled by setEnableTorch: 0 is off, 1 is on, 2 is auto. It starts at 2 to match
     * FLASH_MODE_AUTO given to the ImageCapture builder.
     */
    private int enableTorch = 2;
    /**
     * Size of newFaxPicItemList when the screen opened, so the thumbnail counter shows only pages
     * added here.
     */
    private  int oldLength= 0;
    /**
     * Cleared when a capture starts and set again by the save callbacks, so a second shutter tap
     * is ignored while one photo is still being saved or processed.
     */
    boolean isCanTake = true;


    /*设置StatusBar背景透明*/
    @Override
    public void setDarkStatusWhite(boolean darkStatusIcon) {
        // The status bar color and the light-status flag need API 23 (M); older devices keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorTransparent));
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                // The light-status flag makes the status icons dark; true sets it and false clears
                // it, and the bitwise edit leaves the other visibility flags as they were.
                if (darkStatusIcon) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDarkStatusWhite(true);
        setContentView(R.layout.activity_camera);
        // Read before any capture can add items, so later size minus this value counts only photos
        // taken on this screen.
        oldLength = newFaxPicItemList.size();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        mOverCameraView = (OverCameraView) findViewById(R.id.mOverCameraView);
        previewView = (PreviewView) findViewById(R.id.previewView);
        imageButton = (Button) findViewById(R.id.camera_capture_button);
        img_tob_sg = (ImageView) findViewById(R.id.img_tob_sg);
        ll_right_into = (LinearLayout) findViewById(R.id.ll_right_into);
        img_bottom_close = (ImageView) findViewById(R.id.img_bottom_close);
        img_right_pic = (ImageView) findViewById(R.id.img_right_pic);
        tv_right_pic_num = (TextView) findViewById(R.id.tv_right_pic_num);


        // Must be assigned before startCamera, whose provider listener is posted to this executor.
        executor = ContextCompat.getMainExecutor(this);

        // Runs last because it needs previewView and mOverCameraView from the lookups above.
        startCamera();
    }

    //用cameraX开启相机
    private void startCamera() {
        // The height is 4/3 of the screen width to match the 4:3 capture ratio; for example, 1080
        // px wide gives a 1080 x 1440 box.
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int width = screenWidth;
        int height = screenWidth * 4 / 3;

        // Preview and overlay get identical sizes so tap coordinates on the preview land in the
        // same place on the overlay.
        previewView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mOverCameraView.setLayoutParams(new FrameLayout.LayoutParams(width, height));


        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // The listener runs once the provider future has completed, so the get() below returns
        // without blocking the main thread.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    Preview preview = new Preview.Builder()
                            .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                            .build();

                    //图像分析
                    ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                            .build();
                    // Frames go to LuminosityAnalyzer on the main executor, which must close each
                    // one to keep frames flowing.
                    imageAnalysis.setAnalyzer(executor, new LuminosityAnalyzer());

                    // Flash starts in auto, matching enableTorch's initial value of 2.
                    imageCapture = new ImageCapture.Builder().setFlashMode(ImageCapture.FLASH_MODE_AUTO).setTargetAspectRatio(AspectRatio.RATIO_4_3)
                            .build();
                    //后置摄像头
                    CameraSelector cameraSelector = new CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    //为preview设置surface
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());
                    // Binding to this activity's lifecycle lets CameraX open and close the camera
                    // as the activity starts and stops; the returned Camera is kept for focus
                    // control.
                    camera = cameraProvider.bindToLifecycle(CameraActivity.this, cameraSelector, preview, imageCapture, imageAnalysis);
                    // The touch listener is installed only after camera has been assigned, so
                    // onTouch never sees it null.
                    initCameraListener();
                } catch (ExecutionException e) {
                    LogUtil.e("TAG", "run: binding lifecycle failed");
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, executor);
    }

    @Override
    public void setView() {
        img_tob_sg.setOnClickListener(this);
        img_bottom_close.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        ll_right_into.setOnClickListener(this);
    }

    private void initCameraListener() {
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is handled. Returning false then stops the rest of the gesture
                // from reaching this listener, so each tap starts exactly one focus request.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        final float eventX = event.getX();
                        final float eventY = event.getY();
                        mOverCameraView.setTouchFocusRect(eventX, eventY);
                        //必须值
                        int width = previewView.getWidth();
                        int height = previewView.getHeight();
                        // The factory normalizes the tap by the view size; a tap at (540, 720) on
                        // a 1080 x 1440 preview targets the middle of the frame.
                        SurfaceOrientedMeteringPointFactory factory = new SurfaceOrientedMeteringPointFactory(width, height);
                        MeteringPoint point = factory.createPoint(eventX, eventY);
                        LogUtil.e("TAG", width + " " + height + "  " + eventX + " " + eventY);


                        // FLAG_AF requests autofocus only, and CameraX cancels the focus region
                        // after 5 seconds.
                        FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                                .setAutoCancelDuration(5, TimeUnit.SECONDS) // 5秒自动对焦
                                .build();

                        //验证对焦结果
                        final ListenableFuture<FocusMeteringResult> future = camera.getCameraControl().startFocusAndMetering(action);
                        // The result is only logged; a failed or cancelled action ends up in the
                        // catch block.
                        future.addListener(() -> {
                            try {
                                FocusMeteringResult result = future.get();
                                // process the result
                                if (result.isFocusSuccessful()) {
                                    LogUtil.e("TAG", "isFocusSuccessful");
                                } else {
                                    LogUtil.e("TAG", "isFocusSuccessful111");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.e("TAG", e.getMessage());
                            }
                        }, executor);
                        break;

                }
                return false;
            }
        });
    }

    /**
     * Receives each analysis frame and copies the bytes of its first plane into an array.
     */
    class LuminosityAnalyzer implements ImageAnalysis.Analyzer {

        private byte[] toByteArray(ByteBuffer buffer) {
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data); // Copy the buffer into a byte array
            return data; // Return the byte array
        }

        @Override
        public void analyze(@NonNull ImageProxy image) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            toByteArray(buffer);
            // Closing the ImageProxy releases the frame; without it CameraX stops handing new
            // frames to the analyzer.
            image.close();
        }
    }

    /**
     * Saves a photo, then loads it with Glide. A worker thread processes it and records it in
     * newFaxPicItemList, and the main thread refreshes the thumbnail counter.
     */
    private void takephoto() {
        // The millisecond timestamp keeps each file name distinct; the folder comes from FileUtils
        // using mFax.getImageSrc().
        final File photoFile = new File(FileUtils.getSdCardPath(mContext, mFax.getImageSrc()), "camera" + System.currentTimeMillis() + ".jpg");
        final ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();

        // Both callbacks run on the main executor.
        imageCapture.takePicture(outputFileOptions, executor,
                new ImageCapture.OnImageSavedCallback() {

                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                            LogUtil.d("===compressImgPicPath=====:", photoFile.getPath());
                            try {
                                if (mContext != null) {
                                    // Shows the loading indicator while the photo is decoded and
                                    // processed; both outcomes of the worker thread below end it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                         CommonUtil.startCameraLoading(mContext);
                                        }
                                    });

                                    // Glide decodes the saved file into a bitmap; onResourceReady
                                    // delivers it on the main thread and it is also shown as the
                                    // thumbnail.
                                    Glide.with(mContext).asBitmap().load(photoFile).into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    img_right_pic.setImageBitmap(resource);
                                                }
                                            });
                                            // Image processing and file writing run on a separate
                                            // thread so the UI thread stays responsive.
                                            new Thread() {
                                                public void run() {
                                                    super.run();
                                                    try {
                                                        Bitmap photoBmpRotate = PhotoUtil.getHandleImg(mContext, resource);
                                                        // The processed bitmap is written under a
                                                        // "handlePic" + millis name, keyed by the same
                                                        // mFax.getImageSrc() folder as the raw photo.
                                                        String compressImgPicPath = CoverPageUtil.saveBitmap(mContext, photoBmpRotate, "handlePic" + System.currentTimeMillis() + ".jpg", mFax.getImageSrc());

                                                        LogUtil.d("===compressImgPicPath=====:", compressImgPicPath);

                                                        FaxItemBean faxPicItemBean = new FaxItemBean();
                                                        // Original and crop paths both point to the raw
                                                        // photo, while handle and handle-sign point to the
                                                        // processed file, whose bitmap supplies the stored
                                                        // width and height.
                                                        faxPicItemBean.setOriginalImg(photoFile.getPath());
                                                        faxPicItemBean.setCropImg(photoFile.getPath());
                                                        faxPicItemBean.setHandleImg(compressImgPicPath);
                                                        faxPicItemBean.setHandleWidth(photoBmpRotate.getWidth());
                                                        faxPicItemBean.setHandleHeight(photoBmpRotate.getHeight());
                                                        faxPicItemBean.setHandleSignImg(compressImgPicPath);
                                                        newFaxPicItemList.add(faxPicItemBean);
                                                        // Reopens the shutter before the UI update is
                                                        // posted, so the next tap is accepted as soon as
                                                        // this page is recorded.
                                                        isCanTake = true;
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Refreshes the counter from the list just appended
                                                                // to, then hides the loader.
                                                                setBottomImg();
                                                                CommonUtil.endCameraLoading();
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        isCanTake = true;
                                                        runOnUiThread(CommonUtil::endCameraLoading);
                                                    }
                                                }
                                            }.start();
                                        }
                                    });


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                }

                    @Override

                    public void onError(@NonNull ImageCaptureException exception) {
                        // A failed capture only reopens the shutter; the loader was not shown
                        // because onImageSaved never ran.
                        isCanTake = true;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps are ignored while isCanTake is false. The 20-page cap counts pages already in
            // the list when the screen opened, so if 18 were there only 2 more photos can be taken
            // before the dialog appears.
            case R.id.camera_capture_button:
                try {
                    if (isCanTake) {
                        if (newFaxPicItemList != null && newFaxPicItemList.size() >= 20) {
                            showDialog();
                        } else {
                            // Cleared before takePicture so a quick double tap cannot start a
                            // second capture.
                            isCanTake = false;
                            takephoto();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isCanTake = true;
                }

                break;
            case R.id.img_bottom_close://关闭
                finish();
                break;
            case R.id.img_tob_sg://闪光灯
                if (camera != null) {
                    setEnableTorch();
                }

                break;
            case R.id.ll_right_into://查看
                // A result is set only when the list has pages: it is stored in mFax as a JSON
                // string, and mFax itself goes back as JSON under "json". With an empty list the
                // screen just finishes.
                if (newFaxPicItemList != null && newFaxPicItemList.size() != 0) {
                    mFax.setFaxPicPathList(gson.toJson(newFaxPicItemList));
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("json", gson.toJson(mFax));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);

                }
                finish();
                break;
        }
    }

    /**
     * Each call steps auto(2) to off(0), off to on(1), and on back to auto, updating the icon, so
     * the first tap after opening turns the flash off.
     */
    private void setEnableTorch() {
        if (enableTorch == 0) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
            enableTorch = 1;
            img_tob_sg.setImageResource(R.drawable.camera_sg_open);
        } else if (enableTorch == 1) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_AUTO);
            enableTorch = 2;
            img_tob_sg.setImageResource(R.drawable.camera_sg_mr);
        } else if (enableTorch == 2) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
            enableTorch = 0;
            img_tob_sg.setImageResource(R.drawable.camera_sg_close);
        }

    }

    /**
     * The counter shows pages added on this screen; if 18 were present at open and the list now
     * holds 20, it reads "2".
     */
    private void setBottomImg() {
        if (newFaxPicItemList != null && newFaxPicItemList.size() != 0) {
            img_right_pic.setVisibility(View.VISIBLE);
            tv_right_pic_num.setVisibility(View.VISIBLE);
            tv_right_pic_num.setText(newFaxPicItemList.size()-oldLength + "");
        } else {
            img_right_pic.setVisibility(View.INVISIBLE);
            tv_right_pic_num.setVisibility(View.INVISIBLE);

        }

    }
    /**
     * Shows the page-limit dialog from string resources; choice flags 2 and 3 both dismiss it and
     * any other flag leaves it open.
     */
    private void showDialog() {
        MyFaxDialog dialog = new MyFaxDialog(mContext, mContext.getString(R.string.commonStr38), "", mContext.getString(R.string.home12));
        dialog.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {
            @Override
            public void Choosed(MyFaxDialog dialog1, int flag) {

                if (flag == 2) {
                    dialog.dismiss();

                } else if (flag == 3) {
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }
}
