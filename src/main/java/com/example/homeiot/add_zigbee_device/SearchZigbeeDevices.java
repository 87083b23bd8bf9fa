/*
 * Screen for adding devices to the current master. A fixed four-entry list opens add screens, and
 * a grid shows devices fetched from the server for masterId. Six parallel lists hold the grid
 * entries, one index per device, and AreaListAdapter reads them directly. The manual mode fetches
 * once with type "99999". The auto mode starts a polling thread that requests type "0" about every
 * eight seconds until flagStopThread or a newer thread ends it. Tapping an entry opens a per-type
 * add screen; a long press, or a tap on an offline entry, leads to a delete command. A broadcast
 * closes the screen when the stored authority is not "1" or "3".
 */
package com.example.homeiot.add_zigbee_device;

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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AddCameraLANActivity;
import com.example.homeiot.add_device.AddWifiNextActivity;
import com.example.homeiot.add_device.MyAddDeviceListListViewAdapter;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.lock.LockUserManageDelActivity;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the grid state shared by the HTTP callbacks, the adapter and the polling thread: the six
 * lists, the chosen delete index and the thread flags.
 */
public class SearchZigbeeDevices extends Activity {
    private GridView gv_add_zigbee;
    private MsgReceiver msgReceiver;
    private String token;
    private String masterId;
    /**
     * IconList, TypeList, NameList, MacList, MasterMacList and StateList are parallel: index i in
     * each describes the same grid entry. Every writer adds or clears all six together, because
     * getCount uses IconList alone while getView and the click handlers index the others.
     */
    private List<Integer> IconList = new ArrayList<Integer>();
    private List<String> TypeList = new ArrayList<String>();
    private List<String> NameList = new ArrayList<String>();
    private List<String> MacList = new ArrayList<String>();
    private List<String> MasterMacList = new ArrayList<String>();
    private List<String> StateList = new ArrayList<String>();
    /**
     * Icons for the fixed list, kept in step with groupList by initData.
     */
    private List<Integer> iconList;
    /**
     * Gives the display name and icon for a type string; an empty name marks a type the grid will
     * not show.
     */
    private GetDeviceMessageForType getDMFT = new GetDeviceMessageForType();
    /**
     * Grid position picked for deletion; set by a long press or an offline tap, then read when
     * request 3000 returns.
     */
    private int delelZigbeeIndex;

    private RotateAnimation animation;
    private List<String> groupList;

    ListView lv_device_list;
    private AreaListAdapter areaListAdapter;
    LinearLayout ll_tempORhem, ll_temp, ll_hum, ll_auto_search, ll_hand_search;
    private ImageView ivRadar;

    /**
     * The thread currently allowed to poll; mRunnable keeps looping only while this field still
     * points at its own thread.
     */
    private Thread mThread = null;
    /**
     * When true, the polling wait ends early and the flag is reset, so the next round waits the
     * full time again.
     */
    private boolean flagi = false;
    /**
     * True while auto mode is chosen; onPause and onResume use it to stop and restart polling
     * across the pause.
     */
    private boolean flagAutoSearch = false;
    /**
     * Only the first switch to auto mode goes through initAutoSearchData, which also starts the
     * radar animation; later switches just start a new thread.
     */
    private boolean flagFirstAutoSearch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Lets the layout draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_zigbeedevice_seach);
        gv_add_zigbee = (GridView) findViewById(R.id.gv_add_zigbee);

        // Token and master id are read once here with "" as the default; every request from this
        // screen sends these stored values.
        token = PrefUtils.getString(getApplication(), "is_user_token", "");
        masterId = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        ll_tempORhem = (LinearLayout) findViewById(R.id.ll_tempORhem);
        ll_temp = (LinearLayout) findViewById(R.id.ll_temp);
        ll_hum = (LinearLayout) findViewById(R.id.ll_hum);
        ll_auto_search = (LinearLayout) findViewById(R.id.ll_auto_search);
        ll_hand_search = (LinearLayout) findViewById(R.id.ll_hand_search);
        lv_device_list = (ListView) findViewById(R.id.lv_device_list);


        //广播接收器
        msgReceiver = new MsgReceiver();
        // Registered here and unregistered in onDestroy; the two calls have to stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        registerReceiver(msgReceiver, intentFilter);

        // Needs lv_device_list, which was looked up above, so it has to run after the findViewById
        // calls.
        initData();

        //获取所有用户数据
        GetAllDataOfHttp gadOfH = new GetAllDataOfHttp(this);
        // Issued after the receiver is registered, so a broadcast with flag getAllUserData-s that
        // arrives later is handled by MsgReceiver.
        gadOfH.getUserData("USER");
    }



    public void initData() {

        // groupList and iconList are parallel, and the click listener below picks its branch by
        // position 0 to 3. Reordering either list means reordering those branches too.
        groupList = new ArrayList<>();
        groupList.add("摄像头");
        groupList.add("WiFi插座");
        groupList.add("WiFi窗帘");
        groupList.add("WiFi万能遥控器");


        iconList = new ArrayList<Integer>();
        iconList.add(R.drawable.in_camera_equipment_outdoor);
        iconList.add(R.drawable.in_equipment_wifisocket_default);
        iconList.add(R.drawable.in_equipment_wificurtains);
        iconList.add(R.drawable.pic5);


        MyAddDeviceListListViewAdapter addDeviceListViewAdapter = new MyAddDeviceListListViewAdapter(this, groupList, iconList);
        lv_device_list.setAdapter(addDeviceListViewAdapter);

        lv_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //摄像头
                if (position == 0) {
                    // Request code 2000: if this screen returns 1001, onActivityResult passes 1001
                    // on and closes this screen as well.
                    Intent intent = new Intent();
                    intent.setClass(SearchZigbeeDevices.this, AddCameraLANActivity.class);
                    intent.putExtra("flag", "add");
                    startActivityForResult(intent, 2000);


                } //WiFi插座
                else if (position == 1) {

                    // Each WiFi entry sends flag "add", its own type code and the literal "mac" to
                    // the same add screen; only the type differs between positions 1 and 2.
                    Intent AddWifiSeconds = new Intent(SearchZigbeeDevices.this, AddWifiNextActivity.class);
                    AddWifiSeconds.putExtra("flag", "add");
                    AddWifiSeconds.putExtra("type", "20831");
                    AddWifiSeconds.putExtra("mac", "mac");
                    startActivityForResult(AddWifiSeconds, 2000);

                }//WiFi窗帘
                else if (position == 2) {
                    Intent AddWifiSeconds = new Intent(SearchZigbeeDevices.this, AddWifiNextActivity.class);
                    AddWifiSeconds.putExtra("flag", "add");
                    AddWifiSeconds.putExtra("type", "26211");
                    AddWifiSeconds.putExtra("mac", "mac");
                    startActivityForResult(AddWifiSeconds, 2000);

                } else if (position == 3) {
                    Intent AddWifiSeconds = new Intent(SearchZigbeeDevices.this, AddWifiNextActivity.class);
                    AddWifiSeconds.putExtra("flag", "add");
                    AddWifiSeconds.putExtra("type", "26311");
                    AddWifiSeconds.putExtra("mac", "mac");
                    startActivity(AddWifiSeconds);

                }
            }
        });
    }

    /**
     * Replaces the six lists and the lookup with fresh objects, then starts the animation and the
     * polling thread. The adapter reads the fields each time it is called, so it sees the new
     * lists at once.
     */
    public void initAutoSearchData(){
        getDMFT = new GetDeviceMessageForType();

        TypeList = new ArrayList<String>();
        IconList = new ArrayList<Integer>();
        NameList = new ArrayList<String>();
        MacList = new ArrayList<String>();
        MasterMacList = new ArrayList<String>();
        StateList = new ArrayList<String>();

        intiAnimation();

        // mThread is assigned before start(), so the identity check in mRunnable passes on its
        // first round; if it were assigned after start(), the new thread could see the old value
        // and exit at once.
        mThread = new Thread(mRunnable);
        mThread.start();

    }

    /**
     * Turns the radar image through 0 to 359 degrees around its centre, 2000 ms per turn, at a
     * steady speed, without end.
     */
    public void intiAnimation() {
        ivRadar = (ImageView) findViewById(R.id.iv_radar);
        animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setDuration(2000);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);

        ivRadar.startAnimation(animation);
    }

    /**
     * Manual search: empties the lists and attaches a new adapter so the grid clears at once, then
     * fetches once with type "99999". The response fills the lists and rebuilds the grid.
     */
    public void searchDevice(View veiw) {
        TypeList = new ArrayList<String>();
        IconList = new ArrayList<Integer>();
        NameList = new ArrayList<String>();
        MacList = new ArrayList<String>();
        StateList = new ArrayList<String>();

        areaListAdapter = new AreaListAdapter();
        gv_add_zigbee.setAdapter(areaListAdapter);

        To.tos(getApplicationContext(),"手动搜索全部设备");
        getZigbeeDevicesHttp(masterId, "99999", token);
    }

    /**
     * Switches to manual mode. A poller checks flagStopThread before each 500 ms sleep, so it
     * leaves within about half a second and then sends the permit-join-off command. Clearing
     * flagAutoSearch stops onResume from restarting it.
     */
    public void tempOnClick(View view) {
        ll_temp.setBackgroundColor(getResources().getColor(R.color.blackground));
        ll_hum.setBackgroundColor(getResources().getColor(R.color.LightGrey));
        flagStopThread = true;
        flagAutoSearch = false;
        ll_hand_search.setVisibility(View.VISIBLE);
        ll_auto_search.setVisibility(View.GONE);

    }

    /**
     * Switches to auto mode. Each new thread replaces mThread, so an older thread still looping
     * fails its identity check and ends without sending backAutoSearch. A separate one-off fetch
     * with type "99999" runs next to the poller's type "0" requests.
     */
    public void humOnClick(View view) {
        ll_temp.setBackgroundColor(getResources().getColor(R.color.LightGrey));
        ll_hum.setBackgroundColor(getResources().getColor(R.color.transparent));

        flagAutoSearch = true;
        if (flagFirstAutoSearch) {
            flagFirstAutoSearch = false;
            initAutoSearchData();
        } else {
            mThread = new Thread(mRunnable);
            mThread.start();

        }

        getZigbeeDevicesHttp(masterId, "99999", token);
        ll_hand_search.setVisibility(View.GONE);
        ll_auto_search.setVisibility(View.VISIBLE);

    }

    /**
     * Polling stops while the screen is paused. flagAutoSearch is left true, so onResume starts a
     * fresh thread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        To.log("onPause");
        if (flagAutoSearch) {
            flagStopThread = true;
        }
    }

    /**
     * Also runs right after onCreate; since flagAutoSearch starts false, nothing is polled until
     * auto mode is chosen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        To.log("onResume");
        if (flagAutoSearch) {
            mThread = new Thread(mRunnable);
            mThread.start();
        }

    }

    /**
     * Written by the UI thread and read by the polling thread. Each new run sets it back to false,
     * which is why a restart after a stop works; an old thread is still ended by the identity
     * check.
     */
    private boolean flagStopThread = false;

    /**
     * Each outer round sends one device request, then waits up to 16 × 500 ms = 8 s, checking both
     * flags before every sleep. For example, a stop set 3.2 s into the wait is seen at the next
     * check, about 3.5 s in.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            flagStopThread = false;
            while (!flagStopThread && mThread == Thread.currentThread()) {//被新线程取代时退出
                getZigbeeDevicesHttp(masterId, "0", token);
                // 16 passes of 500 ms give the 8 s gap between requests; changing either number
                // changes the polling rate.
                for (int i = 0; i < 16; i++) {
                    if (flagStopThread) {
                        To.log("退出网络");
                        break;
                    }
                    // Breaks out of the wait only; the outer while then sends the next request at
                    // once, unless a stop was also requested.
                    if (flagi) {
                        flagi = false;
                        break;
                    }
                    // An interrupt is only printed and the loop carries on, so the thread is
                    // stopped through the flags, not through interrupt().
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                To.log("flagi:" + flagi + " flagStopThread:" + flagStopThread);
            }
            // This runs on the polling thread once the loop ends, so every stop (tempOnClick or
            // onPause) is followed by a permit-join-off command to the gateway; a thread that a
            // newer one replaced ends without it.
            if (mThread == Thread.currentThread()) {
                backAutoSearch();
            }
        }
    };


    //退出搜索
    public void backAutoSearch(){
        // Builds {"cmd":"zb_permit_join","type":34001,"value":0} and sends it for the masterId
        // current at the moment of the call.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", "zb_permit_join");
            jsonObject.put("type",34001);
            jsonObject.put("value",0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        To.log("退出搜索命令:"+data);

        sentZigbeeCMDsHttp(masterId, data, token);
    }

    /**
     * POSTs a form body master_id=…&cmd=<json> with the token header to URL_zigbeeCMDs. The cmd
     * JSON goes into the body as it is.
     */
    public void sentZigbeeCMDsHttp(String masterid,String cmd,String token){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token",token);
        To.log("退出搜索命令:master_id="+masterid+"&cmd="+cmd);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity("master_id="+masterid+"&cmd="+cmd,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST,
                GlobalConstants.URL_zigbeeCMDs,
                params,
                new RequestCallBack<String>(){

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("result:"+result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");

                            // Code "200" needs no action; any other code shows the server's msg. A
                            // network failure is only passed to To.log.
                            if(code.equals("200")){
                            }else{
                                To.tos(getApplicationContext(),"退出搜索失败!"+msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.log("退出搜索网络失败！"+msg);

                    }
                }
        );
    }


    /**
     * Appends a fixed set of sample devices to the current lists without clearing them, so each
     * call adds another full copy. Two entries have state "0" so the offline path can be
     * exercised.
     */
    public void testDevice() {

        // Adds 23 entries in all, each writing all six lists in the same order so they stay
        // aligned. Unlike the server path, there is no empty-name check here.
        TypeList.add("20111");
        IconList.add(getDMFT.getDeviceIconForType("20111"));
        MacList.add("mac20111");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("20111"));
        MasterMacList.add("");
        TypeList.add("20121");
        IconList.add(getDMFT.getDeviceIconForType("20121"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("20121"));
        MasterMacList.add("");
        TypeList.add("20131");
        IconList.add(getDMFT.getDeviceIconForType("20131"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("20131"));
        MasterMacList.add("");
        TypeList.add("20141");
        IconList.add(getDMFT.getDeviceIconForType("20141"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("20141"));
        MasterMacList.add("");
        TypeList.add("25111");
        IconList.add(getDMFT.getDeviceIconForType("25111"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("25111"));
        MasterMacList.add("");
        TypeList.add("25211");
        IconList.add(getDMFT.getDeviceIconForType("25211"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("25211"));
        MasterMacList.add("");
        TypeList.add("25311");
        IconList.add(getDMFT.getDeviceIconForType("25311"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("25311"));
        MasterMacList.add("");
        TypeList.add("25411");
        IconList.add(getDMFT.getDeviceIconForType("25411"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("25411"));
        MasterMacList.add("");
        TypeList.add("25711");
        IconList.add(getDMFT.getDeviceIconForType("25711"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("25711"));
        MasterMacList.add("");

        TypeList.add("20311");
        IconList.add(getDMFT.getDeviceIconForType("20311"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("20311"));
        MasterMacList.add("");
        TypeList.add("25911");
        IconList.add(getDMFT.getDeviceIconForType("25911"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("25911"));
        MasterMacList.add("");
        TypeList.add("22111");
        IconList.add(getDMFT.getDeviceIconForType("22111"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("22111"));
        MasterMacList.add("");

        TypeList.add("20811");
        IconList.add(getDMFT.getDeviceIconForType("20811"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("20811"));
        MasterMacList.add("");
        TypeList.add("20211");
        IconList.add(getDMFT.getDeviceIconForType("20211"));
        MacList.add("mac123457");
        StateList.add("0");
        NameList.add(getDMFT.getDeviceNameForType("20211"));
        MasterMacList.add("");
        TypeList.add("20411");
        IconList.add(getDMFT.getDeviceIconForType("20411"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("20411"));
        MasterMacList.add("");
        TypeList.add("20511");
        IconList.add(getDMFT.getDeviceIconForType("20511"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("20511"));
        MasterMacList.add("");
        TypeList.add("20611");
        IconList.add(getDMFT.getDeviceIconForType("20611"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("20611"));
        MasterMacList.add("");
        TypeList.add("20711");
        IconList.add(getDMFT.getDeviceIconForType("20711"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("20711"));
        MasterMacList.add("");
        TypeList.add("21111");
        IconList.add(getDMFT.getDeviceIconForType("21111"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("21111"));
        MasterMacList.add("");
        TypeList.add("21121");
        IconList.add(getDMFT.getDeviceIconForType("21121"));
        MacList.add("mac123457");
        StateList.add("0");
        NameList.add(getDMFT.getDeviceNameForType("21121"));
        MasterMacList.add("");
        TypeList.add("21131");
        IconList.add(getDMFT.getDeviceIconForType("21131"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("21131"));
        MasterMacList.add("");
        TypeList.add("21141");
        IconList.add(getDMFT.getDeviceIconForType("21141"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("21141"));
        MasterMacList.add("");
        TypeList.add("21311");
        IconList.add(getDMFT.getDeviceIconForType("21311"));
        MacList.add("mac123457");
        StateList.add("1");
        NameList.add(getDMFT.getDeviceNameForType("21311"));
        MasterMacList.add("");

        // A new adapter is attached so the grid redraws with the grown lists.
        areaListAdapter = new AreaListAdapter();
        gv_add_zigbee.setAdapter(areaListAdapter);


    }

    /**
     * POSTs master_id and type to URL_get_master_devices; the polling thread sends "0", the manual
     * and auto switches send "99999". On code "200" the grid is rebuilt from the data array. Other
     * codes show msg, and a network failure shows a fixed message.
     */
    public void getZigbeeDevicesHttp(String masterid, String type, String token) {
        To.log("开始搜索！");
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity("master_id=" + masterid + "&type=" + type, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST,
                GlobalConstants.URL_get_master_devices,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.tos2(getApplicationContext(), "result:" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");

                            if (code.equals("200")) {
                                JSONArray jsonarray = jsonObject.getJSONArray("data");
                                int jsonarrayLength = jsonarray.length();
                                // The lists are cleared only when data has entries, so an empty
                                // answer keeps the devices already shown. For example, a poll that
                                // finds 3 devices and then one that finds 0 leaves the 3 on
                                // screen.
                                if (jsonarrayLength > 0) {

                                    TypeList.clear();
                                    IconList.clear();
                                    MacList.clear();
                                    NameList.clear();
                                    StateList.clear();
                                    MasterMacList.clear();
                                }


                                // Example: an array of 3 items where one type has no name gives 2
                                // entries in each list and 2 grid cells.
                                for (int i = 0; i < jsonarrayLength; i++) {
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    // optString gives "" for a missing field, so an item without
                                    // type is dropped by the name check below.
                                    String type = jsonobject.optString("type");

                                    // Types that the name lookup returns "" for are dropped, so
                                    // the grid only ever shows types it has a name for. That
                                    // lookup needs getDMFT, and the add calls need all six lists,
                                    // which the screen starts with and initAutoSearchData renews.
                                    if (!getDMFT.getDeviceNameForType(type).equals("")) {

                                        String mac = jsonobject.optString("mac");
                                        String master_mac = jsonobject.optString("master_mac");
                                        String status = jsonobject.optString("status");

                                        TypeList.add(type);
                                        IconList.add(getDMFT.getDeviceIconForType(type));
                                        MacList.add(mac);
                                        MasterMacList.add(master_mac);
                                        StateList.add(status);
                                        NameList.add(getDMFT.getDeviceNameForType(type));
                                    }
                                }

                                // A new adapter each time, rather than a change notice, makes the
                                // grid re-read all six lists.
                                areaListAdapter = new AreaListAdapter();
                                gv_add_zigbee.setAdapter(areaListAdapter);

                                To.tos(getApplicationContext(), "搜索中...");

                            } else {
                                To.tos(getApplicationContext(), "获取失败：" + msg);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        To.tos(getApplicationContext(), "获取设备网络失败");

                    }
                }
        );
    }


    /**
     * Handles three request codes, each acting only on result 1001: 1000 comes from the per-type
     * add screens, 2000 from the fixed list, 3000 from the delete confirmation. Any other pair is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a device is added, one fetch with type "0" refreshes the grid.
        if (requestCode == 1000 && resultCode == 1001) {
            To.tos(getApplicationContext(), "开始搜索");
            getZigbeeDevicesHttp(masterId, "0", token);

        }else if (requestCode == 2000 && resultCode == 1001) {
            // Passes 1001 on to whoever opened this screen and closes it.
            Intent intent1 = new Intent();
            setResult(1001, intent1);
            finish();

        } else if (requestCode == 3000 && resultCode == 1001) {

            // Builds {"cmd":"delete","type":…,"master_mac":…,"mac":…} from the entry at
            // delelZigbeeIndex, read from the lists as they are when the confirmation returns.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("cmd", "delete");
                jsonObject.put("type", To.strNumToIntNum(TypeList.get(delelZigbeeIndex)));
                jsonObject.put("master_mac", MasterMacList.get(delelZigbeeIndex));
                jsonObject.put("mac", MacList.get(delelZigbeeIndex));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String deleteData = jsonObject.toString();
            To.log("退出网络命令:" + deleteData);

            sentZigbeeDeleCMDsHttp(masterId, deleteData, token);


        }
    }

    /**
     * Same request as sentZigbeeCMDsHttp with an extra form field device_type=34001. Unlike that
     * method, it also shows a message when code is "200".
     */
    public void sentZigbeeDeleCMDsHttp(String masterid, String cmd, String token) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        To.log("退出网络命令:master_id=" + masterid + "&cmd=" + cmd);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity("master_id=" + masterid + "&cmd=" + cmd + "&device_type=34001", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST,
                GlobalConstants.URL_zigbeeCMDs,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String result = responseInfo.result;
                        To.log("result:" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");

                            if (code.equals("200")) {
                                To.tos(getApplicationContext(), "等待退出网络中...");
                            } else {
                                To.tos(getApplicationContext(), "退出网络失败!" + msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.log("退出网络失败！" + msg);

                    }
                }
        );
    }


    /**
     * Each tap calls testDevice, which appends another full set of sample entries to whatever the
     * grid already shows.
     */
    public void settingOnClick(View view) {

        //通过可配置的Zigbee设备，生成模拟命令，模拟网关发来的命令
        testDevice();

    }


    /**
     * Draws one cell per entry from the outer lists at call time; getItem and getItemId are not
     * used, because the clicks are set on each cell's icon.
     */
    class AreaListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return IconList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;
            // A recycled cell is reused, and every field is set again below so no old entry's data
            // stays on it.
            if (convertView == null) {
                view = View.inflate(SearchZigbeeDevices.this, R.layout.gridview_item_house, null);
            } else {
                view = convertView;
            }
            ImageView iv_x_del = (ImageView) view.findViewById(R.id.iv_x_del);
            // The delete cross is always hidden here; deletion goes through the confirmation
            // screen instead.
            iv_x_del.setVisibility(View.INVISIBLE);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv_gridview = (TextView) view.findViewById(R.id.tv_gridview);
            TextView tv_state = (TextView) view.findViewById(R.id.tv_state);

            Picasso.with(SearchZigbeeDevices.this).load(IconList.get(position)).into(iv_icon);
            tv_gridview.setText(NameList.get(position));

            // State "0" is shown as offline in red; any other state hides the label.
            if (StateList.get(position).equals("0")) {
                tv_state.setTextColor(Color.RED);
                tv_state.setText("离线");
            } else {
                tv_state.setVisibility(View.INVISIBLE);
            }


            //长按图标，设备退出网络
            iv_icon.setOnLongClickListener(new View.OnLongClickListener() {
                // Works for online and offline entries alike: it stores the position captured in
                // getView and opens the confirmation with request code 3000.
                @Override
                public boolean onLongClick(View v) {
                    To.log("长按");
                    delelZigbeeIndex = position;
                    Intent delIntent = new Intent();
                    delIntent.setClass(SearchZigbeeDevices.this, LockUserManageDelActivity.class);
                    delIntent.putExtra("flag", "backZigbee");
                    delIntent.putExtra("text", NameList.get(delelZigbeeIndex));
                    startActivityForResult(delIntent, 3000);
                    // Returning true consumes the long press, so the click does not fire too.
                    return true;
                }
            });

            //点击图标，设备添加入网
            iv_icon.setOnClickListener(new View.OnClickListener() {
                // An offline entry cannot be added, so a tap on it takes the same delete path as a
                // long press.
                @Override
                public void onClick(View v) {

                    if (StateList.get(position).equals("0")) {
                        delelZigbeeIndex = position;
                        Intent delIntent = new Intent();
                        delIntent.setClass(SearchZigbeeDevices.this, LockUserManageDelActivity.class);
                        delIntent.putExtra("flag", "backZigbee");
                        delIntent.putExtra("text", NameList.get(delelZigbeeIndex));
                        startActivityForResult(delIntent, 3000);

                    } else {


                        // Every add screen gets flag "add" and the entry's mac, master_mac and
                        // type, whichever screen the type below selects.
                        Intent intent = new Intent();
                        intent.putExtra("flag", "add");
                        intent.putExtra("mac", MacList.get(position));
                        intent.putExtra("master_mac", MasterMacList.get(position));
                        intent.putExtra("type", TypeList.get(position));

                        // Picks the add screen by exact type string. Several types share a screen,
                        // for example "20311", "20411", "20511", "20611" and "20911" all open
                        // AddZigbeeCurtainActivity. A type matching no branch opens nothing.
                        if (TypeList.get(position).equals("20111") ||
                                TypeList.get(position).equals("20811") ||
                                TypeList.get(position).equals("20821")) {

                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeSwitchOneKeyActivity.class);
                            // Request code 1000, so a 1001 result refreshes the grid through
                            // onActivityResult.
                            startActivityForResult(intent, 1000);
                        } else if (TypeList.get(position).equals("25111") ||
                                TypeList.get(position).equals("25211") ||
                                TypeList.get(position).equals("25311") ||
                                TypeList.get(position).equals("25411") ||
                                TypeList.get(position).equals("25511") ||
                                TypeList.get(position).equals("25611") ||
                                TypeList.get(position).equals("25711") ||
                                TypeList.get(position).equals("25811") ||
                                TypeList.get(position).equals("34101")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeSensorActivity.class);
                            startActivityForResult(intent, 1000);
                        } else if (TypeList.get(position).equals("20121")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeSwitchTwoKeyActivity.class);
                            startActivityForResult(intent, 1000);

                        } else if (TypeList.get(position).equals("20131")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeSwitchThreeKeyActivity.class);
                            startActivityForResult(intent, 1000);

                        } else if (TypeList.get(position).equals("20141")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeSwitchFourKeyActivity.class);
                            startActivityForResult(intent, 1000);

                        } else if (TypeList.get(position).equals("20211")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeDimmerActivity.class);
                            startActivityForResult(intent, 1000);

                        } else if (TypeList.get(position).equals("20311") ||
                                TypeList.get(position).equals("20511") ||
                                TypeList.get(position).equals("20911")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeCurtainActivity.class);
                            startActivityForResult(intent, 1000);
                        } else if (TypeList.get(position).equals("25911")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeDoorLockActivity.class);
                            startActivityForResult(intent, 1000);

                        } else if (TypeList.get(position).equals("22111")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeTransmitActivity.class);
                            startActivityForResult(intent, 1000);

                        } else if (TypeList.get(position).equals("20411")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeCurtainActivity.class);
                            startActivityForResult(intent, 1000);

                        } else if (TypeList.get(position).equals("20611")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeCurtainActivity.class);
                            startActivityForResult(intent, 1000);

                        } else if (TypeList.get(position).equals("20711")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeColourActivity.class);
                            startActivityForResult(intent, 1000);

                        } else if (TypeList.get(position).equals("21111") ||
                                TypeList.get(position).equals("21121") ||
                                TypeList.get(position).equals("21131") ||
                                TypeList.get(position).equals("21141")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeSmartActivity.class);
                            startActivityForResult(intent, 1000);
                        } else if (TypeList.get(position).equals("21211")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeSensorActivity.class);
                            startActivityForResult(intent, 1000);

                        } else if (TypeList.get(position).equals("21311")) {
                            intent.setClass(SearchZigbeeDevices.this, AddZigbeeSensorActivity.class);
                            startActivityForResult(intent, 1000);
                        }
                    }

                }
            });
            return view;
        }
    }

    //广播，接受用户验证是否成功
    public class MsgReceiver extends BroadcastReceiver {

        /**
         * Only the broadcast with flag getAllUserData-s is acted on; any other flag is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("flag").equals("getAllUserData-s")) {
                // If the authority was never stored, the default "2" applies, so the screen
                // closes.
                String userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
                To.log("userAuthority：" + userAuthority);
                // Authority "1" or "3" keeps the screen open; every other value shows a message
                // and finishes it.
                if (userAuthority.equals("1") || userAuthority.equals("3")) {

                } else {
                    To.tos(getApplicationContext(), "无添加权限!请联系管理员!");
                    finish();
                }
            }
        }
    }

    /**
     * Closes the screen without setting a result.
     */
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
