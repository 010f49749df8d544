/*
 * Turns the country list into a live search. The title is replaced by a search field, the right
 * icon becomes a clear button, and the list is refiltered with getList after each edit. Tapping a
 * row uses the inherited click handler, so the pick goes back with result code 1 to the list
 * screen, which passes it on.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.util.ValueUtils;

public class CountryOrRegionSearchActivity extends CountryOrRegionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initTitle() {
        super.initTitle();
    }

    @Override
    public void initView() {
        super.initView();
        tv_left_title.setVisibility(View.GONE);
        et_search.setVisibility(View.VISIBLE);
        iv_right.setVisibility(View.VISIBLE);
        // super.initView set the search icon and a handler that opens this screen again. The icon
        // is swapped here, and setView replaces the handler.
        iv_right.setImageResource(R.drawable.home_tob_close);
    }

    @Override
    public void setView() {
        super.setView();
        // Replaces the full list that super.setView loaded. A null filter gives an empty list, so
        // nothing shows until text is typed.
        adapter.updateListView(getList(mContext,null));
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires afterTextChanged with empty text, which empties the
                // list.
                et_search.setText(null);
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String trim = et_search.getText().toString().trim();
                if(ValueUtils.isStrNotEmpty(trim)){
                    // tt holds the trimmed text one character per element, so "ab" gives
                    // {"a","b"}. It is passed to the adapter together with the list filtered by
                    // the whole text.
                    String[] tt = new String[trim.length()];
                    for (int i = 0; i < trim.length(); i++) {
                        if(i == trim.length()-1){
                            tt[i] = trim.substring(i);
                        }else {
                            tt[i] = trim.substring(i,i+1);
                        }
                    }
                    adapter.updateListView(getList(mContext, trim),tt);
                }else {
                    adapter.updateListView(getList(mContext, null),null);
                }
            }
        });
    }

}
