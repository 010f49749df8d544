/*
 * Supplies FragmentHomeBase with the locally stored faxes of type "0", sorted with
 * TimeComparator(0). The base class does the loading, list display and row handling.
 */
package com.quavetec.faxappgp.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.util.TimeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentHome0 extends FragmentHomeBase implements View.OnClickListener {
    /**
     * This field hides the base class's type field; getDataLit reads this one, while base methods
     * such as setView and updateView read the base field, which also holds "0".
     */
    String type = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home1, null);
        initView(view);
        setView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
    }

    @Override
    List<Fax> getDataLit() {
        List<Fax> fax_list = new ArrayList<>();
        try {
            fax_list = FaxManager.getAllFaxsByType(mContext, type);
            if (fax_list == null) {
                fax_list = new ArrayList<>();
            }
            Collections.sort(fax_list, new TimeComparator(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fax_list;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
