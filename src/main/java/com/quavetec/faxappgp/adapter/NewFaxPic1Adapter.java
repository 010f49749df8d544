/*
 * RecyclerView adapter that shows the pages of a fax being composed, each with a thumbnail, a
 * cover or page label, and a page-number line. isShowDel, set through updateListView, switches on
 * an edit mode that shows the delete icon on every row and the move handle on non-cover rows. Taps
 * on the delete icon and on the thumbnail go to the single View.OnClickListener given to the
 * second constructor, with the row position in each view's tag. Whole-row clicks and long clicks
 * go, by position, to the optional OnItemClickListener and OnLongClickListener.
 */
package com.quavetec.faxappgp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.ValueUtils;

import java.util.List;

public class NewFaxPic1Adapter extends RecyclerView.Adapter<NewFaxPic1Adapter.ViewHolder> {

    /**
     * Read only when a row is bound, so a listener set afterwards reaches existing rows only once
     * they are rebound.
     */
    public OnItemClickListener mItemClickListener;
    public OnLongClickListener mLongClickListener;

    private Context mContext;
    private List<FaxItemBean> mList = null;
    private LayoutInflater mInflater;
    /**
     * A boxed Boolean unboxed in onBindViewHolder, so it must not be null.
     */
    public Boolean isShowDel = false;

    private View.OnClickListener onClickListener;

    public NewFaxPic1Adapter(Context context, List<FaxItemBean> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The first constructor leaves onClickListener null, so under it the delete and thumbnail
     * views get no click handler.
     */
    public NewFaxPic1Adapter(Context context, List<FaxItemBean> list,View.OnClickListener onClickListener) {
        this.mContext = context;
        this.mList = list;
        this.onClickListener = onClickListener;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * 设置Item点击监听
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * 设置Item长按监听
     *
     * @param listener
     */
    public void setOnLongClickListener(OnLongClickListener listener) {
        this.mLongClickListener = listener;
    }
    /**
     * Replaces the page list and the edit-mode flag together and rebinds every row.
     */
    public void updateListView(List<FaxItemBean> list, Boolean bool) {
        this.mList = list;
        this.isShowDel = bool;
        notifyDataSetChanged();
    }
    @Override

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 这个方法用来实例化布局，这里返回自定义的ViewHolder
        View view = mInflater.inflate(R.layout.list_new_fax_item, parent, false);
        return new ViewHolder(view);

    }

    @Override

    public void onBindViewHolder(ViewHolder holder, final int position) {
        // 这个方法用来绑定数据，相当于BaseAdapter中的getView方法
        FaxItemBean faxItemBean = mList.get(position);
        // Visibility is set in both branches because ViewHolders are reused across positions.
        if (isShowDel) {
            if (faxItemBean.getCoverPage()){
                holder.iv_right_move.setVisibility(View.GONE);
            }else {
                holder.iv_right_move.setVisibility(View.VISIBLE);
            }
            holder.iv_lfft_del.setVisibility(View.VISIBLE);
        } else {
            holder.iv_right_move.setVisibility(View.GONE);

            holder.iv_lfft_del.setVisibility(View.GONE);
        }

        if (ValueUtils.isStrNotEmpty(faxItemBean.getHandleSignImg())){
            Glide.with(mContext).load(faxItemBean.getHandleSignImg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv_fax_pic);
        } else {
            // Clearing cancels any pending load so a reused holder does not show another page's
            // image.
            Glide.with(mContext).clear(holder.iv_fax_pic);
        }

        // Body-page numbers skip the cover. Example: with a cover at index 0, position 1 shows
        // newFax12 + 1; without a cover, position 0 shows newFax12 + 1. Reading mList.get(0) needs
        // a non-empty list, which holds whenever a row is bound.
        if (faxItemBean.getCoverPage()){
            holder.tv_right_cover.setText(mContext.getString(R.string.newFax11));
        }else {
            if (mList.get(0).getCoverPage()){
                holder.tv_right_cover.setText(mContext.getString(R.string.newFax12)+position);
            }else {
                holder.tv_right_cover.setText(mContext.getString(R.string.newFax12)+(position+1));
            }
        }
        holder.tv_right_page.setText(mContext.getString(R.string.newFax13)+" "+faxItemBean.getPageNo());

        // The tag carries the bind-time position so the shared listener can tell which page was
        // tapped; it changes only when the row is rebound.
        holder.iv_lfft_del.setTag(position);
        holder.iv_lfft_del.setOnClickListener(onClickListener);

        holder.iv_fax_pic.setTag(position);
        holder.iv_fax_pic.setOnClickListener(onClickListener);

        if (mItemClickListener != null) {
            // The anonymous listener captures the position the row was bound with.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(position);
                }

            });

        }
        if (mLongClickListener != null) {
            // Returns the callback's result, so a true from the callback consumes the long press.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return mLongClickListener.onLongClick(position);
                }

            });

        }
    }

    @Override

    public int getItemCount() {

        return mList.size();

    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素

     */

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_lfft_del;
        ImageView iv_fax_pic;
        TextView tv_right_cover;
        TextView tv_right_page;
        ImageView iv_right_move;

        /**
         * Looks up all five child views once per holder.
         */
        public ViewHolder(View view) {

            super(view);

            iv_lfft_del = view.findViewById(R.id.iv_lfft_del);
            iv_fax_pic = view.findViewById(R.id.iv_fax_pic);
            tv_right_cover = view.findViewById(R.id.tv_right_cover);
            tv_right_page = view.findViewById(R.id.tv_right_page);
            iv_right_move = view.findViewById(R.id.iv_right_move);
        }

    }

    public interface OnItemClickListener {

        /**
         * Item点击回调

         *
         * @param position
         */

        void onItemClick(int position);

    }

    public interface OnLongClickListener {

        /**
         * Item长按回调

         *
         * @param position
         */

        boolean onLongClick(int position);

    }
}
