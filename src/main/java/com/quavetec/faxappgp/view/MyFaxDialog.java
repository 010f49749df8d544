/*
 * Shows a bottom-styled dialog with up to three text buttons and reports which one was tapped. The
 * constructors only store labels and an optional colour. The layout is inflated and filled in
 * onCreate, so the stored values are applied when the dialog is first shown. Each button click
 * goes through onClick to the listener set with setOnChoosedListener, with index 1, 2 or 3.
 */
package com.quavetec.faxappgp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.util.ValueUtils;

public class MyFaxDialog extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private String text1,buttom2,buttom3;
    /**
     * Text colour for the third button; 0, the default from the shorter constructors, means the
     * layout's colour is kept.
     */
    private int color;

    public MyFaxDialog(Activity activity) {
        super(activity, R.style.MyDialogStyleBottom);
        mContext = activity;
    }
    public MyFaxDialog(Activity activity,String text1,String buttom2,String buttom3) {
        super(activity, R.style.MyDialogStyleBottom);
        mContext = activity;
        this.text1 = text1;
        this.buttom2 = buttom2;
        this.buttom3 = buttom3;
    }
    public MyFaxDialog(Activity activity, String text1, String buttom2, String buttom3, int color) {
        super(activity, R.style.MyDialogStyleBottom);
        mContext = activity;
        this.text1 = text1;
        this.buttom2 = buttom2;
        this.buttom3 = buttom3;
        this.color = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_content1,null);
        // The content view is inflated without a parent, so it is added here with full-size layout
        // params instead of those in the layout file.
        addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //设置弹出框可取消
        setCanceledOnTouchOutside(true);
        initView(view);
        setView();
    }

    @Override
    public void onClick(View v) {
        // The dialog is not dismissed here; the listener receives this dialog and the button
        // index, and a click with no listener set does nothing.
        switch (v.getId()){
            case R.id.tv_bu1:
                if(listener != null){
                    listener.Choosed(MyFaxDialog.this,1);
                }
                break;
            case R.id.tv_bu2:
                if(listener != null){
                    listener.Choosed(MyFaxDialog.this,2);
                }
                break;
            case R.id.tv_bu3:
                if(listener != null){
                    listener.Choosed(MyFaxDialog.this,3);
                }
                break;
        }
    }
    private void initView(View view) {
        tv_1 = view.findViewById(R.id.tv_bu1);
        tv_2 = view.findViewById(R.id.tv_bu2);
        tv_3 = view.findViewById(R.id.tv_bu3);
    }
    private void setView() {
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        // If ValueUtils rejects text1, the first button keeps the layout's own text; it stays
        // visible either way.
        if (ValueUtils. isStrNotEmpty(text1)){
            tv_1.setText(text1);
        }

        if (ValueUtils.isStrNotEmpty(buttom2)){
            tv_2.setText(buttom2);
            tv_2.setVisibility(View.VISIBLE);
        }else {
            tv_2.setVisibility(View.GONE);
            tv_3.setTextColor(mContext.getResources().getColor(R.color.blue));
        }

        // When buttom3 is rejected, color is never applied, even if it is non-zero.
        if (ValueUtils.isStrNotEmpty(buttom3)){
            tv_3.setText(buttom3);
            if (color != 0 ){
                tv_3.setTextColor(color);
            }

        }
    }

    public interface  OnChoosedListener{
        void Choosed(MyFaxDialog dialog,int which);
    }

    /**
     * The listener is read only at click time, so it may be set before or after show().
     */
    public void setOnChoosedListener(OnChoosedListener listener){
        this.listener = listener;
    }
    OnChoosedListener listener;
}
