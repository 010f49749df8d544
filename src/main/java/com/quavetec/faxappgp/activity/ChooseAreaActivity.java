/*
 * Lists area entries parsed from a string resource and returns the one tapped. getList splits the
 * resource into ReceiveCountryBean records and filters them. setView loads the full list and
 * returns a tapped item as JSON under "json" with result code 1. The search icon opens
 * ChooseAreaSearchActivity with request code 1, and onActivityResult passes that screen's pick on
 * the same way, so the caller gets one result format from either screen.
 */
package com.quavetec.faxappgp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.adapter.ChooseAreaAdapter;
import com.quavetec.faxappgp.bean.ReceiveCountryBean;
import com.quavetec.faxappgp.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseAreaActivity extends BaseActivity {

    private ListView sortListView;

    /**
     * Starts empty for the adapter; the parsed list is then pushed in through updateListView.
     */
    private List<ReceiveCountryBean> SourceDateList;

    ChooseAreaAdapter adapter;

    /**
     * Chooses which string resource getList reads (0 or anything else) and is passed on to the
     * search screen.
     */
    int tag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutView(R.layout.activity_shoose_area);

    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.ChooseArea1);
        // Read here, defaulting to 0, so it is set before initView and setView use it.
        tag = getIntent().getIntExtra("tag", 0);
    }

    @Override
    public void initView() {
        sortListView = (ListView) findViewById(R.id.list);


        iv_right.setImageResource(R.drawable.home_tob_ss);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChooseAreaSearchActivity.class);
                intent.putExtra("tag", tag);
                mContext.startActivityForResult(intent, 1);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String json = "";
        ReceiveCountryBean receiveCountryBean = null;
        try {
            // A blank JSON leaves the bean null, which blocks the forward below and keeps this
            // screen open.
            json = getBundleJson(data);
            if (ValueUtils.isStrNotEmpty(json)) {
                receiveCountryBean = gson.fromJson(json, ReceiveCountryBean.class);
            }
            // Forwards only a pick from the search screen (request 1, result 1), reusing result
            // code 1 so callers check for 1 rather than RESULT_OK.
            if (1 == requestCode && 1 == resultCode && receiveCountryBean != null) {
                Intent intent = new Intent();
                intent.putExtra("json", new Gson().toJson(receiveCountryBean));
                setResult(1, intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setView() {
        LinearLayout header = new LinearLayout(mContext);

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReceiveCountryBean bean = (ReceiveCountryBean) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("json", new Gson().toJson(bean));
                setResult(1, intent);
                finish();
            }
        });

        SourceDateList = new ArrayList<ReceiveCountryBean>();

        adapter = new ChooseAreaAdapter(this, SourceDateList);
        sortListView.setAdapter(adapter);

        // An empty filter makes getList return every parsed entry.
        List<ReceiveCountryBean> countryBeans = getList(tag, mContext, "");
        adapter.updateListView(countryBeans);
    }


    /**
     * filterStr 搜索关键字
     */
    public static List<ReceiveCountryBean> getList(int tag, Context context, String filterStr) {
        // A null filter returns an empty list, "" returns every entry, and any other text keeps
        // entries whose country, city, state, country code or area code contain it.
        List<ReceiveCountryBean> listdatas = new ArrayList<>();
        try {
            ReceiveCountryBean receiveCountryBean = null;

            String countries = "";
            if (tag == 0) {
                countries = context.getString(R.string.ReceivedFax11);
            } else {
                countries = context.getString(R.string.ReceivedFax12);
            }

            if (ValueUtils.isStrNotEmpty(countries)) {

                // Records are separated by "@@" and fields by "##"; for example,
                // "A##B##C##D##E##true" gives area code A, city B, state C, country D, country
                // code E and toll-free true.
                String[] split = countries.split("@@");
                for (int i = 0; i < split.length; i++) {
                    String data = split[i];

                    String[] split1 = data.split("##");

                    receiveCountryBean = new ReceiveCountryBean();
                    String country = split1[3];
                    receiveCountryBean.setCountry(country);

                    String countryCode = split1[4];
                    receiveCountryBean.setCountryCode(countryCode);

                    String areaCode = split1[0];
                    receiveCountryBean.setAreaCode(areaCode);

                    String city = split1[1];
                    receiveCountryBean.setCity(city);

                    String state = split1[2];
                    receiveCountryBean.setState(state);

                    // new Boolean(String) is true only for "true" in any letter case; every other
                    // value gives false.
                    Boolean aBoolean = new Boolean(split1[5]);
                    receiveCountryBean.setTollFree(aBoolean);
                    if (filterStr != null) {
                        if (filterStr.equals("")) {
                            listdatas.add(receiveCountryBean);
                        } else {
                            // Country, city and state are lowercased before comparing, so the
                            // search ignores case; the codes are digits.
                            if (country.toLowerCase().contains(filterStr.toLowerCase())
                                    || countryCode.contains(filterStr.toLowerCase())
                                    || areaCode.contains(filterStr.toLowerCase())
                                    || city.toLowerCase().contains(filterStr.toLowerCase())
                                    || state.toLowerCase().contains(filterStr.toLowerCase())) {
                                listdatas.add(receiveCountryBean);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A record with fewer than six fields throws here; entries parsed before it are still
            // returned and later ones are dropped.
            e.printStackTrace();
        }

        return listdatas;
    }
}
