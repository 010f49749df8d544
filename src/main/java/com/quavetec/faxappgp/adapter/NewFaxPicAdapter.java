/*
 * BaseAdapter version of the fax page list: each FaxItemBean becomes a list_new_fax_item row with
 * a thumbnail from getHandleImg, a cover or page label, and a page-number line. updateListView
 * swaps the list and the isShowDel flag, which here only toggles the delete icon. The delete icon
 * and the thumbnail both carry the row position in their tag and report to the one
 * View.OnClickListener passed to the constructor, so that listener decides what a tap does.
 */
package com.quavetec.faxappgp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.ValueUtils;

import java.util.List;

public class NewFaxPicAdapter extends BaseAdapter{

    private Context mContext;

    private List<FaxItemBean> list=null;

    private View.OnClickListener onClickListener;

    /**
     * A boxed flag unboxed in getView, so it must not be null.
     */
    public Boolean isShowDel = false;

    public NewFaxPicAdapter(Context mContext, List<FaxItemBean> mlist,View.OnClickListener onClickListener){
        this.mContext=mContext;
        this.list=mlist;
        this.onClickListener = onClickListener;
    }

    public void updateListView(List<FaxItemBean> list,Boolean bool) {
        this.list = list;
        this.isShowDel = bool;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so it does not follow an item across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        FaxItemBean faxItemBean = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the root's layout_* attributes are not resolved
            // against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_new_fax_item,null);
            viewHolder.iv_lfft_del = (ImageView) convertView.findViewById(R.id.iv_lfft_del);
            viewHolder.iv_fax_pic = (ImageView) convertView.findViewById(R.id.iv_fax_pic);
            viewHolder.tv_right_cover = (TextView) convertView.findViewById(R.id.tv_right_cover);
            viewHolder.tv_right_page = (TextView) convertView.findViewById(R.id.tv_right_page);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row view's id is set to its position, so a recycled view's id changes whenever it
        // shows another row.
        convertView.setId(position);

        if (isShowDel) {
            viewHolder.iv_lfft_del.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_lfft_del.setVisibility(View.GONE);
        }

        // Loads getHandleImg, not the signed image the RecyclerView adapter uses; an empty path
        // clears the view so a recycled row loses its earlier thumbnail.
        if (ValueUtils.isStrNotEmpty(faxItemBean.getHandleImg())){
            Glide.with(mContext).load(faxItemBean.getHandleImg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.iv_fax_pic);
        } else {
            Glide.with(mContext).clear(viewHolder.iv_fax_pic);
        }

        // Same numbering as the RecyclerView adapter: a cover at index 0 shifts body pages down by
        // one, e.g. position 2 shows newFax12 + 2 with a cover and newFax12 + 3 without.
        if (faxItemBean.getCoverPage()){
            viewHolder.tv_right_cover.setText(mContext.getString(R.string.newFax11));
        }else {
            if (list.get(0).getCoverPage()){
                viewHolder.tv_right_cover.setText(mContext.getString(R.string.newFax12)+position);
            }else {
                viewHolder.tv_right_cover.setText(mContext.getString(R.string.newFax12)+(position+1));
            }
        }
        viewHolder.tv_right_page.setText(mContext.getString(R.string.newFax13)+" "+faxItemBean.getPageNo());

        // The tag is rewritten on every getView call, so it matches the position this row
        // currently shows.
        viewHolder.iv_lfft_del.setTag(position);
        viewHolder.iv_lfft_del.setOnClickListener(onClickListener);

        viewHolder.iv_fax_pic.setTag(position);
        viewHolder.iv_fax_pic.setOnClickListener(onClickListener);
        return convertView;
    }

    /**
     * Views of one row, found once at inflation and reused on recycling.
     */
    static final class ViewHolder {
        ImageView iv_lfft_del;
        ImageView iv_fax_pic;
        TextView tv_right_cover;
        TextView tv_right_page;
    }


}
