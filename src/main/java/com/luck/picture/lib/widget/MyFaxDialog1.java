/*
 * Shows a bottom-styled dialog with three tappable text views and reports a tap as 1, 2 or 3 to a
 * registered callback. onCreate inflates the layout, finds the three views, then makes this dialog
 * their click handler. The listener is read at tap time, so it may be set before or after showing.
 */
package com.luck.picture.lib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luck.picture.lib.R;

public class MyFaxDialog1 extends Dialog implements View.OnClickListener {
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;

    /**
     * Null until setOnChoosedListener is called; taps made while it is null are ignored.
     */
    OnChoosedListener listener;

    private Activity mContext;

    public MyFaxDialog1(Activity context) {
        super(context, R.style.MyDialogStyleBottom);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; addContentView then supplies MATCH_PARENT layout params.
        View view = inflater.inflate(R.layout.dialog_content1, null);
        addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setCanceledOnTouchOutside(true);
        // initView must run first, since setView uses the fields it fills.
        initView(view);
        setView();
    }



    @Override
    public void onClick(View view) {
        // R.id values are not constants in a library module, so no switch here
        int id = view.getId();
        if (id == R.id.tv_bu1) {
            if (listener != null) {
                listener.Choosed(1);
            }
        } else if (id == R.id.tv_bu2) {
            if (listener != null) {
                listener.Choosed(2);
            }
        } else if (id == R.id.tv_bu3) {
            if (listener != null) {
                listener.Choosed(3);
            }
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
    }


    public void setOnChoosedListener(OnChoosedListener listener) {
        this.listener = listener;
    }

    public interface OnChoosedListener {

        /**
         * Receives 1, 2 or 3 for tv_bu1, tv_bu2 or tv_bu3.
         */
        void Choosed(int i);
    }


}
