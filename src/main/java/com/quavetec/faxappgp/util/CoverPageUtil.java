/*
 * Renders a fax cover page offscreen and saves it as an image file. getCoverPagePic inflates the
 * cover layout, fills its text views from a Fax record, and wraps it in a white LinearLayout of
 * fixed page size. It then measures that layout and hands it to getBitmapByCanvas, which draws it
 * onto a bitmap and passes the bitmap to saveBitmap. The saved path and the measured width and
 * height come back in a FaxItemBean.
 */
package com.quavetec.faxappgp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.lowagie.text.PageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CoverPageUtil {
    /**
     * Page size in pixels is the A4 size from the PDF library's points, doubled, so 595 by 842
     * becomes 1190 by 1684.
     */
    static int picWidth = (int) (PageSize.A4.getWidth() * 2);
    static int picHeight = (int) (PageSize.A4.getHeight() * 2);

    /**
     * Returns a FaxItemBean whose image path is empty when rendering or saving fails, while width
     * and height still hold the measured size.
     */
    public static FaxItemBean getCoverPagePic(Context context, Fax bean, String type) {
        SPUserUtils.getUserMsg(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(picWidth, picHeight));
        View handleRootView = LayoutInflater.from(context).inflate(R.layout.activity_cover_page_pic, null);
        TextView tv_1 = (TextView) handleRootView.findViewById(R.id.tv_1);
        TextView tv_2 = (TextView) handleRootView.findViewById(R.id.tv_2);
        Long updateTime = bean.getUpdateTime();
        // A missing or non-positive update time is replaced by the current time, so the date line
        // is always filled.
        if (updateTime <= 0) {
            updateTime = System.currentTimeMillis();
        }
        // The second line is the type value, a label string and the formatted date; the label
        // differs only when type is exactly "1".
        if ("1".equals(type)) {
            tv_2.setText(type + " " + context.getString(R.string.newFax13) + ", " + CommonUtil.timeStampToData(context, updateTime));
        } else {
            tv_2.setText(type + " " + context.getString(R.string.cverPage9) + ", " + CommonUtil.timeStampToData(context, updateTime));
        }
        TextView tv_3 = (TextView) handleRootView.findViewById(R.id.tv_3);
        tv_3.setText(bean.getRecipientName());
        TextView tv_4 = (TextView) handleRootView.findViewById(R.id.tv_4);
        tv_4.setText(bean.getFaxCode());
        TextView tv_5 = (TextView) handleRootView.findViewById(R.id.tv_5);
        tv_5.setText(bean.getName());
        TextView tv_6 = (TextView) handleRootView.findViewById(R.id.tv_6);
        tv_6.setText(bean.getPhone());
        TextView tv_7 = (TextView) handleRootView.findViewById(R.id.tv_7);
        tv_7.setText(bean.getEmail());
        TextView tv_8 = (TextView) handleRootView.findViewById(R.id.tv_8);
        tv_8.setText(bean.getSubject());
        TextView tv_9 = handleRootView.findViewById(R.id.tv_9);
        tv_9.setText(bean.getMessage());
        // The inflated view gets the full page size as fixed layout params, so measuring the
        // wrapper below sizes it to the page.
        handleRootView.setLayoutParams(new LinearLayout.LayoutParams(picWidth, picHeight));
        linearLayout.addView(handleRootView);
        setView(handleRootView, bean);
        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the measured size comes from the child's
        // fixed page-sized params rather than from any screen.
        linearLayout.measure(0, 0);
        int h = linearLayout.getMeasuredHeight();
        int w = linearLayout.getMeasuredWidth();
        LogUtil.d("measure", " " + h + " " + w);
        // The fax's image source is used as the folder name, and the timestamp in the file name
        // keeps repeated renders from overwriting each other.
        String path = getBitmapByCanvas(context, linearLayout, "coverPage" + System.currentTimeMillis() + ".jpg", bean.getImageSrc());
        FaxItemBean faxItemBean = new FaxItemBean();
        faxItemBean.setHandleImg(path);
        faxItemBean.setHandleWidth(w);
        faxItemBean.setHandleHeight(h);
        return faxItemBean;
    }

    private static void setView(View v, Fax editBean) {
    }

    /**
     * 使用canvas.drawView截取
     *
     * @param v view
     * @return 图片路径
     */
    public static String getBitmapByCanvas(Context ctx, View v, String name, String folderName) {
        // The view must already be measured: a zero measured width or height makes createBitmap
        // throw, which is caught here and yields an empty path.
        try {
            Bitmap mBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            // Layout uses the view's layout params, not its measured size, so the params must be
            // exact pixel values; match_parent or wrap_content would be negative here.
            v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
            v.draw(canvas);
            String path = saveBitmap(ctx, mBitmap, name, folderName);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string signals any failure during drawing or saving.
        return "";
    }

    public static String saveBitmap(Context ctx, Bitmap bm, String name, String folderName) {
        try {
            // The file is opened as File(tmpPath, name), but the returned path is tmpPath followed
            // directly by name.
            String tmpPath = FileUtils.getSdCardPath(ctx, folderName);
            File f = new File(tmpPath, name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                return tmpPath + name;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when opening, writing or resolving the folder fails; callers get an empty path.
        return "";

    }
}
