/*
 * Renders Fax records as rows of a fax history list. The type string passed to the constructor or
 * to updateListView applies to every row: "1" shows the ll_1 block, and "2" formats the number
 * through CommonUtil.fromFaxCode instead of "+code number". For each row, getView decodes the
 * Fax's JSON page list to get a page count and the first page's image for the thumbnail. It then
 * builds a date line that carries the page count and picks a status label, color and icon from the
 * Fax type, status and data8 fields. Rows are recycled through a ViewHolder kept in the view's
 * tag.
 */
package com.quavetec.faxappgp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.ValueUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 传真列表（联系历史），文件夹更改适配器
 */
public class FaxListAdapter extends BaseAdapter{

    private Context mContext;

    private List<Fax> list=null;
    /**
     * Display mode compared with "1" and "2" in getView; it must be non-null because getView calls
     * type.equals on it.
     */
    private String type;


    public FaxListAdapter(Context mContext, List<Fax> mlist, String type){
        this.mContext=mContext;
        this.list=mlist;
        this.type = type;
    }

    /**
     * Replaces both the rows and the display mode, then redraws.
     */
    public void updateListView(List<Fax> list,String type) {
        this.list = list;
        this.type = type;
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
        // The row id is the position, not a database key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Fax fax = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_fax_item,null);
            viewHolder.tv_4 = (TextView) convertView.findViewById(R.id.tv_4);
            viewHolder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
            viewHolder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
            viewHolder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
            viewHolder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_2);
            viewHolder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
            viewHolder.ll_1 = (LinearLayout) convertView.findViewById(R.id.ll_1);
            viewHolder.rl_left_bac1 = (RelativeLayout) convertView.findViewById(R.id.rl_left_bac1);
            viewHolder.rl_left_bac2 = (RelativeLayout) convertView.findViewById(R.id.rl_left_bac2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both states are set because rows are reused, so an ll_1 shown for one mode is hidden
        // again after a mode change.
        if (type.equals("1")){
            viewHolder.ll_1.setVisibility(View.VISIBLE);
        }else {
            viewHolder.ll_1.setVisibility(View.GONE);
        }
        //防止复用
        viewHolder.iv_1.setImageBitmap(null);
        // Stays empty when there is no page JSON or it decodes to an empty list, which drops the
        // page count from the date line.
        String pageStr="";
        try {
            //            缩略图
            String faxPicPathList=fax.getFaxPicPathList();
            if (ValueUtils.isStrNotEmpty(faxPicPathList)){
                // The field holds a JSON array of FaxItemBean, and the TypeToken keeps the generic
                // element type so Gson builds FaxItemBean objects.
                Type listType = new TypeToken<List<FaxItemBean>>(){}.getType();
                List<FaxItemBean> listPath=new Gson().fromJson(faxPicPathList,listType);
                if (listPath!=null&&listPath.size()!=0){
                    pageStr=""+listPath.size();
                    // Only the first page's signed image becomes the thumbnail, and the page count
                    // is the size of the decoded list.
                    String handlePath=listPath.get(0).getHandleSignImg();

                    if (ValueUtils.isStrNotEmpty(handlePath)){
                        // A non-empty path loads the image with full disk caching and switches the
                        // row to the rl_left_bac2 background.
                        Glide.with(mContext).load(handlePath).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.iv_1);
                        viewHolder.rl_left_bac2.setVisibility(View.VISIBLE);
                        viewHolder.rl_left_bac1.setVisibility(View.GONE);
                    }
                }
            }else {
                // With no page JSON, a received fax (type "2") shows the rl_left_bac1 background
                // instead.
                if ("2".equals(fax.getType())){
                    viewHolder.rl_left_bac2.setVisibility(View.GONE);
                    viewHolder.rl_left_bac1.setVisibility(View.VISIBLE);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 优先显示收件人名字
        if (ValueUtils.isStrNotEmpty(fax.getRecipientName())) {
            viewHolder.tv_1.setText(fax.getRecipientName());
            viewHolder.tv_1.setVisibility(View.VISIBLE);
        }else {
            // An empty recipient name hides tv_1 entirely rather than leaving a blank line.
            viewHolder.tv_1.setVisibility(View.GONE);
        }

        // Mode "2" hands the raw fax code to CommonUtil.fromFaxCode; other modes show "+", the
        // country code, a space and the fax code, e.g. "+44 123".
        if (type.equals("2")){
            viewHolder.tv_2.setText(CommonUtil.fromFaxCode(fax.getFaxCode()));

        }else {
            viewHolder.tv_2.setText("+"+ fax.getCountryCode()+" "+fax.getFaxCode());

        }

        // newFax13 is used only when exactly one page was counted; any other count, including an
        // empty pageStr, switches to cverPage9. Example: 3 pages give the date, " - 3 " and the
        // cverPage9 text.
        String pageTypeStr= mContext.getString(R.string.newFax13);
        if (!"1".equals(pageStr)){
            pageTypeStr=mContext.getString(R.string.cverPage9);
        }
        if (ValueUtils.isStrNotEmpty(pageStr)){
            viewHolder.tv_3.setText(CommonUtil.timeStampToData(mContext, Long.valueOf(fax.getCreateTime()))+" - "+pageStr+" "+pageTypeStr);
        }else {
            viewHolder.tv_3.setText(CommonUtil.timeStampToData(mContext, Long.valueOf(fax.getCreateTime())));
        }
        String status=fax.getStatus();

        // A received fax (type "2") gets the received label and icon whatever its status.
        if("2".equals(fax.getType())){
            viewHolder.tv_4.setTextColor(mContext.getResources().getColor(R.color.yellow));
            viewHolder.tv_4.setText(R.string.ReceivedFax1);
            viewHolder.iv_2.setImageResource(R.drawable.home_reveice_img);
            viewHolder.tv_4.setVisibility(View.VISIBLE);
            viewHolder.iv_2.setVisibility(View.VISIBLE);
        }else{
            // Status "1" shows the sending label, "2" shows success, "-1" shows failure, and "0"
            // hides both the label and the icon.
            if ("1".equals(status)) {
                viewHolder.tv_4.setTextColor(mContext.getResources().getColor(R.color.fax_status1));
                viewHolder.tv_4.setText(R.string.home6);
                viewHolder.iv_2.setImageResource(R.drawable.fax_sending);
                viewHolder.tv_4.setVisibility(View.VISIBLE);
                viewHolder.iv_2.setVisibility(View.VISIBLE);
            }else if ("2".equals(status)){
                viewHolder.tv_4.setTextColor(mContext.getResources().getColor(R.color.fax_status3));
                viewHolder.tv_4.setText(R.string.home8);
                viewHolder.iv_2.setImageResource(R.drawable.fax_succesed);
                viewHolder.tv_4.setVisibility(View.VISIBLE);
                viewHolder.iv_2.setVisibility(View.VISIBLE);
            }else if ("-1".equals(status)){
                viewHolder.tv_4.setTextColor(mContext.getResources().getColor(R.color.fax_status2));
                viewHolder.tv_4.setText(R.string.home7);
                viewHolder.iv_2.setImageResource(R.drawable.fax_failed);
                viewHolder.tv_4.setVisibility(View.VISIBLE);
                viewHolder.iv_2.setVisibility(View.VISIBLE);
                // A failed fax whose data8 is "1" swaps the failure label, color and icon for the
                // resending ones and leaves them visible.
                if ("1".equals(fax.getData8())){
                    viewHolder.tv_4.setTextColor(mContext.getResources().getColor(R.color.resending));
                    viewHolder.tv_4.setText(R.string.commonStr51);
                    viewHolder.iv_2.setImageResource(R.drawable.resending_icon);
                }

            }else if ("0".equals(status)){
                viewHolder.tv_4.setVisibility(View.GONE);
                viewHolder.iv_2.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Views of one list_fax_item row, looked up once when the row is inflated.
     */
    static final class ViewHolder {
        RelativeLayout rl_left_bac1;
        RelativeLayout rl_left_bac2;
        LinearLayout ll_1;
        ImageView iv_1;
        ImageView iv_2;
        TextView tv_1;
        TextView tv_2;
        TextView tv_3;
        TextView tv_4;
    }

}
