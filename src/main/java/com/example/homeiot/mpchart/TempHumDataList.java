/*
 * Shows one sensor's history as a line chart, with a temperature/humidity switch for devices of
 * type "25711". onCreate reads the device from the Intent and the session from preferences,
 * registers a broadcast receiver and POSTs for the history. On success the cached rows for this
 * master and device are replaced in the local DAO. getLineData2 then reads one channel back from
 * that store, and showChart draws it. flagCh (the shown channel) and flagCount (its row count) are
 * shared state: getLineData2 must run before showChart, since the zoom depends on the count and
 * the Y range on flagCh.
 */
package com.example.homeiot.mpchart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.RFdataDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.RFdata;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.ExitAgainLogin;
import com.example.homeiot.R;
import com.example.homeiot.add_zigbee_device.AddZigbeeSensorActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.example.homeiot.utils.getTime;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：温湿度历史曲线页面
 */
public class TempHumDataList extends Activity {
    private LinearLayout ll_tempORhem, ll_temp, ll_hum;
    private List<String> nameList;
    private List<String> stateList;
    /**
     * Date of the previous row in getRFdataListForDataBase, so a row on the same date shows only
     * its time; it starts as "0" and is kept between calls.
     */
    private String tempData = "0";
    private RfdataListAdapter rfdataListAdapter;
    private RFdataDao rFdataDao;
    private RoomDao roomDao;
    private List<RFdata> rFdatas;
    private List<Room> rooms;
    private String MasterIdAtPresent, userAuthority;
    /**
     * Default used when the "is_version" preference is absent.
     */
    private int version = 1;
    private String flag, deviceId, deviceType, token;
    private MsgReceiver msgReceiver;
    private LineChart mLineChart;
    private int tempORhum = 0;
    TextView tv_titlename;
    TextView tv_date, tv_data;
    /**
     * Number of rows loaded by the last getLineData2 call; showChart uses it to set the horizontal
     * zoom.
     */
    private  int flagCount = 0 ;
    private String flagCh = "1"; //flagCh  1：温度   2：湿度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_temp_data_list);
        // Overwritten below from preferences, whose default is "2".
        userAuthority = "0";

        ll_tempORhem = (LinearLayout) findViewById(R.id.ll_tempORhem);
        ll_temp = (LinearLayout) findViewById(R.id.ll_temp);
        ll_hum = (LinearLayout) findViewById(R.id.ll_hum);
        tv_titlename = (TextView) findViewById(R.id.tv_titlename);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_data = (TextView) findViewById(R.id.tv_data);

        tv_date.setText("");
        tv_data.setText("");

        //广播的注册
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        this.registerReceiver(msgReceiver, intentFilter);

        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        deviceId = intent.getStringExtra("deviceId");
        deviceType = intent.getStringExtra("deviceType");
        To.log("deviceId:" + deviceId + " deviceType:" + deviceType);
        // Only this type gets the temperature/humidity toggle row; other types show the chart
        // without it.
        if (deviceType.equals("25711")) {
            ll_tempORhem.setVisibility(View.VISIBLE);

        }

        MasterIdAtPresent = PrefUtils.getString(TempHumDataList.this, "is_masterid_atpresent", "");
        userAuthority = PrefUtils.getString(getApplication(), "is_user_authority", "2");
        version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
        token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");

        rFdataDao = new RFdataDao(this);
        rFdatas = new ArrayList<RFdata>();
        // First page, up to 100 rows; the empty channel argument makes the success callback always
        // draw temperature.
        getDeviceRFdataListHttp(deviceId, deviceType, 1, 100, "");

        //添加图标
        mLineChart = (LineChart) findViewById(R.id.chart1);

    }

    /**
     * 温度
     */
    public void tempOnClick(View view) {
        // The chosen tab is made transparent and the other grey, marking the active channel.
        ll_temp.setBackgroundColor(getResources().getColor(R.color.transparent));
        ll_hum.setBackgroundColor(getResources().getColor(R.color.LightGrey));

        // flagCh must be set before showChart, which picks the Y range from it rather than from
        // the data.
        flagCh = "1";
        // getLineData2 also refreshes flagCount, so it has to run before showChart reads it.
        LineData mLineData = getLineData2("1");
        showChart(mLineChart, mLineData, Color.rgb(176, 224, 230), flagCount);

        tv_date.setText("");
        tv_data.setText("");
    }

    /**
     * 湿度
     */
    public void humOnClick(View view) {
        // Mirror of tempOnClick for channel "2".
        ll_temp.setBackgroundColor(getResources().getColor(R.color.LightGrey));
        ll_hum.setBackgroundColor(getResources().getColor(R.color.transparent));

        flagCh = "2";
        LineData mLineData = getLineData2("2");
        showChart(mLineChart, mLineData, Color.rgb(176, 224, 230), flagCount);

        // Clears the readout of any point selected on the previous channel.
        tv_date.setText("");
        tv_data.setText("");
    }

    /**
     * 图标设置
     *
     * @param lineChart
     * @param lineData
     * @param color
     * @param count
     */
    private void showChart(LineChart lineChart, LineData lineData, int color, int count) {
        lineChart.setData(lineData);
        lineChart.setDrawBorders(false);
        lineChart.setDescription("");// 数据描述
        // 如果没有数据的时候，会显示这个，类似ListView的EmptyView
        lineChart.setNoDataTextDescription("no data!");
        // 设置是否显示表格颜色
        lineChart.setDrawGridBackground(false); // 是否显示表格颜色
        // 是否可以触摸
        lineChart.setTouchEnabled(true);
        // 是否可以拖拽
        lineChart.setDragEnabled(true);
        // 是否可以缩放 x和y轴, 默认是true
        lineChart.setScaleEnabled(true);
        lineChart.setScaleXEnabled(true);
        // Only horizontal zoom is allowed, so the fixed Y range set below stays in view.
        lineChart.setScaleYEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setPinchZoom(false);
        // 数据点多于30个时按比例横向放大
        float scaleFactor = 1;
        // Zooms so about 30 points fit across the view. For example, 90 rows give scaleFactor 3.
        // Thirty or fewer rows stay at 1. zoom multiplies the current scale, so a redraw divides
        // by it first.
        if (count > 30) {
            scaleFactor = count / 30f;
        }
        mLineChart.zoom(scaleFactor / mLineChart.getViewPortHandler().getScaleX(), 1f, 0, 0);
        YAxis yAxis = lineChart.getAxisLeft();// 左边Y轴
        //设置Y轴范围
        if (flagCh.equals("1")){
            // Temperature axis spans -20 to 70; humidity, in the else branch, spans 0 to 100.
            yAxis.setAxisMaxValue(70);
            yAxis.setAxisMinValue(-20);
       }else{
            yAxis.setAxisMaxValue(100);
            yAxis.setAxisMinValue(0);
        }

        XAxis xAxis = lineChart.getXAxis();// 获得X轴对象
        //显示X轴
        xAxis.setEnabled(true);
        // 显示X轴的轴线,默认显示
        xAxis.setDrawAxisLine(true);
        // 显示X轴网格线
        xAxis.setDrawGridLines(true);
        //是否显示label
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setAvoidFirstLastClipping(false);
        // Draws the line left to right over 2.5 seconds, replayed on each redraw.
        lineChart.animateX(2500);
    }

    /**
     * 图标曲线设置
     *
     * @param ch
     * @return
     */
    private LineData getLineData2(String ch) {
        // rFdatas is reloaded in place because the selection listener below indexes into this same
        // list by x position.
        rFdatas.clear();
        rFdatas.addAll(rFdataDao.findOfCh(MasterIdAtPresent, deviceId, ch));
        tv_data.setText("");
        // Later passed to showChart as the count, so 45 rows zoom by 1.5.
        flagCount  = rFdatas.size();

        //将 x 轴的数据传入数组中
        ArrayList<String> xValues = new ArrayList<String>();
        for (int k = 0; k < rFdatas.size(); k++) {
            // Label is the date from index 8 onward plus "日" plus the first five time characters,
            // so a time of "12:34:56" contributes "12:34". Short strings get an empty label to
            // keep labels aligned with entries.
            if (rFdatas.get(k).getDate().length() > 8 && rFdatas.get(k).getTime().length() > 5) {
                xValues.add(rFdatas.get(k).getDate().substring(8, rFdatas.get(k).getDate().length()) + "日" + rFdatas.get(k).getTime().substring(0, 5));
            }else{
                xValues.add("");
            }
        }

        // y 轴的数据
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        for (int k = 0; k < rFdatas.size(); k++) {
            // The stored state is an integer in hundredths, so "2345" plots as 23.45; k is the x
            // index that matches the label at the same position.
            yValues.add(new Entry(To.strNumToIntNum(rFdatas.get(k).getState()) / 100f, k));
        }

        String bottomTitle;
        if (ch.equals("1")) {
            bottomTitle = "温度曲线图";
        } else {
            bottomTitle = "湿度曲线图";
        }
        // y轴数据集合
        LineDataSet set = new LineDataSet(yValues, bottomTitle);

        // 用 y 轴的集合来设置参数
        set.setLineWidth(1.75f); // 线宽
        set.setDrawCubic(true);
        set.setColor(Color.GREEN);// 显示颜色
        set.setDrawHorizontalHighlightIndicator(false);
        set.setHighLightColor(Color.BLUE);
        // Replaced on every call; the listener captures this call's ch for its unit text and reads
        // the selected row back from rFdatas by the entry's x index.
        mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                // Unlike the axis labels, this builds the date text from the selected row without
                // the length check.
                tv_date.setText(rFdatas.get(entry.getXIndex()).getDate().substring(8,rFdatas.get(entry.getXIndex()).getDate().length()) + "日" + rFdatas.get(entry.getXIndex()).getTime().substring(0, 5));
                String dataTitle = "", dataEnd = "";
                if (ch.equals("1")) {
                    dataTitle = "温度:";
                    dataEnd = "°C";
                }else{
                    dataTitle = "湿度:";
                    dataEnd = "%";
                }
                // Same hundredths conversion as the plotted value, so the readout matches the
                // point.
                tv_data.setText(dataTitle + To.strNumToIntNum(rFdatas.get(entry.getXIndex()).getState()) / 100f + dataEnd);
            }

            @Override
            public void onNothingSelected() {

            }
        });
        set.setDrawCircleHole(false);
        set.setCircleSize(1f);
        set.setCircleColor(Color.GREEN);
        // Zero text size hides the per-point value labels.
        set.setValueTextSize(0);

        ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();// y轴数据集合
        lineDataSets.add(set);

        // One data set paired with the x labels; entries and labels share indexes.
        LineData mLineData = new LineData(xValues, set);
        return mLineData;
    }

    /**
     * 温湿度曲线 历史记录
     */
    private void getRFdataListForDataBase(String ch) {
        // 初始化要显示的数据
        rFdatas = new ArrayList<RFdata>();
        // Reads the same per-channel rows as the chart and turns them into parallel name and state
        // lists of equal length for RfdataListAdapter.
        rFdatas.addAll(rFdataDao.findOfCh(MasterIdAtPresent, deviceId, ch));
        nameList = new ArrayList<String>();
        stateList = new ArrayList<String>();
        for (int i = 0; i < rFdatas.size(); i++) {
            String data = rFdatas.get(i).getDate();
            String time = rFdatas.get(i).getTime();
            if (deviceType.equals("25711")) {
                String rfdataId = rFdatas.get(i).getRfdataId();
                String value = rFdatas.get(i).getState();
                // For this type a zero value is skipped, so the two lists can be shorter than
                // rFdatas.
                if (!value.equals("0")) {
                    // Values are hundredths, so "2150" becomes 21.5.
                    double numValue = Integer.parseInt(value) / 100.0;

                    if (tempData.equals(data)) {
                        // rfdataId "1" is labelled temperature; any other id is labelled humidity.
                        if (rfdataId.equals("1")) {
                            nameList.add("   " + time);
                            stateList.add("温度 " + numValue + "°");
                        } else {
                            nameList.add("   " + time);
                            stateList.add("湿度 " + numValue + "%");
                        }
                    } else {
                        if (rfdataId.equals("1")) {
                            nameList.add(data + "   " + time);
                            stateList.add("温度 " + numValue + "°");
                        } else {
                            nameList.add(data + "   " + time);
                            stateList.add("湿度 " + numValue + "%");
                        }
                        tempData = data;
                    }
                }
            } else if (deviceType.equals("25111")) {
                // State "1" is shown as 关 (off), and any other state as 开 (on).
                if (rFdatas.get(i).getState().equals("1")) {
                    nameList.add(data + "  " + time);
                    stateList.add("     关");
                } else {
                    nameList.add(data + "  " + time);
                    stateList.add("     开");
                }
            } else {
                // Any other device type lists every row as 触发 (triggered), printing the date only
                // when it changes.
                if (tempData.equals(data)) {
                    nameList.add("   " + time);
                    stateList.add("    触发");
                } else {
                    nameList.add(data + "  " + time);
                    stateList.add("    触发");
                    tempData = data;
                }
            }
        }
        rfdataListAdapter = new RfdataListAdapter();

    }

    /**
     * 通过Http获取网关下设备传感器历史记录信息。
     *
     * @param deviceId 设备id
     */
    public void getDeviceRFdataListHttp(final String deviceId, String type, int page, int limie, final String jiguangCh) {
        // The last argument names the channel that triggered a refresh; an empty string means a
        // first load.
        To.log("getDeviceRFdataListHttp deviceId：" + deviceId);

        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");    //表单形式
        try {
            // Form fields are joined as plain text, so "25711", page 1 and limit 100 give
            // type=25711&page=1&limit=100.
            StringEntity stringEntity = new StringEntity("device_id=" + deviceId + "&type=" + type + "&page=" + page + "&limit=" + limie, "UTF-8");
            params.setBodyEntity(stringEntity);
        } catch (UnsupportedEncodingException e) {
            // If encoding fails the body stays unset, and the request is still sent below.
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_sensor_loglist, params, new RequestCallBack<String>() {
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("getDeviceRFdataListHttp result:" + result);
                JSONObject codeObj = null;
                try {
                    // An unparsable response shows a toast and ends here, leaving the cached rows
                    // and the chart untouched.
                    codeObj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    To.tos(TempHumDataList.this, "温湿度历史记录获取错误！");
                    return;
                }
                String code = codeObj.optString("code");
                String msg = codeObj.optString("msg");
                // Any other code is treated as failure; the message text then decides whether to
                // send the user to log in again.
                if (code.equals("200")) {
                    try {
                        JSONArray jsonarray = codeObj.getJSONArray("data");
                        int jsonarrayLength = jsonarray.length();
                        // The cached rows for this master and device are deleted before inserting,
                        // so the store holds only this response; a JSON error part-way leaves a
                        // partial set.
                        int c = rFdataDao.deleteOfMIdandDId(MasterIdAtPresent, deviceId);
                        To.log(" 温湿度历史记录表删除条目：" + c);
                        for (int i = 0; i < jsonarrayLength; i++) {
                            JSONObject deviceObj = jsonarray.getJSONObject(i);
                            // The "time" field serves both as the timestamp for the date and time
                            // strings and as the row id passed to the DAO.
                            long rfdataId = deviceObj.optInt("time");
                            String ch = deviceObj.optString("ch");
                            String state = deviceObj.optString("value");
                            String date = getTime.timestampToData(rfdataId);
                            String time = getTime.timestampToDatatime(rfdataId);
                            rFdataDao.add(ch, MasterIdAtPresent, deviceId, date, time, state, rfdataId + "", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        To.tos(TempHumDataList.this, "温湿度历史记录json错误！");
                    }
                    // This runs even after a JSON error, so the chart redraws from whatever rows
                    // were stored.
                    To.log("jiguangCh:" + jiguangCh + " flagCh:" + flagCh);
                    // An empty channel (first load) forces temperature; a pushed channel redraws
                    // only if it matches the one on screen, otherwise the new rows are stored but
                    // the chart is left as it is.
                    if (jiguangCh.equals("")){
                        flagCh = "1";
                        LineData mLineData = getLineData2("1");
                        showChart(mLineChart, mLineData, Color.rgb(176, 224, 230), flagCount);
                    }else if (jiguangCh.equals("1") && flagCh.equals("1")){
                        LineData mLineData = getLineData2("1");
                        showChart(mLineChart, mLineData, Color.rgb(176, 224, 230), flagCount);
                    }else if(jiguangCh.equals("2") && flagCh.equals("2")){
                        LineData mLineData = getLineData2("2");
                        showChart(mLineChart, mLineData, Color.rgb(176, 224, 230), flagCount);
                    }

                } else {
                    To.tos(TempHumDataList.this, "温湿度历史记录获取错误！");
                    // The message is compared exactly; only this text opens the re-login screen.
                    if (msg.equals("账号或者token无效，请重新登入")) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), ExitAgainLogin.class);
                        startActivity(intent);
                    }
                }
            }

            public void onFailure(HttpException error, String msg) {
                // Network failures only show a toast; nothing is deleted or redrawn.
                To.tos(TempHumDataList.this, "射频传感器获取网络失败");
            }

        });
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so refreshes arrive only while this
     * screen exists.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("flag");
            To.log("温度湿度曲线里的广播接收着：" + flag);
            // Only this flag triggers a refetch, with a larger limit of 500 and the pushed
            // channel, so the redraw rule in the callback applies.
            if (flag.equals("jiguangtuisong-TempHumDataList-s")) {
                getDeviceRFdataListHttp(deviceId, deviceType, 1, 500, intent.getStringExtra("ch"));
            }

        }
    }

    /**
     * Serves nameList and stateList, which must be built by getRFdataListForDataBase before the
     * adapter is queried.
     */
    class RfdataListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes from nameList alone, and getView reads stateList at the same
            // position, so both lists must stay equal in length.
            return nameList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 1.初始化布局 view
            View view;
            // Reuses a recycled row view when one is supplied and inflates a new one otherwise.
            if (convertView == null) {
                view = View.inflate(TempHumDataList.this, R.layout.sensor_history_item, null);
            } else {
                view = convertView;
            }

            // 2.初始化控件
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_state = (TextView) view.findViewById(R.id.tv_state);

            tv_name.setText(nameList.get(position));
            tv_state.setText(stateList.get(position));

            return view;

        }
    }

    public void settingOnClick(View view) {
        // Only authority "1" or "3" may open the device editor; the preference default "2" is
        // refused.
        if (userAuthority.equals("1") || userAuthority.equals("3")) {
            Intent intent = new Intent();
            intent.setClass(TempHumDataList.this, AddZigbeeSensorActivity.class);
            // "update" with the id and type opens the editor on this existing device rather than
            // adding a new one.
            intent.putExtra("flag", "update");
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("type", deviceType);
            startActivity(intent);
        } else {
            To.tos(getApplicationContext(), "非管理员，无权限！");
        }
    }

    //点击回退键
    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(msgReceiver);
    }
}
