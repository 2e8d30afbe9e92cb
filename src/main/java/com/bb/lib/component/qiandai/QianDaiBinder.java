/*
 * Binds one list row that contains a grid of loan types plus a location bar and a "more" link.
 * onCreateViewHolder delegates to createViewHolder, and onBindViewHolder casts the item to
 * BinderQianDaiData and passes it to bindData. Each bind sets a new DaiKuanTypeAdapter on the
 * grid, using the fixed icon and image resource arrays. It also wires the "more" and location taps
 * and shows the city from AppConfig, or starts location lookup when no city is known. Location
 * taps go to the listener set through setLocationClickListener.
 */
package com.bb.lib.component.qiandai;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.data.BinderQianDaiData;
import com.app.lib.framework.CustomGridView;
import com.app.lib.framework.LocationHelper;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bumptech.glide.Glide;

import me.drakeet.multitype.ItemViewBinder;

public class QianDaiBinder extends ItemViewBinder {
    private Context context;
    private OnLocationClickListener locationListener;
    /**
     * Created once in the constructor and reused by every bind that finds no city.
     */
    private LocationHelper locator;//定位工具
    /**
     * Paired by index with imageIds, so grid position i gets icon i and background i; the grid
     * adapter reads both arrays by position.
     */
    private int[] iconIds = {R.mipmap.icon_qiandai_xiaoe,
            R.mipmap.icon_qiandai_dae,
            R.mipmap.icon_qiandai_dixi,
            R.mipmap.icon_qiandai_xinyk};
    private int[] imageIds = {R.mipmap.image_qiandai_xiaoe,
            R.mipmap.image_qiandai_dae,
            R.mipmap.image_qiandai_dixi,
            R.mipmap.image_qiandai_xinyk};

    /**
     * Must be set before the location group is tapped, because bindData calls the listener
     * directly.
     */
    public void setLocationClickListener(OnLocationClickListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Receives the location TextView, so the handler can update the shown city.
     */
    public interface OnLocationClickListener {
        void onLocationClick(View view);
    }

    public QianDaiBinder(Context context) {
        this.context = context;
        this.locator= new LocationHelper(context);
    }

    /**
     * NonNull is applied as an annotation on return values and parameters.
     */
    @NonNull
    @Override
    protected QianDaiViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Delegates to createViewHolder, which is protected and can be overridden to supply a
        // different holder.
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected QianDaiViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        final View view = inflater.inflate(R.layout.binder_qiandai_item, parent, false);
        return new QianDaiViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts assume this binder is registered only for BinderQianDaiData items with
        // QianDaiViewHolder holders; any other type throws ClassCastException.
        bindData((QianDaiViewHolder) holder, (BinderQianDaiData) item);
    }

    /**
     * Each call builds a fresh grid adapter from data.getData(), so rebinding a recycled row drops
     * the previous row's adapter and its id snapshot.
     */
    protected void bindData(@NonNull final QianDaiViewHolder holder, @NonNull final BinderQianDaiData data) {
        //设置不能得到焦点
        holder.gridView.setFocusableInTouchMode(false);
        /**
         * 设置adapter
         */
        holder.gridView.setAdapter(new DaiKuanTypeAdapter(context,
                Glide.with(context), data.getData(),
                iconIds, imageIds));
        /**
         * 设置监听事件
         */
        holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "More" always opens the recommendation screen at position 0, with the ids taken
                // from the bound data.
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "为您推荐");
                    intent.putExtra("type", 1);
                    intent.putExtra("position", 0);
                    intent.putExtra("id",data.getIds());
                    intent.setClass(context, TuiJianItemActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        /**
         * 设置监听事件
         */
        holder.locationGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes locationText, not the tapped group, to the listener.
                if (!AppUtils.isFastClick()) locationListener.onLocationClick(holder.locationText);
            }
        });

        /**
         * 处理数据
         */
        if (TextUtils.isEmpty(AppConfig.cityName)) {
            // An empty AppConfig.cityName starts a location lookup and hands locationText to the
            // locator.
            Logger.info("DaiKuanBinder", "没有获取到城市，开启定位");
            //没有城市时开始定位
            locator.startLocation(holder.locationText);
        } else {
            Logger.info("DaiKuanBinder", "城市: " + AppConfig.cityName);
            holder.locationText.setText(AppConfig.cityName);
            // Every bind that finds a known city posts it as a StringHolder on the default
            // EventBus, in addition to showing it.
            org.greenrobot.eventbus.EventBus.getDefault().post(new StringHolder(AppConfig.cityName));
        }
        /**
         * 设置推荐图标
         */
        Glide.with(context)
                .load(SkinManager.getImagePath("QianDaiTuiJian", "iconUrlNor"))
                .into(holder.recommendIcon);
    }

    /**
     * 创建viewholder
     */
    public class QianDaiViewHolder extends RecyclerView.ViewHolder {
        private TextView locationText;
        private LinearLayout locationGroup;
        private ImageView recommendIcon;
        private RelativeLayout moreLayout;
        private CustomGridView gridView;
        public QianDaiViewHolder(View itemView) {
            super(itemView);
            locationText = itemView.findViewById(R.id.fragment_qiandai_location);
            locationGroup = itemView.findViewById(R.id.fragment_qiandai_ll_location);
            recommendIcon = itemView.findViewById(R.id.fragment_qiandai_iv_tuijian);
            moreLayout = itemView.findViewById(R.id.fragment_qiandai_rl_more);
            gridView = itemView.findViewById(R.id.fragment_qiandai_list);
        }
    }
}
