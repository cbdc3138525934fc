/*
 * Lets the user view and change a device's time zone. onCreate loads a localized zone list from
 * JSON in the assets' timezone folder and shows it in a ListView, each zone with its GMT offset.
 * Meanwhile it fetches the device state so the header can show the current zone by city name.
 * Tapping a row asks for confirmation, then posts a SETTIME command carrying the zone name to the
 * device-control URL. On success it updates the header and the cached state.
 */
package com.dalbetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.DeviceParaInfo;
import com.dalbetra.bean.DeviceStateInfo;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.Zone;
import com.dalbetra.cache.DeviceStateCache;
import com.dalbetra.task.StartAsyncTask;
import com.dalbetra.utils.DialogUtil;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.ReadTxt;
import com.dalbetra.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneChoiceActivity extends BaseActivity {
    private Context context;
    private Button back;
    private ListView listView;
    private MyAdapter adapter;
    private HttpUtil httpUtil = new HttpUtil();
    /**
     * Raw list of Zone objects from readCity. The adapter, the name lookup and the click handlers
     * all cast its elements to Zone.
     */
    private List list;
    private Gson gson = new Gson();
    private TextView curZone;
    /**
     * The device is passed in as JSON under the "curDevice" extra; its code and OpenID address
     * both the state fetch and the SETTIME post.
     */
    private LoginInfo curDevice = null;
    private DeviceStateInfo deviceState;
    /**
     * File names found in assets/timezone, used to check whether a file exists for the server
     * language.
     */
    List<String> tempList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_zone);
        context = this;
        back = (Button) findViewById(R.id.btTimeZoneBack);
        curZone = (TextView) findViewById(R.id.tv_cur_zone);
        curDevice = gson.fromJson(getIntent().getStringExtra("curDevice"), LoginInfo.class);
        try {
            String[] timezoneList = getResources().getAssets().list("timezone");
                 if(timezoneList != null) {
                     for (String s : timezoneList) {
                         tempList.add(s);
                     }
                // Picks "timezone/timezone_<tag>" for the server language tag if that file exists,
                // otherwise the English file. For example, tag "fr" uses timezone_fr only if it is
                // listed.
                if(tempList.contains("timezone_" + PtouchApplication.getInstance().serverLanTag)){
                    list = readCity(context,"timezone/timezone_" + PtouchApplication.getInstance().serverLanTag);
                }else{
                    list = readCity(context,"timezone/timezone_en");
                }
                 }
        } catch (IOException e) {
            // If the asset folder cannot be listed, onCreate stops here, before the list, adapter,
            // back handler and state fetch are set up.
            return;
        }

        listView = (ListView) findViewById(R.id.lv_time_zone);
        adapter = new MyAdapter(context);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new StartAsyncTask(this, new StartAsyncTask.IStartAsyncTask() {
            @Override
            public Object onExecute(Object... params) throws Exception {
                    return DeviceStateCache.Instance.getDeviceState1(curDevice.getDeviceCode(), curDevice.getOpenID(), true);
            }

            @Override
            public void onFinish(Object result) {
                    deviceState = (DeviceStateInfo) result;
                    // Shows the device's zone as a city name when the loaded list has it, else the
                    // raw zone name.
                    curZone.setText(getResources().getString(R.string.device_zone_cur) + fundZoneCityName(deviceState.getTimeZone()));
            }

            @Override
            public void onException(String exception) {
                DialogUtil.showDialog(TimeZoneChoiceActivity.this, exception, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TimeZoneChoiceActivity.this.finish();
                    }
                });
            }
        }).executeOnExecutor(StartAsyncTask.exec);
    }

    /**
     * Linear search by zone Name that returns the first match's CityName. An ID not in the list is
     * returned unchanged.
     */
    String fundZoneCityName(String Name){
        List<Zone> zoneList = list;
        for(Zone zone : zoneList){
            if(zone.getName().equals(Name)){
                return zone.getCityName();
            }
        }
        return Name;
    }

    /**
     * Reads the asset as text and parses it as a JSON array. If parsing fails, an empty list is
     * returned.
     */
    public ArrayList<Zone> readCity(Context context, String fileName){

            String data = null;
            ArrayList<Zone> zones = new ArrayList<>();
            try {
                data = ReadTxt.getFromAssets(fileName, context);
                JSONArray jsonArray = new JSONArray(data);
                zones = filledCityJsonData(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                return zones ;
            }
        return zones;
    }

    /**
     * Each element must be an object with "Name" and "CityName" strings. At the first element
     * missing either key, parsing stops and the zones read so far are returned. For example, if
     * element 3 lacks CityName, zones 0 to 2 are kept.
     */
    private static ArrayList<Zone> filledCityJsonData(JSONArray jsonArray){
        ArrayList<Zone> cityList = new ArrayList<>();
        for (int i = 0;i < jsonArray.length();i++){
            Zone city = new Zone();
            String name, cityName;
            try {
                name = ( (JSONObject) jsonArray.get(i) ).getString("Name");
                cityName = ( (JSONObject) jsonArray.get(i) ).getString("CityName");
            } catch (JSONException e) {
                e.printStackTrace();
                return cityList;
            }

            city.setName(name);
            city.setCityName(cityName);

            cityList.add(city);
        }
        return  cityList;
    }

    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * A single holder field, reassigned on every getView call.
         */
        private ViewHolder holder;

        public MyAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
            // row view is first inflated.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.time_zone_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.time_zone_name);
                holder.zone = (TextView) convertView.findViewById(R.id.time_zone_zone);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_item_all);
                holder.imageView = (ImageView) convertView.findViewById(R.id.time_zone_select);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final Zone zone = (Zone) list.get(position);
            // The raw offset ignores daylight saving time. java.util.TimeZone returns GMT for an
            // unknown ID, so such a row shows "GMT 00:00 ".
            long rawOffset = TimeZone.getTimeZone(zone.getName()).getRawOffset();
            holder.zone.setText(getZone(rawOffset));
            holder.name.setText(zone.getCityName());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        String cityName = ((Zone) list.get(position)).getCityName();
                        // The first listener confirms and starts the post; the second only closes
                        // the dialog. The dialog is dismissed as soon as the task starts, not when
                        // it ends.
                        DialogUtil.ShowDialog(TimeZoneChoiceActivity.this, getResources().getString(R.string.device_zone_set) +  "\"" + cityName + "\"?", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new StartAsyncTask(TimeZoneChoiceActivity.this, new StartAsyncTask.IStartAsyncTask() {
                                    @Override
                                    public Object onExecute(Object... params) throws Exception {
                                        // The zone is read from list at click time by the position
                                        // captured for this row.
                                        String zoneInfo = ((Zone) list.get(position)).getName();
                                        DeviceParaInfo deviceParaInfo = new DeviceParaInfo(PtouchApplication.Token, curDevice.getOpenID(), AppParameter.SETTIME, zoneInfo);
                                        String paraInfo = gson.toJson(deviceParaInfo);
                                        String json = httpUtil.safetySendPost(new AppParameter().DEVCTRL_URL, paraInfo);
                                        // A nonzero error code is turned into an exception
                                        // carrying the error text.
                                        ErrCodeInfo errCodeInfo = httpUtil.errAnalysis(json);
                                        if (errCodeInfo.getErrCode() != 0) {
                                            throw new Exception(errCodeInfo.toString());
                                        }
                                        // The cached state is updated only if the initial state
                                        // fetch has already stored it.
                                        if (TimeZoneChoiceActivity.this.deviceState != null)
                                            TimeZoneChoiceActivity.this.deviceState.setTimeZone(zoneInfo);
                                        // The city name returned here is appended to the header in
                                        // onFinish.
                                        return ((Zone) list.get(position)).getCityName();
                                    }

                                    @Override
                                    public void onFinish(Object result) {
                                        curZone.setText(getResources().getString(R.string.device_zone_cur) + result);
                                        DialogUtil.ShowDialog(context, getResources().getString(R.string.device_time_success));
                                    }

                                    @Override
                                    public void onException(String exception) {
                                        ToastUtil.textToastBottom(context,exception,Toast.LENGTH_SHORT);
                                    }
                                }).executeOnExecutor(StartAsyncTask.exec);
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                }
            });
            return convertView;
        }

        public class  ViewHolder{
        public TextView zone;
        public TextView name;
        public LinearLayout layout;
        public ImageView imageView;
    }
    }

    /**
     * Converts milliseconds to hours and minutes with a trailing space. For example, 19800000
     * (5.5 h) gives "GMT+5:30 ", -12600000 gives "GMT-3:30 ", and 0 gives "GMT 00:00 ".
     */
    public String getZone(long time){
        String zoneText = "";
        if(time > 0)
            zoneText = "GMT+"+String.valueOf(time / 3600000) + String.format(Locale.US, ":%02d", time % 3600000 / 60000)+" ";
            else if(time < 0){
            // The sign is stripped from the hours and the minutes come from -time, so the minus
            // sign appears once. For example, -1800000 (half an hour) gives "GMT-0:30 ".
            zoneText = "GMT-"+String.valueOf(time / 3600000).replace("-","") + String.format(Locale.US, ":%02d", -time % 3600000 / 60000)+" ";
        }else{
            zoneText = "GMT 00:00"+" ";
        }
        return zoneText;
    }
}
