/*
 * Builds a fixed list of FragmentPreviewPageItem pages for a ViewPager at construction time, one
 * per FaxItemBean. Each page's Bundle carries the bean as Gson JSON under "faxItemBean" and its
 * index under "no". It also carries "isOne", which is true only for the page whose index equals
 * the currentItem argument. getItem, getCount and getFragment all read that list, so later changes
 * to the passed list are not seen.
 */
package com.quavetec.faxappgp.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.gson.Gson;
import com.quavetec.faxappgp.activity.fragment.FragmentPreviewPageItem;
import com.quavetec.faxappgp.bean.FaxItemBean;

import java.util.ArrayList;
import java.util.List;

public class CropAndAdjustAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private List<FragmentPreviewPageItem> listfragment;
    private List<FaxItemBean> listPath;
    int currentItem;
    public CropAndAdjustAdapter(@NonNull FragmentManager fm, List<FaxItemBean> listPath,int currentItem) {
        super(fm);
        this.fragmentManager=fm;
        this.listPath=listPath;
        listfragment=new ArrayList<>();
        for (int i = 0; i < listPath.size(); i++) {
            FaxItemBean faxItemBean=listPath.get(i);
            // Example: with three beans and currentItem 1, pages 0 and 2 get false and page 1 gets
            // true; a currentItem outside 0..size-1 leaves every page false.
            boolean isOne=currentItem==i?true:false;
            FragmentPreviewPageItem fragmentPreviewOrCameraItem=new FragmentPreviewPageItem();
            Bundle bundle=new Bundle();
            bundle.putString("faxItemBean",new Gson().toJson(faxItemBean));
            bundle.putInt("no",i);
            bundle.putBoolean("isOne",isOne);
            fragmentPreviewOrCameraItem.setArguments(bundle);
            listfragment.add(fragmentPreviewOrCameraItem);
        }
    }

    public FragmentPreviewPageItem getFragment(int index) {
        // No bounds check: an index outside 0..getCount()-1 throws IndexOutOfBoundsException.
        return listfragment.get(index);
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return listfragment.get(position);
    }
    @Override
    public int getCount() {
        return listfragment.size();
    }
}
