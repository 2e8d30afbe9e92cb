/*
 * Shows a searchable list of cities read from a bundled JSON asset and returns the one the user
 * taps. When the base activity asks for its content view, the incoming "city_name" extra is read,
 * the asset is read into one string, parsed into CityData entries and handed to CityPickAdapter
 * together with that name. A side letter bar jumps the list to the adapter position of a letter,
 * and a city tap sends the name back as the activity result and finishes. The error view's retry
 * button only asks the base class to show the content view again once the network state is
 * positive.
 */
package com.bb.lib.component.main;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.data.CityData;
import com.app.lib.framework.SideLetterBar;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class CityPickActivity extends BaseBlueActivity {
    private CityPickAdapter cityAdapter;
    /**
     * Filled only by parseCities, in the order of the asset's array; the adapter is built on this
     * same list.
     */
    private List<CityData> cities;
    private ListView listView;
    /**
     * Null when the caller passed no "city_name" extra; it is passed to the adapter unchanged.
     */
    private String cityName;

    @Override
    public View createCustomView(ViewGroup viewGroup, LayoutInflater layoutInflater) {
        final View view = View.inflate(this, R.layout.activity_city_pick, null);
        setTitleText("城市选择");

        cityName = getIntent().getStringExtra("city_name");
        initList(view);
        return view;
    }

    @Override
    public View createDefaultView(ViewGroup viewGroup, LayoutInflater layoutInflater) {
        final View view = View.inflate(this, R.layout.view_error, null);
        bindRetryButton(view);
        return view;
    }


    /**
     * The list must be parsed before the adapter is built, because the adapter and the letter
     * lookups both work on it.
     */
    private void initList(View view) {
        cities = new ArrayList<>();
        String cityJson = readCityJson();
        parseCities(cityJson);
        cityAdapter = new CityPickAdapter(this, cities, cityName);
        listView = (ListView) view.findViewById(R.id.activity_city_pick_list);
        listView.setAdapter(cityAdapter);
        SideLetterBar letterBar = (SideLetterBar) view.findViewById(R.id.activity_city_pick_letterbar);
        letterBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // The adapter maps the tapped letter to a list position; setSelection scrolls
                // there, and the toast echoes the letter.
                int position = cityAdapter.getLetterPosition(letter);
                listView.setSelection(position);
                AppUtils.showToast(CityPickActivity.this, letter);
            }
        });
        cityAdapter.setOnCityClickListener(new CityPickAdapter.OnCityClickListener() {
            @Override
            public void onCityClick(String name) {
                // The chosen name goes back under the same "city_name" key used for the input,
                // with result code 1, so the caller reads one key both ways.
                Intent intent = new Intent();
                intent.putExtra("city_name", name);
                CityPickActivity.this.setResult(1, intent);
                CityPickActivity.this.finish();
            }
        });
    }


    private void bindRetryButton(View view) {
        View button = view.findViewById(R.id.view_error_bt);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFastClick filters out repeated taps; with a network state of zero or below
                // only a toast is shown and the error view stays.
                if (!AppUtils.isFastClick()) {
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(CityPickActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        showCustomView();
                    }
                }
            }
        });
    }

    // Reads the bundled city list; returns "" if it cannot be read completely.
    private String readCityJson() {
        // Lines are joined with no separator, which keeps the JSON valid because line breaks
        // between tokens carry no meaning.
        String string = "";
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(getResources().getAssets().open("local_config/city.json"));
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                string += line;
            }
        } catch (Exception e) {
            Log.e("wallet", e.getMessage());
            // Any read failure yields "", which makes parseCities throw on the JSONArray and leave
            // the city list empty.
            return "";
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                Log.e("wallet", e.getMessage());
            }
        }
        return string;
    }

    /**
     * Each entry needs "name" and "p"; for {"name":"X","p":"shanghai"} the city gets name X and
     * pinyin "S", the first letter of "p" in upper case.
     */
    private void parseCities(String json) {
        try {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                try {
                    final JSONObject object = array.getJSONObject(i);
                    String letter = object.getString("p");
                    CityData city = new CityData();
                    city.setName(object.getString("name"));
                    city.setPinyin(letter.substring(0, 1).toUpperCase());
                    cities.add(city);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    @Override
    public void onSkinChangeEvent(StringHolder2 object) {
        super.onSkinChangeEvent(object);
        // Redraws the rows after the base class has handled the skin change.
        cityAdapter.notifyDataSetChanged();
    }
}
