/*
 * Shows a list of countries or regions with their fax dialling codes and returns the one the user
 * taps to the calling screen. Entries come from one string resource, which getList parses and can
 * filter. setView loads the full list into the adapter, and the search icon opens
 * CountryOrRegionSearchActivity, whose pick is passed back through onActivityResult. Either path
 * ends with result code 1 and the chosen Fax serialized as JSON under the "json" extra. The static
 * picId array is built lazily and shared by every instance and static caller.
 */
package com.quavetec.faxappgp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.adapter.CountryOrRegionAdapter;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;

public class CountryOrRegionActivity extends BaseActivity {

    CountryOrRegionAdapter adapter;
    private ListView sortListView;
    private List<Fax> SourceDateList;
    /**
     * Built once by getPicIds and kept as a static, so all instances and static callers of getList
     * share the same 36 drawable ids.
     */
    public static int[] picId ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_country_or_region);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.countryOrRegion1);
    }

    @Override
    public void initView() {
        sortListView = (ListView) findViewById(R.id.list);
        iv_right.setImageResource(R.drawable.home_tob_ss);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult checks, so a pick made on the search
                // screen is forwarded from there.
                JumpUtil.jump(mContext, CountryOrRegionSearchActivity.class,1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            String json = getBundleJson(data);
            Fax fax = null;
            // The extra is parsed before the request code is checked. A missing or empty extra
            // leaves fax null, and any parse failure is caught below, so a bad result is ignored
            // rather than crashing the screen.
            if(ValueUtils.isStrNotEmpty(json)){
                 fax = gson.fromJson(json, Fax.class);
            }
            // Only result code 1 with a parsed Fax counts as a pick. The same Fax is re-serialized
            // and handed to this screen's own caller, so both screens close.
            if (1 == requestCode && 1 == resultCode && fax!=null) {
                Intent intent = new Intent();
                intent.putExtra("json", new Gson().toJson(fax));
                setResult(1, intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setView() {
        LinearLayout headerLayout = new LinearLayout(mContext);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonUtil.dip2Px(mContext, 130));
        headerLayout.setLayoutParams(lp);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's Fax goes back as JSON with result code 1, the same shape
                // onActivityResult forwards.
                Fax fax = (Fax) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("json", new Gson().toJson(fax));
                setResult(1, intent);
                finish();
            }
        });
        SourceDateList = new ArrayList<Fax>();
        // The adapter starts on an empty list, and the call at the end of this method replaces it
        // with the unfiltered list.
        adapter = new CountryOrRegionAdapter(this, SourceDateList);
        sortListView.setAdapter(adapter);
        getPicIds();
        adapter.updateListView(getList(mContext,""));
    }

    public static int[] getPicIds(){
        if(picId==null) {
            picId = new int[]{R.drawable.fax_code_icon_59, R.drawable.fax_code_icon_60, R.drawable.fax_code_icon_61,
                    R.drawable.fax_code_icon_62, R.drawable.fax_code_icon_63, R.drawable.fax_code_icon_64,
                    R.drawable.fax_code_icon_65, R.drawable.fax_code_icon_66, R.drawable.fax_code_icon_67,
                    R.drawable.fax_code_icon_68, R.drawable.fax_code_icon_69, R.drawable.fax_code_icon_70,
                    R.drawable.fax_code_icon_71, R.drawable.fax_code_icon_72, R.drawable.fax_code_icon_73,
                    R.drawable.fax_code_icon_74, R.drawable.fax_code_icon_75, R.drawable.fax_code_icon_76,
                    R.drawable.fax_code_icon_77, R.drawable.fax_code_icon_78, R.drawable.fax_code_icon_79,
                    R.drawable.fax_code_icon_80, R.drawable.fax_code_icon_81, R.drawable.fax_code_icon_82,
                    R.drawable.fax_code_icon_83, R.drawable.fax_code_icon_84, R.drawable.fax_code_icon_85,
                    R.drawable.fax_code_icon_86, R.drawable.fax_code_icon_87, R.drawable.fax_code_icon_88,
                    R.drawable.fax_code_icon_89, R.drawable.fax_code_icon_90, R.drawable.fax_code_icon_91,
                    R.drawable.fax_code_icon_92, R.drawable.fax_code_icon_93, R.drawable.fax_code_icon_94
            };
        }
        return picId;
    }
    public static List<Fax> getList(Context mContext,String filterStr){
        // Makes sure picId is built even when getList is called statically from a screen that
        // never ran setView.
        getPicIds();
        String ss = mContext.getString(R.string.countryList);
        // Every space is removed from the whole resource, so names and codes are stored without
        // spaces.
        if(ss.contains(" ")){
            ss = ss.replace(" ","");
        }
        List<Fax> list = new ArrayList<Fax>();
        // Entries are separated by "@@", and the name and code inside an entry by "##". For
        // example, "A##1@@B##2" yields A with code 1 and pic_id 0, then B with code 2 and pic_id
        // 1. An entry without "##" makes split[1] throw.
        String[] stringArray = ss.split("@@");
        for (int i = 0; i < stringArray.length; i++) {
            String[] split = stringArray[i].split("##");
            Fax fax = new Fax();
            fax.setCountry(split[0]);
            // pic_id is the entry's position in the full resource, not in the filtered list, so it
            // stays the same whatever filter is applied.
            fax.setPic_id(i);
            fax.setCountryCode(split[1]);
            // A null filter returns an empty list, and "" returns every entry. Any other filter
            // keeps entries whose name or code contains it, ignoring case and spaces, since the
            // entries have none.
            if(filterStr!=null) {
                if(filterStr.equals("")){
                    list.add(fax);
                }else {
                    String lowerCase = split[0].toLowerCase();
                    String lowerCase1 = split[1].toLowerCase();
                    String filter = filterStr.replace(" ", "").toLowerCase();
                    if(lowerCase.contains(filter) || lowerCase1.contains(filter)) {
                        list.add(fax);
                    }
                }
            }
        }
        return list;
    }
}
