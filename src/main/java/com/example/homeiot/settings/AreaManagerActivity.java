/*
 * Lets a user with authority "1" or "3" list, add, rename, reorder by drag and delete the rooms of
 * one floor under the currently selected host. Rooms come from the local RoomDao and are bound to
 * a DragSortListView. Add, rename and delete run through dialog activities whose results arrive in
 * onActivityResult by request code, and each confirmed action becomes a form-encoded POST carrying
 * the stored token. On a "200" reply each request calls GetAllDataOfHttp.getFloorData("ROOM"). The
 * list itself is rebuilt only by initData: on create, after a floor is picked, or when MsgReceiver
 * gets the refresh flag.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.FloorDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.Floor;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.DeleteDialog;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.add_device.AreaFloorListActivity;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mobeta.android.dslv.DragSortListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared between launching a dialog and handling its result: the launch stores what the
 * result handler needs (tempRoomId, or the room id placed in the intent), and floorId decides
 * which floor every reload and request targets.
 */
public class AreaManagerActivity extends Activity {




    private ListView listView;
    private AreaListAdapter areaListAdapter;
    /**
     * Name returned by the add dialog (request 1000); it is passed straight into addRoomNameHttp.
     */
    String newAreaName;
    private TextView tv_titlename;
    private LinearLayout ll_top;
    private List<String> areaList;
    private List<String> areaIdList;
    /**
     * Loaded once in onCreate, only to pick the first floor of the current host as the initial
     * floorId and title.
     */
    private List<Floor> floors;
    /**
     * Backing list for the adapters; initData replaces it with a fresh list, and the rename result
     * branch also reassigns it to hold the DAO lookup for one room.
     */
    private List<Room> rooms;
    private RoomDao roomDao;
    private FloorDao floorDao;
    /**
     * Host id read once from preferences, empty when unset; it scopes every DAO query and the add
     * request.
     */
    private String MasterIdAtPresent;

    private MsgReceiver msgReceiver;
    /**
     * Set just before a rename dialog is started and read when its result returns, because the
     * dialog result carries only the new name.
     */
    private String tempRoomId;
    /**
     * "1" and "3" allow editing, "0" means no host has been added yet, and the default "2" applies
     * when the preference is absent.
     */
    private String userAuthority;
    private DeviceDao deviceDao;
    private List<Device> devices;
    private String token;
    private int version = 1;
    /**
     * Starts as "1" with the default floor name and is replaced by the first stored floor in
     * onCreate or by a floor picked with request 4000.
     */
    private String floorId = "1";
    private String floorName = "默认楼层";

    private DragSortListView mDslvProductList;
    private ProductListAdapter mProductListAdapter;
    private ArrayList<ProductInfoBean> productInfoList;
    /**
     * Position a newly added room would take: with 4 rooms on the floor it becomes 5.
     */
    private int order;
    Message msg1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_area_list);
        mDslvProductList = (DragSortListView) findViewById(R.id.dslv_product_list);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_top.setVisibility(View.VISIBLE);
        tv_titlename = (TextView) findViewById(R.id.tv_titlename);
        tv_titlename.setText("区域管理");
        MasterIdAtPresent = PrefUtils.getString(this, "is_masterid_atpresent", "");
        userAuthority = PrefUtils.getString(getApplicationContext(), "is_user_authority", "2");
        version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
        token = PrefUtils.getString(getApplicationContext(), "is_user_token", "");
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from delivering to this
        // receiver; older versions take the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(msgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(msgReceiver, intentFilter);
        }
        // Tapping the title opens the floor picker; its result (request 4000) switches floorId and
        // reloads the list.
        tv_titlename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AreaFloorListActivity.class);
                startActivityForResult(intent, 4000);
            }
        });

        floorDao = new FloorDao(this);
        floors = new ArrayList<>();
        // If the host has no stored floors, floorId stays "1" and the title keeps "区域管理".
        floors.addAll(floorDao.findOfMasterId(MasterIdAtPresent));
        areaList = new ArrayList<>();
        areaIdList = new ArrayList<>();
        int rs = floors.size();
        if (rs > 0) {
            floorName = floors.get(0).getFloorName();
            floorId =floors.get(0).getFloorId();
            tv_titlename.setText(floorName);
        }
        initData(floorId);

    }

    /**
     * Fills productInfoList with seven fixed ProductInfoBean entries; the list on screen is bound
     * to rooms by initData instead.
     */
    private void initProductList() {
        productInfoList = new ArrayList<>();
        ProductInfoBean productInfo1 = new ProductInfoBean("EURUSD1");
        ProductInfoBean productInfo2 = new ProductInfoBean("EURUSD2");
        ProductInfoBean productInfo3 = new ProductInfoBean("EURUSD3");
        ProductInfoBean productInfo4 = new ProductInfoBean("EURUSD4");
        ProductInfoBean productInfo5 = new ProductInfoBean("EURUSD5");
        ProductInfoBean productInfo6 = new ProductInfoBean("EURUSD6");
        ProductInfoBean productInfo7 = new ProductInfoBean("EURUSD7");
        productInfoList.add(productInfo1);
        productInfoList.add(productInfo2);
        productInfoList.add(productInfo3);
        productInfoList.add(productInfo4);
        productInfoList.add(productInfo5);
        productInfoList.add(productInfo6);
        productInfoList.add(productInfo7);


    }

    /**
     * Creates the DAOs and lists afresh on every call, queries the rooms of the current host on
     * the given floor, and binds a new ProductListAdapter so the view shows the database state. It
     * also resets devices to an empty list that the delete branch of onActivityResult fills before
     * checking. The drop listener and single-choice mode are set again each time, because the
     * adapter is replaced.
     */
    private void initData(String floorId) {
        roomDao = new RoomDao(this);
        rooms = new ArrayList<>();
        deviceDao = new DeviceDao(this);
        devices = new ArrayList<>();
        rooms.addAll(roomDao.findOfMasterIdAndFloorId(MasterIdAtPresent, floorId));
        order = rooms.size() + 1;
        mProductListAdapter = new ProductListAdapter(rooms, this, mDslvProductList);
        mDslvProductList.setAdapter(mProductListAdapter);
        mDslvProductList.setDropListener(onDrop);
        mDslvProductList.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);
    }

    /**
     * from and to are list positions. The server order is 1-based, so dropping the row at 0 onto
     * position 2 posts order "3" for that room. The room id is read before the local move, because
     * afterwards position from holds a different room. The local list is moved without waiting for
     * the server reply, and a drop onto the same position does nothing.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            To.log("from:" + from + " to:" + to);
            if (from != to) {
                updateRoomOrderHttp(mProductListAdapter.getRoomId(from), to + 1 + "");
                Room item = (Room) mProductListAdapter.getItem(from);
                mProductListAdapter.remove(item);
                mProductListAdapter.insert(item, from, to);
                mDslvProductList.moveCheckState(from, to);
            }

        }
    };

    /**
     * Opens the name dialog with an empty name under request 1000; the entered name comes back to
     * onActivityResult and is posted by addRoomNameHttp.
     */
    public void settingOnClick(View view) {
        if (userAuthority.equals("1") || userAuthority.equals("3")) {
            Intent intent = new Intent();
            intent.setClass(this, NameDialogActivity.class);
            intent.putExtra("title", "区域名称");
            intent.putExtra("name", "");
            startActivityForResult(intent, 1000);
        } else if (userAuthority.equals("0")) {
            To.tos(getApplicationContext(), "请先添加主机!");
        } else {
            To.tos(getApplicationContext(), "非管理员，无权限");
        }
    }

    /**
     * Reads the rooms field on every call, so it follows reassignments of that field. getItem and
     * getItemId return fixed placeholders, and each row works from the position captured at bind
     * time.
     */
    class AreaListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rooms.size();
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
                view = View.inflate(AreaManagerActivity.this, R.layout.wifilist_item, null);
            } else {
                view = convertView;
            }
            TextView tv_wifi_name = (TextView) view.findViewById(R.id.tv_wifi_name);
            tv_wifi_name.setText(rooms.get(position).getRoomName());
            LinearLayout rl_item = (LinearLayout) view.findViewById(R.id.rl_item);
            // Stores the room id before launching the rename dialog so that the request 2000
            // result can look up that room's current order.
            rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userAuthority.equals("1") || userAuthority.equals("3")) {
                        Intent intent = new Intent();
                        intent.setClass(AreaManagerActivity.this, NameDialogActivity.class);
                        intent.putExtra("title", "修改名称");
                        intent.putExtra("name", rooms.get(position).getRoomName());
                        tempRoomId = rooms.get(position).getRoomId();
                        startActivityForResult(intent, 2000);
                    } else {
                        To.tos(getApplicationContext(), "非管理员，无权限");
                    }
                }
            });
            // The room id travels to DeleteDialog as the "sceneId" extra and is read back under
            // the same key in the request 3000 result. Returning true consumes the long press, so
            // the click listener does not also fire.
            rl_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    To.tos(getApplicationContext(), "长按删除");
                    if (userAuthority.equals("1") || userAuthority.equals("3")) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), DeleteDialog.class);
                        intent.putExtra("flag", "del");
                        intent.putExtra("message", "是否确认删除:\n" + rooms.get(position).getRoomName());
                        intent.putExtra("sceneId", rooms.get(position).getRoomId());
                        startActivityForResult(intent, 3000);
                    } else {
                        To.tos(getApplicationContext(), "非管理员，无权限");
                    }
                    return true;
                }
            });
            return view;
        }
    }

    /**
     * Each dialog signals confirmation with result code 1001; any other result code leaves the
     * screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1001) {
            newAreaName = data.getStringExtra("name");
            addRoomNameHttp(MasterIdAtPresent, newAreaName, floorId, token);
        } else if (requestCode == 2000 && resultCode == 1001) {
            String updateName = data.getStringExtra("name");
            // The edit endpoint takes order and floor together with the name, so the room's stored
            // order is fetched and sent unchanged. If the DAO finds no room, nothing is sent.
            rooms = new ArrayList<>();
            rooms.addAll(roomDao.find(tempRoomId));
            if (rooms.size() > 0) {
                updateRoomNameHttp(tempRoomId, updateName, rooms.get(0).getRoomOrder(), floorId);
            }


        } else if (requestCode == 3000 && resultCode == 1001) {
            // Authority is checked again here, since request 3000 can also be started from the
            // deleteAreaName broadcast.
            if (userAuthority.equals("1") || userAuthority.equals("3")) {
                String roomId = data.getStringExtra("sceneId");
                devices.clear();
                devices.addAll(deviceDao.find(MasterIdAtPresent, roomId));
                // Deletion is refused while the current host has any device assigned to this room.
                if (devices.size() > 0) {
                    To.tos(getApplicationContext(), "该房间有设备！请先修改设备房间，或者删除设备！");
                } else {
                    delRoomHttp(roomId);
                }
            } else {
                To.tos(getApplicationContext(), "非管理员，无权限删除！");
            }
        } else if (requestCode == 4000 && resultCode == 1001) {
            // A picked floor becomes the target of later reloads, adds and order updates.
            floorId = data.getStringExtra("floorId");
            floorName = data.getStringExtra("floorName");
            tv_titlename.setText(floorName);
            initData(floorId);
        }
    }

    /**
     * Only the room name is URL-encoded; masterId and floorId go into the body as given, e.g.
     * "master_id=M1&name=%E5%8E%A8&floor_id=1". A reply that is not JSON shows a toast and stops.
     * Because optString yields an empty string for a missing "code", such a reply counts as a
     * failure.
     */
    public void addRoomNameHttp(String masterId, String roomName, String floorId, final String token) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // UTF-8 is supported on every Java platform, so the catch is not expected to run; if
            // it did, the request would go out without a body.
            params.setBodyEntity(new StringEntity("master_id=" + masterId + "&name=" + URLEncoder.encode(roomName, "UTF-8") + "&floor_id=" + floorId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_add__room, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                JSONObject dataObj = null;
                try {
                    dataObj = new JSONObject(result);
                } catch (JSONException e) {
                    To.tos(getApplicationContext(), "添加房间名json失败！");
                    e.printStackTrace();
                    return;
                }
                String code = dataObj.optString("code");
                String msg = dataObj.optString("msg");
                if (code.equals("200")) {
                    new GetAllDataOfHttp(AreaManagerActivity.this).getFloorData("ROOM");
                } else {
                    To.tos(getApplicationContext(), "添加房间名失败！" + msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "添加房间名网络失败！");
            }
        });
    }

    /**
     * The body carries only the room id. On success a toast confirms the deletion before the
     * refresh call; a reply that cannot be parsed is only logged, with no toast.
     */
    public void delRoomHttp(String roomId) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity("&room_id=" + roomId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_delete__room, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                JSONObject dataObj = null;
                try {
                    dataObj = new JSONObject(result);
                } catch (JSONException e) {
                    To.log("删除房间json失败！");
                    e.printStackTrace();
                    return;
                }
                String code = dataObj.optString("code");
                String msg = dataObj.optString("msg");
                if (code.equals("200")) {
                    To.tos(getApplicationContext(), "删除房间成功");
                    new GetAllDataOfHttp(AreaManagerActivity.this).getFloorData("ROOM");
                } else {
                    To.tos(getApplicationContext(), "删除房间失败！" + msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "删除房间网络失败！");
            }
        });
    }

    /**
     * Posts name, order and floor to the same edit endpoint that updateRoomOrderHttp uses. The
     * order is the room's stored value, so a rename keeps the room's position.
     */
    public void updateRoomNameHttp(String roomId, String roomName, int order, String floorId) {
        To.log("&room_id=" + roomId + "&name=" + roomName + "&order=" + order + "&floor_id=" + floorId);
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity("&room_id=" + roomId + "&name=" + URLEncoder.encode(roomName, "UTF-8") + "&order=" + order + "&floor_id=" + floorId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_edit__room, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("修改房间名 result:" + result);
                JSONObject dataObj = null;
                try {
                    dataObj = new JSONObject(result);
                } catch (JSONException e) {
                    To.tos(getApplicationContext(), "修改房间名json失败！");
                    e.printStackTrace();
                    return;
                }
                String code = dataObj.optString("code");
                String msg = dataObj.optString("msg");
                if (code.equals("200")) {
                    To.tos(getApplicationContext(), "修改房间名成功");
                    new GetAllDataOfHttp(AreaManagerActivity.this).getFloorData("ROOM");
                } else {
                    To.tos(getApplicationContext(), "修改房间名失败！" + msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "修改房间名网络失败！");
            }
        });
    }

    /**
     * Reads the floorId field instead of taking it as a parameter, so it posts the floor currently
     * shown. No name is sent, only room id, 1-based order and floor.
     */
    public void updateRoomOrderHttp(String roomId, String order) {
        To.log("&room_id=" + roomId + "&order=" + order+ "&floor_id=" + floorId);
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity("&room_id=" + roomId + "&order=" + order+ "&floor_id=" + floorId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_edit__room, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("修改房间名 result:" + result);
                JSONObject dataObj = null;
                try {
                    dataObj = new JSONObject(result);
                } catch (JSONException e) {
                    To.tos(getApplicationContext(), "修改房间名json失败！");
                    e.printStackTrace();
                    return;
                }
                String code = dataObj.optString("code");
                String msg = dataObj.optString("msg");
                if (code.equals("200")) {
                    To.tos(getApplicationContext(), "修改房间顺序成功");
                    new GetAllDataOfHttp(AreaManagerActivity.this).getFloorData("ROOM");
                } else {
                    To.tos(getApplicationContext(), "修改房间顺序失败！" + msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "修改房间顺序网络失败！");
            }
        });
    }

    /**
     * Activity.onTouchEvent receives touches that no child view consumed; any such touch closes
     * the screen, and returning true marks the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    /**
     * Closes the screen; the View parameter fits a layout onClick handler.
     */
    public void back(View v) {
        finish();

    }

    /**
     * 广播接受者，接受指令后更新界面
     */
    public class MsgReceiver extends BroadcastReceiver {
        /**
         * The refresh flag reloads the current floor from the database. editAreaName and
         * deleteAreaName take roomId and roomName from the extras instead of a row position, then
         * start the same dialogs under requests 2000 and 3000. Their results therefore land in the
         * same branches of onActivityResult as the row click and long-click paths.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("flag");
            To.log("MasterActivity广播接收着：" + flag);
            if (flag.equals("GetAllDataOfHttp-AreaManagerActivity-s")) {
                initData(floorId);
            } else if (flag.equals("editAreaName")) {
                To.tos2(context, "修改名称");
                String roomId = intent.getStringExtra("roomId");
                String roomName = intent.getStringExtra("roomName");
                To.log("roomName:" + roomName + " roomId:" + roomId);
                if (userAuthority.equals("1") || userAuthority.equals("3")) {
                    Intent intent3 = new Intent();
                    intent3.setClass(AreaManagerActivity.this, NameDialogActivity.class);
                    intent3.putExtra("title", "修改名称");
                    intent3.putExtra("name", roomName);
                    tempRoomId = roomId;
                    startActivityForResult(intent3, 2000);
                } else {
                    To.tos(getApplicationContext(), "非管理员，无权限");
                }
            } else if (flag.equals("deleteAreaName")) {
                To.tos2(context, "长按删除");
                String roomId = intent.getStringExtra("roomId");
                String roomName = intent.getStringExtra("roomName");
                To.log("roomName:" + roomName + " roomId:" + roomId);
                if (userAuthority.equals("1") || userAuthority.equals("3")) {
                    Intent intent3 = new Intent();
                    intent3.setClass(getApplicationContext(), DeleteDialog.class);
                    intent3.putExtra("flag", "del");
                    intent3.putExtra("message", "是否确认删除:\n" + roomName);
                    intent3.putExtra("sceneId", roomId);
                    startActivityForResult(intent3, 3000);
                } else {
                    To.tos(getApplicationContext(), "非管理员，无权限");
                }
            }
        }
    }

    /**
     * Unregisters the receiver registered in onCreate; leaving it registered would leak the
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(msgReceiver);
    }
}
