/*
 * Fills a ListView with area entries, each shown as "area code - city - state". When
 * updateListView is given a non-empty keyword array, getView highlights the matches through
 * TextHighLight; otherwise the row shows plain text. Rows reuse their inflated view through a
 * ViewHolder stored in the view's tag.
 */
package com.quavetec.faxappgp.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.ReceiveCountryBean;
import com.quavetec.faxappgp.util.TextHighLight;
import com.quavetec.faxappgp.util.ValueUtils;

import java.util.List;

public class ChooseAreaAdapter extends BaseAdapter {

    private Context mContext;
    private List<ReceiveCountryBean> list = null;
    private String[] keyWordArray;

    public ChooseAreaAdapter(Context mContext, List<ReceiveCountryBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<ReceiveCountryBean> list, String[] keyWordArray) {
        // The keywords are kept until the next call to this overload; the one-argument overload
        // leaves them unchanged.
        this.list = list;
        this.keyWordArray = keyWordArray;
        notifyDataSetChanged();
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<ReceiveCountryBean> list) {
        // keyWordArray stays as it was, so the highlighting from an earlier search still applies
        // to the new list.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // list is used as given; a null list makes this throw NullPointerException.
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ReceiveCountryBean bean = list.get(position);
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so layout parameters set on the root of the row layout are
            // not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_choose_area, null);
            viewHolder.tv1 = view.findViewById(R.id.tv1);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String content = bean.getAreaCode() + " - " + bean.getCity() + " - " + bean.getState();
        // A null or empty keyword array falls back to plain text with no highlighting.
        if (keyWordArray != null && ValueUtils.isNotEmpty(keyWordArray) && keyWordArray.length != 0) {
            SpannableStringBuilder style = TextHighLight.matcherSearchContent(content, keyWordArray);
            viewHolder.tv1.setText(style);
        } else {
            viewHolder.tv1.setText(content);
        }
        return view;
    }

    final static class ViewHolder {
        TextView tv1;
    }
}
