/*
 * Feeds a list of Fax records into a ListView as country-or-region rows, each with an icon, the
 * country text and the country code prefixed by "+ ". The list comes from the constructor and is
 * replaced through either updateListView overload, and each overload calls notifyDataSetChanged so
 * the view redraws. When the two-argument overload has stored a non-empty keyword array, getView
 * renders both texts through TextHighLight.matcherSearchContent; otherwise it sets the plain
 * strings. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.quavetec.faxappgp.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.activity.CountryOrRegionActivity;
import com.quavetec.faxappgp.util.TextHighLight;
import com.quavetec.faxappgp.util.ValueUtils;

import java.util.List;

/**
 * 国家和地区适配器
 */
public class CountryOrRegionAdapter extends BaseAdapter{

    private Context mContext;

    private List<Fax> list=null;

    /**
     * Keywords from the last two-argument updateListView call, null until then; the one-argument
     * overload leaves them unchanged, so earlier keywords stay applied to the new list.
     */
    private String keyWordArray[];


    public CountryOrRegionAdapter(Context mContext,List<Fax> mlist){
        this.mContext=mContext;
        this.list=mlist;
    }

    public void updateListView(List<Fax> list,String keyWordArray[]) {
        this.list = list;
        this.keyWordArray=keyWordArray;
        notifyDataSetChanged();
    }

    public void updateListView(List<Fax> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must be non-null; a null passed to the constructor or an update makes this
        // throw NullPointerException.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Fax fax = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the root's layout_* attributes in the XML are not
            // resolved against the ListView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_country_or_region,null);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);

            // Stores the holder so a recycled convertView can skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //获取漂亮图标集合
        int[] piclda = CountryOrRegionActivity.getPicIds();
        //设置漂亮图标
        viewHolder.iv1.setImageResource(piclda[fax.getPic_id()]);
        // 设置国家或地区内容
        SpannableStringBuilder countryStyle = null;
        SpannableStringBuilder countryCodeStyle = null;
        // Both texts are set in each branch, so a recycled row never keeps text from an earlier
        // position. Example: keywords {"chin"} send the country and "+ 86" (for country code 86)
        // through matcherSearchContent, while a null or empty array shows them unstyled.
        if (keyWordArray != null && ValueUtils.isNotEmpty(keyWordArray)
                && keyWordArray.length != 0) {
            countryStyle=TextHighLight.matcherSearchContent(fax.getCountry(),keyWordArray);
            viewHolder.tv1.setText(countryStyle);
            // The "+ " prefix is part of the matched text, so keywords are checked against the
            // displayed string rather than the bare code.
            countryCodeStyle=TextHighLight.matcherSearchContent("+ "+fax.getCountryCode(),keyWordArray);
            viewHolder.tv2.setText(countryCodeStyle);
        } else {
            viewHolder.tv1.setText(fax.getCountry());
            viewHolder.tv2.setText("+ "+ fax.getCountryCode());
        }


        return convertView;
    }
    /**
     * Caches the icon and the two text views of one inflated row.
     */
    static final class ViewHolder {
        ImageView iv1;
        TextView tv1;
        TextView tv2;


    }


}
