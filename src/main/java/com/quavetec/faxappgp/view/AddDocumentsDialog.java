/*
 * Shows a bottom-styled dialog with four buttons. Each button's position in CHOICES gives the
 * number that is reported. A tap dismisses the dialog first and then reports the tapped button's
 * number, its index plus one, to the listener if one is set.
 */
package com.quavetec.faxappgp.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.quavetec.faxappgp.R;

/**
 * Where a page comes from: 1 camera, 2 photo library, 3 files, 4 how to import files. A choice
 * closes the dialog and is reported to the listener.
 */
public class AddDocumentsDialog extends Dialog implements View.OnClickListener {
    /**
     * The order here defines the reported numbers: tv_bu1 gives 1 and tv_bu4 gives 4.
     */
    private static final int[] CHOICES = {R.id.tv_bu1, R.id.tv_bu2, R.id.tv_bu3, R.id.tv_bu4};
    private OnChoosedListener onChoosedListener;

    public AddDocumentsDialog(Activity activity) {
        super(activity, R.style.MyDialogStyleBottom);
    }

    public interface OnChoosedListener {
        void Choosed(int type);
    }

    public void setOnChoosedListener(OnChoosedListener onChoosedListener) {
        this.onChoosedListener = onChoosedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_documents);
        setCanceledOnTouchOutside(true);
        for (int id : CHOICES) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so the listener can open another
        // screen with this dialog already gone. With no listener set, a tap only closes the
        // dialog.
        dismiss();
        for (int i = 0; i < CHOICES.length; i++) {
            if (CHOICES[i] == v.getId() && onChoosedListener != null) {
                // For example, tapping tv_bu3 matches at i = 2 and reports 3.
                onChoosedListener.Choosed(i + 1);
            }
        }
    }
}
