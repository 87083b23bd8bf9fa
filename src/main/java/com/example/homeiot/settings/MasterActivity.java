/*
 * Settings screen for the currently selected master. On start it fills the header fields and the
 * account's master list from shared preferences and the local database. It then either asks the
 * server for the hotel master list (hotel mode) or starts a master data refresh through
 * GetAllDataOfHttp. Outside hotel mode, a broadcast receiver reloads local data and queries the
 * current master's online status whenever a matching flag arrives. Rename and delete go through
 * dialog activities whose results come back in onActivityResult, which sends the matching POST
 * and, on success, updates the database and redraws the screen through initData.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.MasterDao;
import com.chinamobile.iot.onenet.db.dao.UserDao;
import com.chinamobile.iot.onenet.db.domain.Master;
import com.chinamobile.iot.onenet.db.domain.User;
import com.example.homeiot.DeleteDialog;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.fragment.home.AddMasters;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list view is backed either by the masters field through AreaListAdapter or by
 * jsonActionarray through HotelMasterListAdapter. The hotelBl flag decides which one is installed.
 */
public class MasterActivity extends Activity {
    private LinearLayout rl_hotel;
    private TextView tv_wifi_name, tv_masterName, tv_author, tv_id, tv_state;
    private MasterDao masterDao;
    private UserDao userDao;
    /**
     * masters first holds the current master, used for the header, and is then refilled with all
     * of the account's masters for the list. masters2 is only filled while handling the deletion
     * of the current master.
     */
    private List<Master> masters, masters2;
    private List<User> users;
    private MsgReceiver msgReceiver;
    private ListView listView;
    private AreaListAdapter areaListAdapter;
    private HotelMasterListAdapter hotelMasterListAdapter;
    private List<String> areaList, areaIdList;
    /**
     * MasterIdAtPresent is re-read from preferences on every initData call. After a master switch
     * or deletion, the next refresh sees the new id.
     */
    private String MasterIdAtPresent, userId;
    private int version = 1;
    /**
     * userAuthority is a string code: "1" administrator, "2" member, "3" temporary administrator,
     * "4" trial user, "5" disabled. The rename and info handlers also accept "1.5" as
     * administrator. Its initial value "0" is replaced in initData, which defaults to "2" when the
     * preference is missing.
     */
    private String userAuthority = "0", wifiName = "", userPhone, nowmasterAuthority, nowmasterOnline, token;
    private String masterType, masterMac, onenetMasterIdAtPresent, mastterName;
    private Boolean hotelBl = false;//酒店模式 true:表示酒店模式，false：表示正常模式
    /**
     * Tap counters for the hidden hotel-mode toggle. They are never reset, so the toggle can fire
     * at most once per activity instance.
     */
    private int hotelFlag = 0, hotelFlag2 = 0;
    /**
     * Holds the hotel server's master_list. It must be set before HotelMasterListAdapter is
     * created, because getCount reads it directly.
     */
    private JSONArray jsonActionarray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_settings_master);

        //初始化组件
        listView = (ListView) findViewById(R.id.listView1);
        tv_wifi_name = (TextView) findViewById(R.id.wifi_name);
        tv_masterName = (TextView) findViewById(R.id.tv_masterName);
        tv_author = (TextView) findViewById(R.id.tv_author);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_state = (TextView) findViewById(R.id.tv_state);
        rl_hotel = (LinearLayout) findViewById(R.id.rl_hotel);

        //注册广播接收器
        msgReceiver = new MsgReceiver();
        // The receiver is registered before any refresh request starts, so broadcasts sent while
        // the request runs can reach it. onDestroy removes it again.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        registerReceiver(msgReceiver, intentFilter);

        // initData runs before the login preferences below are read. It only depends on its own
        // preference keys, so this order does not affect it.
        initData();//数据的处理
        userPhone = PrefUtils.getString(getApplicationContext(), "is_login_mobile", "");
        String pwd = PrefUtils.getString(getApplicationContext(), "is_login_password", "");
        wifiName = PrefUtils.getString(getApplicationContext(), "is_master_wifi", "");
        hotelBl = PrefUtils.getBoolean(getApplicationContext(), "app_hotel", false);//是否是酒店模式
        // In hotel mode the hotel list request replaces the AreaListAdapter that initData just
        // installed. Otherwise the account's masters are refreshed, and the receiver handles the
        // result.
        if (hotelBl) {
            rl_hotel.setVisibility(View.VISIBLE);
            //根据手机获取主机列表
            getHotelHttp(userPhone);
        } else {
            GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(MasterActivity.this);
            getAllDataOfHttp.getMastersData(userPhone, pwd, "UPDATA-MASTRES");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Without it, the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(msgReceiver);
    }

    /**
     * Rebuilds every header field and the list adapter from preferences and the local database. It
     * is called again after a rename, a deletion and each matching broadcast, and each call
     * creates a fresh masters list and AreaListAdapter. This also replaces a hotel list adapter if
     * one is showing.
     */
    private void initData() {
        //获取shareprefence里面的信息
        MasterIdAtPresent = PrefUtils.getString(this, "is_masterid_atpresent", "");
        userId = PrefUtils.getString(this, "is_userid", "");
        userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
        onenetMasterIdAtPresent = PrefUtils.getString(getApplicationContext(), "is_onenetmasterid_atpresent", "");
        version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
        token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");
        masterType = PrefUtils.getString(getApplicationContext(), "is_master_type", "");
        masterMac = PrefUtils.getString(getApplicationContext(), "is_mastermac_atpresent", "");
        masterDao = new MasterDao(MasterActivity.this);
        masters = new ArrayList<Master>();
        //查询本地的主机的信息，根据当前的主机id来获取
        masters.addAll(masterDao.findOfMasterId(MasterIdAtPresent));

        // With no local record for the current id, the header falls back to "none" and "--"
        // placeholders. The account's list below is still loaded.
        if (masters.size() > 0) {
            userDao = new UserDao(MasterActivity.this);
            mastterName = masters.get(0).getMasterName();
            //主机名称
            tv_masterName.setText(mastterName);
            //返回用户权限
            if (userAuthority.equals("1")) {
                nowmasterAuthority = "管理员";
            } else if (userAuthority.equals("3")) {
                nowmasterAuthority = "临时管理员";
            } else if (userAuthority.equals("2")) {
                nowmasterAuthority = "成员";
            } else if (userAuthority.equals("4")) {
                nowmasterAuthority = "体验用户";
            } else if (userAuthority.equals("5")) {
                nowmasterAuthority = "停用";
            }
            tv_author.setText(nowmasterAuthority);
            //主机标识
            tv_id.setText(MasterIdAtPresent);
            // The Wi-Fi name is only written when the stored value is non-empty. Otherwise the
            // layout's text stays.
            if (wifiName.length() > 0) {
                tv_wifi_name.setText(wifiName);
            }
        } else {
            tv_masterName.setText("无");
            tv_author.setText("无");
            tv_id.setText("--");
            tv_state.setText("--");
        }
        //查询该账户名下的主机的信息
        masters.clear();
        masters.addAll(masterDao.findOfUserId(userId));

        areaListAdapter = new AreaListAdapter();
        listView.setAdapter(areaListAdapter);
    }

    //修改主机名称，仅管理员可用
    public void masterNameOnClick(View view) {
        //判断当前的权限 userAuthority
        if (userAuthority.equals("1") || userAuthority.equals("1.5")) {
            //修改当前主机的名称
            Intent intent = new Intent();
            // The dialog's result comes back in onActivityResult under request code 1000, where
            // result code 1001 triggers editMasterNameHttp.
            intent.setClass(getApplicationContext(), NameDialogActivity.class);
            intent.putExtra("title", "修改主机名称");
            intent.putExtra("name", mastterName);
            startActivityForResult(intent, 1000);
        } else {
            // A "0" code means no master has been added, so the user is asked to add one. Any
            // other non-administrator code gets a no-permission message.
            if (userAuthority.equals("0")) {
                To.tos(getApplicationContext(), "请先添加主机!");
            } else {
                To.tos(getApplicationContext(), "非管理员无权限！");
            }
        }
    }

    //主机信息的跳转信息
    public void getMasterMessageOnClick(View view) {
        // Both branches open MasterMessageActivity, so every authority value reaches the info
        // screen.
        if (userAuthority.equals("1") || userAuthority.equals("1.5")) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MasterMessageActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MasterMessageActivity.class);
            startActivity(intent);
        }
    }

    //配置主机网络
    public void changeNetOnClick(View veiw) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ChangeMasterNetTwoActivity.class);

        // Passes the updateWiFi flag, a fixed type code and the current master's MAC read in
        // initData.
        intent.putExtra("flag", "updateWiFi");
        //主机类型
        intent.putExtra("type", "34001");
        intent.putExtra("mac", masterMac);
        startActivity(intent);
    }

    //跳转到hotelActivity
    public void hotelOnClick(View veiw) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), HotelActivity.class);

        // An empty flag is passed to HotelActivity.
        intent.putExtra("flag", "");
        startActivity(intent);
    }

    //发送 获取在线状态的请求
    public void sendOnLineOnenetHttp(String masterid) {
        // Posts master_id as a form body with the token header. The id is placed in the body
        // without URL encoding.
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity("master_id=" + masterid, "UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_master_status, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //得到返回的数据
                String result = responseInfo.result;
                To.log("result:" + result);
                JSONObject dataObj;
                try {
                    dataObj = new JSONObject(result);
                    // Only a "200" code changes the state. A data value of exactly "false" marks
                    // the master offline, and any other value, including an empty or missing one
                    // (optString returns ""), marks it online. The result is mirrored into the
                    // is_master_atpresent_online preference.
                    if (dataObj.optString("code").equals("200")) {
                        //返回值正确,表示成功
                        if (dataObj.optString("data").equals("false")) {
                            To.tos(MasterActivity.this.getApplicationContext(), "主机掉线！");
                            tv_state.setText("掉线！");
                            PrefUtils.setBoolean(getApplicationContext(), "is_master_atpresent_online", false);
                        } else {
                            tv_state.setText("在线");
                            PrefUtils.setBoolean(getApplicationContext(), "is_master_atpresent_online", true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(MasterActivity.this.getApplicationContext(), " 网络故障！");
            }
        });
    }

    //根据主机id修改对应的主机名称
    public void editMasterNameHttp(final String masterid, final String masterName) {
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // Only the name is URL-encoded, so names with "&" or "=" stay inside one field. For
            // example, "A&B" is sent as master_name=A%26B.
            params.setBodyEntity(new StringEntity("master_id=" + masterid + "&master_name=" + URLEncoder.encode(masterName, "UTF-8"), "UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_edit_master_name, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //得到返回的数据
                String result = responseInfo.result;
                To.log("result:" + result);
                JSONObject dataObj;
                try {
                    dataObj = new JSONObject(result);
                    String code = dataObj.optString("code");
                    String msg = dataObj.optString("msg");
                    // On success, the local name is updated before initData runs, so the header
                    // and list show the new name without another server call. A non-200 code shows
                    // the server's msg and leaves local data as it is.
                    if (code.equals("200")) {
                        //返回值正确,表示成功
                        //更新本地的信息
                        masterDao.updateMasterName(masterid, masterName);
                        initData();
                    } else {
                        //返回值异常
                        To.tos(MasterActivity.this.getApplicationContext(), "修改失败！" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(MasterActivity.this.getApplicationContext(), " 网络故障！");
            }
        });
    }

    //获取酒店房间内的主机列表
    public void getHotelHttp(String account) {
        //设置参数
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");

        // This JSON object is only logged. The account is actually sent as a query parameter on
        // the GET URL below.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", account);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        To.log(jsonObject.toString());

        // The account is appended to the URL as is, without URL encoding.
        httpUtils.send(HttpRequest.HttpMethod.GET, GlobalConstants.URL_get_hotel_master_list + "?account=" + account, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //得到返回的数据
                String result = responseInfo.result;
                To.log("获取酒店主机列表:" + result);
                JSONObject codeObj;
                try {
                    codeObj = new JSONObject(result);
                    String code = codeObj.optString("code");
                    String msg = codeObj.optString("msg");
                    if (code.equals("200")) {
                        //返回值正确,表示成功
                        String data = codeObj.optString("data");
                        JSONObject dataObj = new JSONObject(data);
                        //返回的主机列表
                        jsonActionarray = new JSONArray(dataObj.optString("master_list"));
                        hotelMasterListAdapter = new HotelMasterListAdapter();
                        listView.setAdapter(hotelMasterListAdapter);
                    } else {
                        To.tos(MasterActivity.this.getApplicationContext(), "失败！" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                //失败的处理
                To.tos(MasterActivity.this.getApplicationContext(), "网络失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1001 is taken as confirmation from both dialogs. Request code 1000 comes
        // from the rename dialog and 2000 from the long-press delete dialog, which returns the
        // master id in the sceneId extra.
        if (requestCode == 1000 && resultCode == 1001) {
            editMasterNameHttp(MasterIdAtPresent, data.getStringExtra("name"));
        } else if (requestCode == 2000 && resultCode == 1001) {
            //删除主机请求：
            String delmasterId = data.getStringExtra("sceneId");
            delMasterHttp(delmasterId);
        }
    }

    //删除主机
    public void delMasterHttp(final String masterId) {
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity("master_id=" + masterId, "UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_delete_master, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //得到返回的数据
                String result = responseInfo.result;
                To.log("删除主机：" + result);
                JSONObject dataObj = null;
                // If the response is not JSON, nothing is changed locally and no message is shown.
                try {
                    dataObj = new JSONObject(result);
                } catch (JSONException e) {
                    To.log("删除主机json失败！");
                    e.printStackTrace();
                    return;
                }
                String code = dataObj.optString("code");
                String msg = dataObj.optString("msg");
                if (code.equals("200")) {
                    To.tos(MasterActivity.this.getApplicationContext(), "删除主机成功");

                    //更新本地的信息。
                    int delflag = masterDao.deleteOfMasterId(masterId);
                    if (delflag > 0) {
                        //更新主界面信息
                        initData();
                    }
                    //判断删除的主机是否是当前选中的id如果是,就切换到其他id上
                    if (masterId.equals(MasterIdAtPresent)) {
                        //判断数据库中是否有其他的主机，如果有就选择一个，如果没有就清空信息

                        masters2 = new ArrayList<Master>();
                        masters2.addAll(masterDao.findOfUserId(userId));
                        if (masters2.size() > 0) {
                            GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(MasterActivity.this);
                            getAllDataOfHttp.changeMasterinitData(masters2.get(0).getMasterId(), MasterIdAtPresent, "MASTER-CHANGE-MASTER");
                        } else {
                            //清空当前主机信息
                            PrefUtils.setString(getApplicationContext(), "is_masterid_atpresent", "");
                        }
                    }
                } else {
                    //返回值异常
                    To.tos(MasterActivity.this.getApplicationContext(), "删除主机失败！" + msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(MasterActivity.this.getApplicationContext(), "删除主机网络失败！");
            }
        });
    }

    //点击计数，用于切换酒店模式
    public void masterIdOnClick(View view) {
        hotelFlag++;
    }

    public void masterStateOnClick(View view) {
        hotelFlag2++;
        // Both counters must match exactly. For example, three taps on the master id followed by
        // five taps on the state toggles hotel mode. A fourth id tap, or a sixth state tap, means
        // the condition can never hold again in this instance.
        if (hotelFlag == 3 && hotelFlag2 == 5) {
            if (hotelBl) {
                To.tos(getApplicationContext(), "已退出酒店模式");
                rl_hotel.setVisibility(View.GONE);
                hotelBl = false;
                PrefUtils.setBoolean(getApplicationContext(), "app_hotel", false);
            } else {
                To.tos(getApplicationContext(), "已进入酒店模式");
                rl_hotel.setVisibility(View.VISIBLE);
                hotelBl = true;
                PrefUtils.setBoolean(getApplicationContext(), "app_hotel", true);
                // Entering hotel mode loads the hotel list right away. Leaving it hides the hotel
                // row but keeps the current adapter until initData runs again.
                getHotelHttp(userPhone);
            }
        }
    }

    //进入到设配的界面内
    public void settingOnClick(View view) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), AddMasters.class);
        startActivity(intent);
    }

    public void back(View view) {
        finish();
    }

    // 定义内部广播接收器类
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到广播要做的事情
            String flag = intent.getStringExtra("flag");
            To.log("MasterActivity广播接收着：" + flag);
            // In hotel mode, broadcasts are ignored so that the hotel list is not replaced by the
            // account list.
            if (hotelBl) {
                //什么都不要进行
            } else {
                // Both flags are handled the same way: local data is reloaded first, so
                // MasterIdAtPresent holds the latest selection, and then that master's online
                // status is requested.
                if (flag.equals("GetAllDataOfHttp-MasterActivity-success")) {
                    initData();//刷新页面信息内容
                    //开始获取主机当前的在线情况
                    sendOnLineOnenetHttp(MasterActivity.this.MasterIdAtPresent);
                } else if (flag.equals("GetAllDataOfHttp-getMasters")) {
                    initData();
                    //开始获取主机当前的在线情况
                    sendOnLineOnenetHttp(MasterActivity.this.MasterIdAtPresent);

                }
            }
        }
    }

    /**
     * Rows are built from the masters field by position. getItem and getItemId return
     * placeholders, so callers must index masters directly.
     */
    class AreaListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return masters.size();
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
            // Recycled rows are reused, so the texts, the visibility and both listeners are set
            // again on every call. This keeps each row bound to its current position.
            if (convertView == null) {
                view = View.inflate(MasterActivity.this, R.layout.master_item, null);
            } else {
                view = convertView;
            }
            TextView tv_wifi_name = (TextView) view.findViewById(R.id.tv_wifi_name);
            tv_wifi_name.setText(masters.get(position).getMasterName());
            TextView tv_listState = (TextView) view.findViewById(R.id.tv_listState);
            // The switch label is hidden on the selected master's row, so only other masters can
            // be switched to.
            if (MasterIdAtPresent.equals(masters.get(position).getMasterId())) {//当前主机使用选中
                tv_listState.setVisibility(View.GONE);
            } else {
                tv_listState.setVisibility(View.VISIBLE);
            }
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.rl_item);
            //长按删除主机，确认后在onActivityResult中删除
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The dialog receives the master's id as sceneId. After confirmation,
                    // onActivityResult reads it back under request code 2000 and deletes that
                    // master.
                    Intent intent = new Intent(MasterActivity.this, DeleteDialog.class);
                    intent.putExtra("flag", "del");
                    intent.putExtra("message", "确定删除主机" + masters.get(position).getMasterName() + "？");
                    intent.putExtra("sceneId", masters.get(position).getMasterId());
                    startActivityForResult(intent, 2000);
                    return true;
                }
            });
            tv_listState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    To.tos(getApplicationContext(), "切换主机:" + masters.get(position).getMasterId());
                    GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(MasterActivity.this);
                    // Switching passes the new master id together with the current one. The screen
                    // is updated later by the receiver, not here.
                    getAllDataOfHttp.changeMasterinitData(masters.get(position).getMasterId(), MasterIdAtPresent, "MASTER-CHANGE-MASTER");
                }
            });
            return view;
        }
    }

    /**
     * Rows come from jsonActionarray, the hotel server's master_list, so the array must be set
     * before this adapter is attached.
     */
    class HotelMasterListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return jsonActionarray.length();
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
            if (convertView == null) {
                view = View.inflate(MasterActivity.this, R.layout.master_item, null);
            } else {
                view = convertView;
            }
            try {
                TextView tv_wifi_name = (TextView) view.findViewById(R.id.tv_wifi_name);
                tv_wifi_name.setText(jsonActionarray.getJSONObject(position).optString("master_name"));
                TextView tv_listState = (TextView) view.findViewById(R.id.tv_listState);
                // The row shows the room number and status. online equal to 1 means online; any
                // other value, or a missing field (optInt gives 0), means offline. For example,
                // {"room_no":"802","online":1} is shown as "房号：802 在线".
                tv_listState.setText("房号：" + jsonActionarray.getJSONObject(position).optString("room_no") + " " + (jsonActionarray.getJSONObject(position).optInt("online") == 1 ? "在线" : "离线"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LinearLayout rl_item = (LinearLayout) view.findViewById(R.id.rl_item);
            // Here the whole row switches masters on tap, unlike the normal list where only the
            // label does. It uses the master_id field of the tapped entry.
            rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        To.tos(getApplicationContext(), "切换主机:" + jsonActionarray.getJSONObject(position).optString("master_name"));
                        GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(MasterActivity.this);
                        getAllDataOfHttp.changeMasterinitData(jsonActionarray.getJSONObject(position).optString("master_id"), MasterIdAtPresent, "MASTER-CHANGE-MASTER");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return view;
        }
    }
}
