/*
 * Lists fax pages in a RecyclerView between a header view and a footer view that the caller
 * supplies. The page list is copied and wrapped with a placeholder bean at index 0 and another at
 * the end, so an adapter position equals a list index and data rows run from 1 to size-2. Data
 * rows show the signed handle image, a cover or page label and the page number, and they tag their
 * delete button and picture with the adapter position for the shared click listener.
 * updateListView rebuilds the wrapped copy and turns the edit controls on or off.
 */
package com.quavetec.faxappgp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;

public class AddFaxPicAdapter extends RecyclerView.Adapter<AddFaxPicAdapter.ViewHolder> {

    /**
     * Holds the caller's items plus the two placeholders; the caller's list itself is never
     * modified.
     */
    private List<FaxItemBean> mList = null;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Header and footer views are single instances, handed to a new holder each time a header or
     * footer holder is created.
     */
    private View view1, view2;
    private View.OnClickListener onClickListener;
    public OnItemClickListener mItemClickListener;
    public OnLongClickListener mLongClickListener;
    /**
     * When true, rows show the delete icon and, for pages that are not cover pages, the move icon.
     */
    public Boolean isShowDel = false;
    /**
     * The header is always at position 0, the footer at the last position, and data rows lie
     * between them.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_DATA = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    //自定义一个接口，然后定义一个相关的接口方法
    public interface OnItemClickListener {
        void onItemClick(int data);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    //自定义一个接口，然后定义一个相关的接口方法
    public interface OnLongClickListener {
        boolean onLongClick(int data);
    }

    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    /**
     * Example: 3 pages give an mList of 5, with data at positions 1 to 3 and the footer at 4.
     */
    public AddFaxPicAdapter(Context context, List<FaxItemBean> list, View view1, View view2, View.OnClickListener onClickListener) {
        mList = new ArrayList<>();
        this.mContext = context;
        this.view1 = view1;
        this.view2 = view2;
        this.onClickListener = onClickListener;
        mInflater = LayoutInflater.from(context);
        // list must not be null, because addAll throws NullPointerException on a null collection.
        mList.addAll(list);
        if (mList != null) {
            FaxItemBean faxItemBean = new FaxItemBean();
            // The same placeholder instance fills both ends; binding never reads it.
            mList.add(0, faxItemBean);
            mList.add(mList.size(), faxItemBean);
        }
    }

    /**
     * isShowDel is a boxed Boolean; a null here throws when onBindViewHolder unboxes it.
     */
    public void updateListView(List<FaxItemBean> list, Boolean isShowDel) {
        this.isShowDel = isShowDel;
        mList = new ArrayList<>();
        mList.clear();
        mList.addAll(list);
        if (mList != null) {
            FaxItemBean faxItemBean = new FaxItemBean();
            mList.add(0, faxItemBean);
            mList.add(mList.size(), faxItemBean);
        }
        // A full refresh, since the whole list and the edit mode may have changed.
        this.notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_right_cover, tv_right_page;
        ImageView iv_right_move;
        ImageView iv_lfft_del, iv_fax_pic;
        LinearLayout ll_all_layout;

        /**
         * Only tag 1 looks up the child views; header and footer holders leave these fields null,
         * so onBindViewHolder must return before touching them.
         */
        public ViewHolder(View itemView, int tag) {
            super(itemView);
            if (tag == 1) {
                ll_all_layout = itemView.findViewById(R.id.ll_all_layout);
                iv_lfft_del = itemView.findViewById(R.id.iv_lfft_del);
                iv_fax_pic = itemView.findViewById(R.id.iv_fax_pic);
                tv_right_cover = itemView.findViewById(R.id.tv_right_cover);
                tv_right_page = itemView.findViewById(R.id.tv_right_page);
                iv_right_move = itemView.findViewById(R.id.iv_right_move);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no pages mList has 2 entries: position 0 is the header and position 1 is the
        // footer.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (position == mList.size() - 1) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_DATA;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                holder = new ViewHolder(view1, 0);
                break;
            case VIEW_TYPE_DATA:
                View view0 = mInflater.inflate(R.layout.list_new_fax_item, parent, false);
                holder = new ViewHolder(view0, 1);
                break;
            case VIEW_TYPE_FOOTER:
                holder = new ViewHolder(view2, 2);
                break;
            // Not reached, since getItemViewType returns only the three types above.
            default:
                View view = mInflater.inflate(R.layout.list_new_fax_item, parent, false);
                holder = new ViewHolder(view, 1);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Header and footer holders have null child fields, so nothing is bound for them.
        if (position == 0 || position == mList.size() - 1) return;
        // The background is reset on each bind because recycled rows keep whatever they last
        // showed.
        holder.ll_all_layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        FaxItemBean bean = mList.get(position);
        if (isShowDel) {
            // A cover page cannot be moved, so its move icon stays hidden even in edit mode.
            if (bean.getCoverPage()) {
                holder.iv_right_move.setVisibility(View.GONE);
            } else {
                holder.iv_right_move.setVisibility(View.VISIBLE);
            }
            holder.iv_lfft_del.setVisibility(View.VISIBLE);
        } else {
            holder.iv_right_move.setVisibility(View.GONE);
            holder.iv_lfft_del.setVisibility(View.GONE);
        }
        if (ValueUtils.isStrNotEmpty(bean.getHandleSignImg())) {
            // The image shown is handleSignImg; a row without one is cleared of a recycled picture.
            Glide.with(mContext)
                    .load(bean.getHandleSignImg())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.iv_fax_pic);
        } else {
            Glide.with(mContext).clear(holder.iv_fax_pic);
        }
        // Labels count pages after a cover page at index 1. Example: with a cover page at index 1,
        // position 2 reads page 1; without one, position 2 reads page 2.
        if (bean.getCoverPage()) {
            holder.tv_right_cover.setText(mContext.getString(R.string.newFax11));
        } else {
            if (mList.get(1).getCoverPage()) {
                holder.tv_right_cover.setText(mContext.getString(R.string.newFax12) + (position-1));
            } else {
                holder.tv_right_cover.setText(mContext.getString(R.string.newFax12) + position);
            }
        }
        holder.tv_right_page.setText(mContext.getString(R.string.newFax13) + " " + bean.getPageNo());
        // The tag counts the header row, so the first page's tag is 1, not 0.
        holder.iv_lfft_del.setTag(position);
        holder.iv_lfft_del.setOnClickListener(onClickListener);
        holder.iv_fax_pic.setTag(position);
        holder.iv_fax_pic.setOnClickListener(onClickListener);

        // position is captured when the row is bound. A listener set after a row was bound reaches
        // that row only when the row is bound again.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(position);
                }
            });
        }
        if (mLongClickListener != null) {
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
        // Includes the header and footer placeholders, so the count is always at least 2.
        return mList.size();
    }
}
