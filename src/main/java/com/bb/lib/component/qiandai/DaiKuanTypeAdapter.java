/*
 * Turns a list of loan-type entries into grid cells, each with a title, amount range, optional
 * crowd and terms rows, an icon and a background image. The constructor copies every entry's id,
 * in list order, into a separate array. getView inflates a cell the first time and reuses it later
 * through a holder stored as the view's tag, then fills in the text and images for that position.
 * A tap on the last entry opens DaiHuanActivity with that entry's id. A tap on any other entry
 * opens TuiJianItemActivity with the whole id array and the tapped position.
 */
package com.bb.lib.component.qiandai;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.lib.R;
import com.bb.lib.data.DaiKuanTypeData;
import com.bb.lib.util.AppUtils;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class DaiKuanTypeAdapter extends BaseAdapter {
    private Context context;
    private RequestManager requestManager;
    private List<DaiKuanTypeData> dataList = null;
    private int[] iconIds;
    private int[] imageIds;
    /**
     * Filled once in the constructor from dataList, so entries added to or removed from the list
     * later are not reflected here.
     */
    private String[] ids;

    public DaiKuanTypeAdapter(Context context, RequestManager requestManager,
                              List<DaiKuanTypeData> dataList,
                              int[] iconIds,
                              int[] imageIds) {
        this.context = context;
        this.dataList = dataList;
        this.requestManager = requestManager;
        this.iconIds=iconIds;
        this.imageIds=imageIds;
        // One slot per entry, e.g. a list of four entries gives a four-element array indexed like
        // the list.
        ids = new String[dataList.size()];
        for (int i=0;i<dataList.size();i++){
            ids[i]=dataList.get(i).getId();
        }
    }
    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DaiKuanTypeViewHolder holder = null;
        // A null convertView means no recycled cell is available, so the layout is inflated and
        // its child lookups are cached once in a holder; otherwise the cached holder is read back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_qiandai, null);
            holder = new DaiKuanTypeViewHolder();
            holder.titleView = convertView.findViewById(R.id.adapter_qiandai_tv_title);
            holder.peopleView = convertView.findViewById(R.id.adapter_qiandai_tv_people);
            holder.moneyView = convertView.findViewById(R.id.adapter_qiandai_tv_money);
            holder.conditionView = convertView.findViewById(R.id.adapter_qiandai_tv_condition);
            holder.iconView = convertView.findViewById(R.id.adapter_qiandai_iv_icon);
            holder.bgView = convertView.findViewById(R.id.adapter_qiandai_iv_bg);
            holder.itemGroup = convertView.findViewById(R.id.adapter_qiandai_group);
            holder.peopleGroup = convertView.findViewById(R.id.adapter_qiandai_tv_people_group);
            holder.conditionGroup = convertView.findViewById(R.id.adapter_qiandai_tv_condition_group);
            convertView.setTag(holder);
        } else {
            holder = (DaiKuanTypeViewHolder) convertView.getTag();
        }
        //赋值
        if (!TextUtils.isEmpty(dataList.get(position).getAmountLimitBegin())){
            // Builds the range from both bounds, e.g. "1000" and "5000" give "1000 - 5000元"; only
            // the lower bound is checked for emptiness.
            holder.moneyView.setText(dataList.get(position).getAmountLimitBegin()+
                    " - "+dataList.get(position).getAmountLimitEnd()+"元");
        }
        if (!TextUtils.isEmpty(dataList.get(position).getName())){
            holder.titleView.setText(dataList.get(position).getName());
        }
        if (TextUtils.isEmpty(dataList.get(position).getCrowd())){
            // The group is hidden but still takes up space, so grid cells keep the same height. It
            // is made visible again below, for a recycled view that had it hidden.
            holder.peopleGroup.setVisibility(View.INVISIBLE);
        }else {
            holder.peopleView.setText(dataList.get(position).getCrowd());
            holder.peopleGroup.setVisibility(View.VISIBLE);
        }
        // Same show-or-hide rule as the crowd row, applied to the terms row.
        if (TextUtils.isEmpty(dataList.get(position).getTerms())){
            holder.conditionGroup.setVisibility(View.INVISIBLE);
        }else {
            holder.conditionView.setText(dataList.get(position).getTerms());
            holder.conditionGroup.setVisibility(View.VISIBLE);
        }
        //图片
        requestManager.load(iconIds[position]).into(holder.iconView);
        requestManager.load(imageIds[position]).into(holder.bgView);
        //设置监听
        holder.itemGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters out rapid repeated taps so only one activity is started.
                if (!AppUtils.isFastClick()){
                    Intent intent=new Intent();
                    // With four entries, a tap on position 3 opens DaiHuanActivity with the fourth
                    // id, and positions 0 to 2 open the recommendation screen.
                    if (position==dataList.size()-1){
                        intent.putExtra("id",dataList.get(dataList.size()-1).getId());
                        intent.setClass(context, DaiHuanActivity.class);
                    }else {
                        intent.putExtra("position",position);
                        intent.putExtra("title","为您推荐");
                        intent.putExtra("type",1);
                        // The full id array is passed, and the "position" extra selects which
                        // entry the screen starts on.
                        intent.putExtra("id",ids);
                        intent.setClass(context, TuiJianItemActivity.class);
                    }
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }



    /**
     * Holds the child views found once per inflated cell, so getView skips repeated findViewById
     * calls on reuse.
     */
    private class DaiKuanTypeViewHolder {
        private TextView titleView;//标题
        private TextView peopleView;//用户人群
        private TextView moneyView;//钱多少
        private TextView conditionView;//申请条件
        private ImageView iconView;//图标
        private ImageView bgView;//背景图
        private ViewGroup itemGroup;//包裹视图
        private LinearLayout peopleGroup;//用户人群加载视图
        private LinearLayout conditionGroup;//申请条件加载视图
    }
}
