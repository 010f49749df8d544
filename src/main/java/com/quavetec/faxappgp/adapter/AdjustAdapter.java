/*
 * Backs a ViewPager with one FragmentAdjustItem per fax page, all created in the constructor. Each
 * fragment gets its page as JSON under "faxItemBean" and its index under "no". getItem and
 * getFragment return these same instances, so callers can reach a page's fragment by its position.
 */
package com.quavetec.faxappgp.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.gson.Gson;
import com.quavetec.faxappgp.activity.fragment.FragmentAdjustItem;
import com.quavetec.faxappgp.bean.FaxItemBean;

import java.util.ArrayList;
import java.util.List;

public class AdjustAdapter extends FragmentPagerAdapter {

    private List<FragmentAdjustItem> listfragment;
    private List<FaxItemBean> listPath;
    private FragmentManager fragmentManager;
    int currentItem;

    public AdjustAdapter(FragmentManager fm, List<FaxItemBean> list, int currentItem) {
        super(fm);
        fragmentManager = fm;
        this.listPath = list;
        listfragment = new ArrayList<>();
        // Each bean is serialized here, so later changes to the list's beans do not reach the
        // fragments' arguments.
        for (int i = 0; i < list.size(); i++) {
            FaxItemBean faxItemBean = list.get(i);
            FragmentAdjustItem fragmentAdjustItem = new FragmentAdjustItem();
            Bundle bundle = new Bundle();
            bundle.putString("faxItemBean", new Gson().toJson(faxItemBean));
            bundle.putInt("no", i);
            fragmentAdjustItem.setArguments(bundle);
            listfragment.add(fragmentAdjustItem);
        }
    }

    public FragmentAdjustItem getFragment(int position) {
        return listfragment.get(position);
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public Fragment getItem(int position) {
        return listfragment.get(position);
    }

    @Override
    public int getCount() {
        return listfragment.size();
    }
}
