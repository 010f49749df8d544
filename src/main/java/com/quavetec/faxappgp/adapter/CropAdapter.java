/*
 * Supplies a ViewPager with one FragmentCropItem page per FaxItemBean. The constructor builds all
 * the fragments up front. Each fragment gets a Bundle with the bean serialized to JSON by Gson
 * under "faxItemBean" and its index under "no". getItem and getCount then read this fixed list, so
 * later changes to the passed list do not reach the pager. getFragment lets callers reach a page's
 * fragment directly by index.
 */
package com.quavetec.faxappgp.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.gson.Gson;
import com.quavetec.faxappgp.activity.fragment.FragmentCropItem;
import com.quavetec.faxappgp.bean.FaxItemBean;

import java.util.ArrayList;
import java.util.List;

public class CropAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private List<FragmentCropItem> listfragment;
    private List<FaxItemBean> listPath;
    int currentItem;
    public CropAdapter(@NonNull FragmentManager fm, List<FaxItemBean> listPath,int currentItem) {
        super(fm );
        this.fragmentManager=fm;
        this.listPath=listPath;
        listfragment=new ArrayList<>();
        for (int i = 0; i < listPath.size(); i++) {
            FaxItemBean faxItemBean=listPath.get(i);
            FragmentCropItem fragmentCropItem=new FragmentCropItem();
            Bundle bundle=new Bundle();
            // Pages receive a JSON string rather than the bean object, so edits made inside a
            // fragment do not change the caller's bean.
            bundle.putString("faxItemBean",new Gson().toJson(faxItemBean));
            bundle.putInt("no",i);
            fragmentCropItem.setArguments(bundle);
            listfragment.add(fragmentCropItem);
        }
    }

    public FragmentCropItem getFragment(int index) {
        // An index past the end returns a new fragment with no arguments instead of throwing; a
        // negative index still throws from List.get.
        if (listfragment!=null&&listfragment.size()>index){
            return listfragment.get(index);
        }
        return new FragmentCropItem();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance, so each position is always backed by the same fragment
        // object.
        return listfragment.get(position);
    }
    @Override
    public int getCount() {
        return listfragment.size();
    }
}
