/*
 * Abstract fragment base that gives subclasses a Context and a Gson instance, both assigned in
 * onCreateView before the default Fragment view is returned. Subclasses must supply initView and
 * setView.
 */
package com.quavetec.faxappgp.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

public abstract class BaseFragment extends Fragment {
    protected Context mContext = null;
    Gson gson;

    public abstract void initView(View view);

    public abstract void setView(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        gson=new Gson();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
