/*
 * Hosts a SignView built in code and reacts to two buttons: the bottom one clears the pad and the
 * title one saves. Saving writes the strokes to a PNG through CoverPageUtil. With an item, it then
 * forwards all of this screen's extras plus the new path to AdjustSignActivity as request 11;
 * without one, it returns the path at once. When request 11 comes back, the page is rebuilt from
 * this screen's own "item" extra, not from the result.
 */
package com.quavetec.faxappgp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.CoverPageUtil;
import com.quavetec.faxappgp.util.ValueUtils;

/**
 * The signature pad. Saving stores the signature as a picture. Opened for a page ("item"), it then
 * lets AdjustSignActivity place the signature on the page and answers 3 with the signed page;
 * opened with the path of an earlier signature ("json"), it answers 3 with the new path.
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {
    private SignView signView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_sign);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.sign_title);
        tv_right_title.setText(R.string.save);
        tv_right_title.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {
        // The pad is created here rather than in the layout, and is placed into the fl_sign frame.
        signView = new SignView(this);
        ((FrameLayout) findViewById(R.id.fl_sign)).addView(signView);
    }

    @Override
    public void setView() {
        tv_right_title.setOnClickListener(this);
        findViewById(R.id.tv_bottom).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_bottom) {
            // Returning early here means the clear button never saves.
            signView.clear();
            return;
        }
        // An untouched pad saves nothing, and the screen stays open.
        if (signView.isEmpty()) {
            return;
        }
        // The current time in the file name gives each save its own file, so an earlier signature
        // is not overwritten.
        String signPath = CoverPageUtil.saveBitmap(mContext, signView.getSignature(), "sign" + System.currentTimeMillis() + ".png", "sign");
        Bundle extras = getIntent().getExtras();
        String item = extras == null ? null : extras.getString("item");
        if (ValueUtils.isStrNotEmpty(item)) {
            Intent intent = new Intent(mContext, AdjustSignActivity.class);
            // Passing every extra on keeps "item" available to AdjustSignActivity alongside
            // signPath.
            intent.putExtras(extras);
            intent.putExtra("signPath", signPath);
            startActivityForResult(intent, 11);
        } else {
            setResult(3, new Intent().putExtra("json", signPath));
            finish();
        }
    }

    /**
     * AdjustSignActivity answers 11 with the signed picture and where the signature sits.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == 11 && data != null) {
            FaxItemBean item = gson.fromJson(getIntent().getStringExtra("item"), FaxItemBean.class);
            String signedPath = data.getStringExtra("json");
            // When the adjust screen returns no path, the processed page image stands in as the
            // signed one.
            item.setHandleSignImg(ValueUtils.isStrNotEmpty(signedPath) ? signedPath : item.getHandleImg());
            // A missing position reads as 0.
            item.setActiveX(data.getFloatExtra("activeX", 0));
            item.setActiveY(data.getFloatExtra("activeY", 0));
            setResult(3, new Intent().putExtra("json", gson.toJson(item)));
            finish();
        }
    }

    /**
     * Draws the finger's strokes in black on a transparent picture.
     */
    static class SignView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private boolean empty = true;

        SignView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8);
            // The white background belongs only to the view. getSignature draws the path alone
            // onto a new bitmap, so the saved picture stays transparent.
            setBackgroundColor(Color.WHITE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each ACTION_DOWN starts a new sub-path, so separate strokes are not joined by a
            // line. Every other action, including ACTION_UP, extends the path and marks the pad as
            // used.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
                empty = false;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        boolean isEmpty() {
            return empty;
        }

        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        Bitmap getSignature() {
            // Bitmap.createBitmap throws for a zero size, so a pad that was never laid out still
            // yields a 1 by 1 picture.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawPath(path, paint);
            return bitmap;
        }
    }
}
