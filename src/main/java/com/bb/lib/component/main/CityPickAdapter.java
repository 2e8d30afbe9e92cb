/*
 * Builds a two-type list adapter for picking a city: a location row on top, then city rows grouped
 * under first-letter headers. The constructor inserts a placeholder entry at index 0 of the list
 * for the location row. In one pass it records where each run of equal pinyin first letters
 * starts, which getLetterPosition uses to jump to a letter. getView compares each city's first
 * letter with its neighbours to decide whether to show the header and the divider. Taps on a city
 * name go to the registered OnCityClickListener.
 */
package com.bb.lib.component.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.data.CityData;
import com.app.lib.framework.SkinManager;
import com.bb.lib.util.AppUtils;
import com.bb.lib.utils.PinyinUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 城市选择适配器
 */
public class CityPickAdapter extends BaseAdapter{
	/**
	 * Type 0 is the location row at position 0 and type 1 covers every city row, so
	 * getItemViewType must only return values below this count.
	 */
	private static final int VIEW_TYPE_COUNT = 2;
	private Context context;
	private LayoutInflater inflater;
	/** 城市列表数据*/
	private List<CityData> cityList;
	/** 当前定位信息*/
	private String locationName;
	private OnCityClickListener listener;
	/** 首字母在listView中的位置, 用于存储字母第一次出现的位置*/
	private HashMap<String, Integer> letterPositions;
	/** 根据ListView的当前位置获取对应的首字母*/
	private String[] letters;

	@Override
	public Object getItem(int position) {
		return getCity(position);
	}

	/**
	 * Inserts a placeholder into the list it is given, so the caller's list grows by one and
	 * passing the same list again adds a second placeholder. For each index whose first letter
	 * differs from the previous one, it stores that index and the letter; if a letter comes back
	 * in a later run, the later index overwrites the earlier one. Example: first letters X, A, A,
	 * B at indexes 0–3 give A→1 and B→3, with letters[1]="A", letters[3]="B" and null at index 2.
	 */
	public CityPickAdapter(Context context, List<CityData> cityList,
	                       String locationName){
		this.context = context;
		this.cityList = cityList;
		this.locationName = locationName;
		inflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so the adapter still has one row: the location
		// placeholder.
		if (cityList == null){
			cityList = new ArrayList<>();
			this.cityList = cityList;
		}
		//添加定位
		cityList.add(0, new CityData("定位", "0"));
		int count = cityList.size();
		letterPositions = new HashMap<>();
		letters = new String[count];
		for (int i=0;i<count;i++){
			//当前汉语拼音首字母
			String currentNode = PinyinUtils.getFirstLetter(cityList.get(i).getPinyin());
			//上一个汉语拼音首字母，如果不存在即为空字符串
			String preNode = (i >= 1) ? PinyinUtils.getFirstLetter(cityList.get(i - 1).getPinyin()) : "";
			if(!TextUtils.equals(currentNode, preNode)){
				letterPositions.put(currentNode, i);
				letters[i] = currentNode;
			}
		}
	}

	/**
	 * 获取首字母在listView中的位置
	 */
	public int getLetterPosition(String letter) {
		// Returns -1 when no run starts with the letter, so callers must check for it before using
		// the result as a position.
		Integer pos = letterPositions.get(letter);
		return pos == null ? -1 : pos;
	}

	@Override
	public int getViewTypeCount(){
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position){
		// Position 0 maps to type 0 and every later position maps to type 1.
		return position >= 1 ? 1 : position;
	}

	@Override
	public int getCount(){
		return cityList == null ? 0 : cityList.size();
	}

	public CityData getCity(int position){
		return cityList == null ? null : cityList.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		switch (getItemViewType(position)){
			// The location row ignores convertView and inflates a fresh view on every call, so it
			// never sets a ViewHolder tag; the name and the skin's icon are bound again each time.
			case 0://LOCATION
				//定位
				convertView = inflater
						.inflate(AppResources.layout.adapter_view_city_pick_location, parent, false);
				TextView tvLocation = (TextView) convertView
						.findViewById(AppResources.id.adapter_view_city_pick_tv_location);
				ImageView ivLocation = (ImageView) convertView
						.findViewById(AppResources.id.adapter_view_city_pick_iv_location);
				tvLocation.setText(locationName);
				//定位图标
				Glide.with(context).load(SkinManager.getImagePath("LocationIcon",
						"iconUrlNor")).into(ivLocation);
				break;
			case 1://CITY
				//城市列表
				ViewHolder holder;
				// The adapter keeps two view types, so a recycled view reaching this branch came
				// from a city row and its tag is a ViewHolder.
				if (convertView != null){
					holder = (ViewHolder) convertView.getTag();
				}else{
					convertView = inflater.inflate(AppResources.layout.adapter_view_city_pick_list, parent,
							false);
					holder = new ViewHolder();
					holder.letterView = (TextView) convertView
							.findViewById(AppResources.id.adapter_view_city_pick_list_tv_letter);
					holder.cityView = (TextView) convertView
							.findViewById(AppResources.id.adapter_view_city_pick_list_tv_city);
					holder.lineView = convertView.findViewById(AppResources.id.adapter_view_city_pick_list_line);
					convertView.setTag(holder);
				}
				//非定位情况下
				if (position >= 1 && position <= cityList.size() - 1){
					final String cityName = cityList.get(position).getName();
					holder.cityView.setText(cityName);
					//该城市汉语拼音首字母
					String currentLetter = PinyinUtils.getFirstLetter(cityList.get(position)
							.getPinyin());
					// For position 1 the previous entry is the location placeholder, so the first
					// city shows its header unless its letter matches the placeholder's.
					String preLetter = (position >= 1) ? PinyinUtils
							.getFirstLetter(cityList.get(position - 1).getPinyin()) : "";
					//下一个城市拼音首字母,如果不存在即设定为当前字母
					String nextLetter = (position < cityList.size() - 1) ? PinyinUtils
							.getFirstLetter(cityList.get(position + 1).getPinyin()) : currentLetter;
					//根据上一个字母和当前字母进行比较，如果不同则表明开始了一个新的字母，如果相同则不显示
					if (!TextUtils.equals(currentLetter, preLetter)){
						holder.letterView.setVisibility(View.VISIBLE);
						holder.letterView.setText(currentLetter);
					}else{
						holder.letterView.setVisibility(View.GONE);
					}
					//如果下个字母与当前字母不同则表明是当前字母的最后一项
					if (TextUtils.equals(currentLetter, nextLetter)){
						holder.lineView.setVisibility(View.VISIBLE);
					}else{
						holder.lineView.setVisibility(View.GONE);
					}
					// The listener is set again on every bind so that cityName matches the row now
					// shown, not the row the recycled view held before. isFastClick drops rapid
					// repeat taps, and a tap does nothing when no listener is set.
					holder.cityView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v){
							if (AppUtils.isFastClick()){
								return;
							}
							if (listener != null){
								listener.onCityClick(cityName);
							}
						}
					});
				}
				break;
		}
		return convertView;
	}

	public void setOnCityClickListener(OnCityClickListener listener){
		this.listener = listener;
	}

	public interface OnCityClickListener{
		void onCityClick(String city);
	}

	public static class ViewHolder{
		TextView letterView;
		TextView cityView;
		View lineView;
	}
}
