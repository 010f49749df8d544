/*
 * Search screen built on ChooseAreaActivity: it hides the title, shows a text field, turns the
 * right icon into a clear button and refilters the list after each edit. The inherited item click
 * returns the pick with result code 1, which ChooseAreaActivity's onActivityResult for request
 * code 1 passes on to its own caller.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.ReceiveCountryBean;
import com.quavetec.faxappgp.util.ValueUtils;

import java.util.List;

public class ChooseAreaSearchActivity extends ChooseAreaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initTitle() {
        // Calls super so tag is read from this screen's intent, as passed by ChooseAreaActivity.
        super.initTitle();
    }

    @Override
    public void initView() {
        super.initView();
        tv_left_title.setVisibility(View.GONE);
        et_search.setVisibility(View.VISIBLE);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.drawable.home_tob_close);

    }

    @Override
    public void setView() {
        // super.setView installs the item click that returns a pick and fills the adapter with
        // every entry.
        super.setView();
        // A null filter yields an empty list, replacing the full list just loaded, so the screen
        // stays empty until something is typed.
        List<ReceiveCountryBean> countryBeans = getList(tag, mContext, null);
        adapter.updateListView(countryBeans);

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which empties the
                // list again.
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
                // Trimmed, so input made only of spaces counts as empty.
                String filterstr = et_search.getText().toString().trim();
                if (ValueUtils.isStrNotEmpty(filterstr)) {
                    // Splits the filter into one-character strings: "abc" becomes ["a", "b", "c"].
                    // The last index uses substring(i), which is also a single character there;
                    // the array goes to the adapter with the results.
                    String[] strs = new String[filterstr.length()];
                    for (int i = 0; i < filterstr.length(); i++) {
                        if (i == filterstr.length() - 1) {
                            String str = filterstr.substring(i);
                            strs[i] = str;
                        } else {
                            String str = filterstr.substring(i, i + 1);
                            strs[i] = str;
                        }
                    }
                    List<ReceiveCountryBean> countryBeans = getList(tag, mContext, filterstr);
                    adapter.updateListView(countryBeans, strs);
                } else {
                    // Empty input passes a null filter, which gives an empty list and no
                    // characters to the adapter.
                    List<ReceiveCountryBean> countryBeans = getList(tag, mContext, null);
                    adapter.updateListView(countryBeans, null);
                }
            }
        });

    }

}
