/*
 * Shows the users of one door lock as fetched from a server, and opens an add/edit screen or a
 * delete confirmation for them. onCreate reads the token and the current user's authority from
 * preferences and the device id from the launching intent, then posts a list request. The success
 * callback rebuilds a set of parallel lists, one entry per kept user, and attaches a new adapter
 * that reads them by position. The add and edit screens are started with request codes 1000 and
 * 2000, and the delete dialog with 3000. onActivityResult reloads the list after the first two and
 * sends a delete request after the third, which reloads again on success; a shared popup covers
 * the screen while a delete is in flight.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.homeiot.DeleteDialog;
import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 门锁用户界面
 */
public class LockTempUserActivity extends Activity {
    private ListView listView1;
    private PopupWindow mPopupWindow;
    private View popupView;
    private String MasterIdAtPresent;
    /**
     * Falls back to "2" when nothing is stored; only the value "1" lets this user edit every row
     * regardless of the row's own type.
     */
    private String userAuthority;
    private String token;
    private String adminUserId;
    private String userId;
    private String flag;
    private String deviceId;
    /**
     * Replaced by a new instance on every successful load instead of being notified of changes.
     */
    private UserManagerListAdapter userManagerListAdapter;
    private List<String> nameList;
    private List<Integer> iconList;
    /**
     * Holds each row's server "id"; it is the key passed to the edit screen and carried through
     * the delete dialog as "sceneId".
     */
    private List<String> mIdList;
    private List<String> mUserIdList;
    private List<String> is_messageList;
    private List<String> is_pushList;
    private List<String> validDateList;
    private List<String> authorityList;
    /**
     * Holds each row's g_userid; the adapter uses it both for the displayed ID and to choose the
     * role label.
     */
    private List<Integer> lockUserIdList;
    private GetDeviceMessageForType getIconToStr;
    private Boolean lockAuthority = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //系统状态栏变成透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_lock_tempuser);
        listView1 = (ListView) findViewById(R.id.listView1);
        listView1.setEmptyView(findViewById(R.id.tv_noMessage));
        MasterIdAtPresent = PrefUtils.getString(getApplication(),"is_masterid_atpresent","");
        userAuthority = PrefUtils.getString(getApplication(),"is_user_authority","2");
        userId = PrefUtils.getString(getApplication(),"is_userid","");//获取用户ID
        adminUserId = PrefUtils.getString(getApplication(),"is_admian_userid","");//获取管理员ID
        token = PrefUtils.getString(getApplicationContext(),"is_user_token","");

        popupView = getLayoutInflater().inflate(R.layout.wait_dialog,null);
        // Created once and reused for every delete; the last argument makes it focusable, so it
        // takes input while shown.
        mPopupWindow = new PopupWindow(popupView,WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,true);

        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        deviceId = intent.getStringExtra("deviceId");
        getIconToStr = new GetDeviceMessageForType();
        initdata();
    }
    private void initdata(){
        // Also called after a successful delete, so every reload goes through this single request.
        getUserListHttp(To.strNumToIntNum(deviceId),token);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1001 from either the add screen (1000) or the edit screen (2000) just triggers a
        // full reload.
        if (requestCode == 1000 && resultCode == 1001) {
            getUserListHttp(To.strNumToIntNum(deviceId),token);
        } else if (requestCode == 2000 && resultCode == 1001) {
            getUserListHttp(To.strNumToIntNum(deviceId),token);
        }else if (requestCode == 3000 && resultCode == 1001) {
            // The user to delete is read from the "sceneId" extra that the long-click handler
            // filled with the row's mIdList entry, so the dialog is expected to hand that extra
            // back in its result.
            To.log("deviceId:"+deviceId+" userid"+data.getStringExtra("sceneId"));
            delUserHttp(To.strNumToIntNum(deviceId),To.strNumToIntNum(data.getStringExtra("sceneId")),token);
        }
    }

    //=====================获取用户列表==========================
    public void getUserListHttp(int deviceid, String token){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token",token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // The form body is built by hand, so deviceid is appended as a number; type=2 is sent
            // as a fixed value on every list request.
            params.setBodyEntity(new StringEntity("device_id="+deviceid +"&type=2",HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_get_user_list, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        To.log("门锁用户列表:"+result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // Only code "200" counts as success; any other code shows the server's
                            // msg and leaves the current adapter attached.
                            if (code.equals("200")){
                                // Fresh lists are created on each response so a reload replaces
                                // the rows instead of appending to them.
                                iconList = new ArrayList<>();
                                nameList = new ArrayList<>();
                                mIdList = new ArrayList<>();
                                is_messageList = new ArrayList<>();
                                is_pushList = new ArrayList<>();
                                validDateList = new ArrayList<>();
                                authorityList = new ArrayList<>();
                                mUserIdList = new ArrayList<>();
                                lockUserIdList = new ArrayList<>();
                                String s = jsonObject.optString("data");
                                // Throws JSONException when "data" is missing or not an array,
                                // which the catch below only logs.
                                JSONArray jsonarray = jsonObject.getJSONArray("data");
                                int jsonarrayLength = jsonarray.length();//用户个数
                                for (int i=0; i<jsonarrayLength;i++){
                                    JSONObject arrayPositionJo = jsonarray.getJSONObject(i);
                                    // Entries without a "type" key are skipped and add nothing to
                                    // any list.
                                    if (arrayPositionJo.has("type")) {
                                        String m_userid = arrayPositionJo.optString("m_userid");
                                        String authority = arrayPositionJo.optString("type");
                                        String is_add_user = arrayPositionJo.optString("is_master_user");
                                        String enable = arrayPositionJo.optString("enable");
                                        int g_userid = arrayPositionJo.optInt("g_userid");
                                        String id = arrayPositionJo.optString("id");
                                        String name = arrayPositionJo.optString("name");
                                        String valid_date = arrayPositionJo.optString("valid_date");
                                        String is_message = arrayPositionJo.optString("is_message");
                                        String is_push = arrayPositionJo.optString("is_push");

                                        // Entries whose g_userid is 111 are dropped; optInt yields
                                        // 0 for a missing g_userid, so those entries are kept. All
                                        // seven lists are appended together, so index i refers to
                                        // the same user in each one.
                                        if (g_userid != 111) {
                                            authorityList.add(authority);
                                            mIdList.add(id);
                                            nameList.add(name);
                                            lockUserIdList.add(g_userid);
                                            is_messageList.add(is_message);
                                            is_pushList.add(is_push);
                                            // The raw value is wrapped before being handed to the
                                            // edit screen, e.g. valid_date "X" becomes
                                            // "{valid_date:X}".
                                            validDateList.add("{valid_date:"+valid_date+"}");
                                        }
                                    }
                                }
                                userManagerListAdapter = new UserManagerListAdapter();
                                listView1.setAdapter(userManagerListAdapter);
                            }else {
                                To.tos(getApplicationContext(),"获取门锁用户失败"+msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure leaves whatever list was shown before.
                        To.tos(getApplicationContext(),"获取门锁用户网络失败");
                    }

                });
    }
    //删除用户
    public void delUserHttp(int deviceid, final int userid, String token){
        To.log("删除门锁用户 userid:"+userid);
        // Shown before the request starts and dismissed in both callbacks, so it covers the whole
        // round trip.
        mPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER,0,0);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token",token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // The id from the dialog is sent as "userid", alongside the device id, in a hand-built
            // form body.
            params.setBodyEntity(new StringEntity("device_id="+deviceid +"&userid="+userid,HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_lock_delete_user2, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mPopupWindow.dismiss();
                        String result = responseInfo.result;
                        To.log("删除用户:"+result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            if (code.equals("200")){
                                // A successful delete reloads the full list from the server
                                // instead of removing the row locally.
                                initdata();
                                To.tos(getApplicationContext(),"删除用户成功！");
                            }else {
                                To.tos(getApplicationContext(),"删除用户失败"+msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        To.tos(getApplicationContext(),"删除用户网络失败");
                        mPopupWindow.dismiss();
                    }

                });
    }
    /**
     * Opens the setting screen in add mode with request code 1000; unlike the edit path it sends
     * no user extras, only the device id.
     */
    public void settingOnClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this, LockTempUserSettingActivity.class);
        intent.putExtra("flag", "addTempUser");
        intent.putExtra("deviceId", deviceId);
        startActivityForResult(intent, 1000);
    }

    public void back(View view) {
        finish();
    }

    /**
     * Reads the activity's parallel lists by position, so it must only be attached after they are
     * filled; getCount follows nameList.
     */
    class UserManagerListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Row views are recycled, which is why every listener below is set again on each call.
            if (convertView == null) {
                view = View.inflate(LockTempUserActivity.this, R.layout.listview_item_lock_usermange, null);
            } else {
                view = convertView;
            }
        //获取控件
            final LinearLayout ll_user = (LinearLayout) view.findViewById(R.id.ll_user);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            final TextView tv_authority = (TextView) view.findViewById(R.id.tv_authority);
            final CheckBox cb_on_off = (CheckBox) view.findViewById(R.id.cb_on_off);
            // The switch is hidden on every row, so its checked state set at the end is never
            // visible.
            cb_on_off.setVisibility(View.INVISIBLE);
        //给控件赋值
            To.log("authorityList:"+authorityList.get(position));
            String name = nameList.get(position);
            tv_name.setText(name);
            // The role label depends only on the lock user id: 3 shows "管理员 ID:3", while 7 shows
            // "成员 ID:7".
            if (lockUserIdList.get(position)<5){
                tv_authority.setText("管理员" + " ID:" + lockUserIdList.get(position));
            }else {
                tv_authority.setText("成员" + " ID:" + lockUserIdList.get(position));
            }
            // Editing is allowed when the row's type is "1" or "3", or when the current user's
            // stored authority is "1". In any other case the row's click listener is cleared.
            if (authorityList.get(position).equals("1")||authorityList.get(position).equals("3")||userAuthority.equals("1")){

                ll_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        To.log("进入主机用户编辑界面：userId:"+userId+" lockUserIdList:"+lockUserIdList.get(position)+" 门锁权限：" + authorityList.get(position));
                        Intent intent = new Intent();
                        intent.setClass(LockTempUserActivity.this, LockTempUserSettingActivity.class);
                        intent.putExtra("flag", "updateTempUser");
                        intent.putExtra("id", mIdList.get(position));
                        intent.putExtra("m_userid", "");
                        // The numeric id is turned into a string by concatenation, and m_userid is
                        // always passed as an empty string.
                        intent.putExtra("g_userid", ""+lockUserIdList.get(position));
                        intent.putExtra("name", nameList.get(position));
                        intent.putExtra("valid_date", validDateList.get(position));
                        intent.putExtra("is_push", is_pushList.get(position));
                        intent.putExtra("is_message", is_messageList.get(position));
                        intent.putExtra("deviceId", deviceId);
                        startActivityForResult(intent, 2000);
                    }
                });
            } else {
                // Clearing the listener matters because a recycled row could otherwise keep the
                // editor link of the user it showed before.
                ll_user.setOnClickListener(null);
            }
            // The delete path is attached to every row whatever its authority; returning true
            // consumes the long press so no click follows it.
            ll_user.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    To.tos(getApplicationContext(),"是否删除 " + nameList.get(position) + " 用户? ");
                    Intent intent1 = new Intent();
                    intent1.setClass(getApplicationContext(), DeleteDialog.class);
                    intent1.putExtra("flag", "del");
                    intent1.putExtra("message", "是否确认删除:\n" + nameList.get(position) + " 用户！");
                    intent1.putExtra("sceneId", mIdList.get(position));
                    startActivityForResult(intent1, 3000);
                    return true;
                }
            });
            cb_on_off.setChecked(true);
            return view;
        }
    }
}
