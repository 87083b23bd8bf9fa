/*
 * Lists the current hub's scenes from the local database and, on a tap, registers that scene as a
 * shortcut on the server. initData loads the scenes for the stored hub id into the list. An item
 * tap shows the wait popup, computes the next shortcut order from the local shortcut table and
 * posts the add request. On code 200 the shortcut list is fetched from the server and replaces the
 * local rows for this user and hub. Then an "updeShortcatSceneData" broadcast goes out and the
 * screen closes. The wait popup is dismissed on every callback path.
 */
package com.example.homeiot.fragment.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatSceneDao;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.chinamobile.iot.onenet.db.domain.ShortcatScene;
import com.example.homeiot.R;
import com.example.homeiot.fragment.scene.MainSceneFragment;
import com.example.homeiot.fragment.scene.MySceneListViewAdapter;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加情景快捷
 *
 */
public class AddShortcatScene extends Activity {
    private MainSceneFragment.MsgReceiver msgReceiver;
    /**
     * Not assigned in this class; it reaches the adapter in initData as null.
     */
    private MainSceneFragment mainScenenFragment;
    private String token, MasterIdAtPresent, userId;
    /**
     * Fallback used when no "is_version" preference is stored.
     */
    private int version = 1;
    private ImageView iv_back;
    private LinearLayout ll_back;
    private PopupWindow mPopupWindow;
    private View popupView;
    private ListView lv_scene;
    private TextView tv_scene_add, tv_record;
    /**
     * Broadcast sent after the local shortcut table is rewritten; its "flag" extra tells receivers
     * what to reload.
     */
    private Intent intent1 = new Intent("com.example.communication.RECEIVER");
    private List<Scene> scenes;
    private List<ShortcatScene> shortcatScenes;
    private SceneDao sceneDao;
    private ShortcatSceneDao shortcatSceneDao;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The InlinedApi suppression above covers this flag constant.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Reuses the scene fragment layout. The lines below hide its add and record controls and
        // show the back controls instead.
        setContentView(R.layout.main_scene_fragment);

        lv_scene = (ListView) findViewById(R.id.lv_scene);
        tv_scene_add = (TextView) findViewById(R.id.tv_setting);
        tv_record = (TextView) findViewById(R.id.tv_record);
        tv_scene_add.setVisibility(View.GONE);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_back.setVisibility(View.VISIBLE);
        iv_back.setVisibility(View.VISIBLE);
        tv_record.setVisibility(View.GONE);

        popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
        // Focusable wait popup, shown while a request runs and dismissed in the callbacks.
        mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

        version = PrefUtils.getInt(getApplicationContext(), "is_version", version);
        token = PrefUtils.getString(getApplication(), "is_user_token", "");

        sceneDao = new SceneDao(this);
        shortcatSceneDao = new ShortcatSceneDao(this);

        shortcatScenes = new ArrayList<>();

        // Must run after the DAOs and shortcatScenes are created, because initData and its item
        // listener use them.
        initData();

        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddShortcatScene.this.finish();
            }
        });
    }

    public void initData() {// 初始化情景数据
        To.log("MainSceneFragment刷新initData()");
        // User and hub ids are re-read on each call, so calling initData again follows a change of
        // current hub.
        userId = PrefUtils.getString(getApplicationContext(), "is_userid", "");
        MasterIdAtPresent = PrefUtils.getString(AddShortcatScene.this, "is_masterid_atpresent", "");

        // A fresh list is given to both the adapter and the click listener, so a tapped position
        // indexes the same scenes the list shows.
        scenes = new ArrayList<>();
        scenes.addAll(sceneDao.find(MasterIdAtPresent));

        MySceneListViewAdapter adapter = new MySceneListViewAdapter(AddShortcatScene.this, scenes, mainScenenFragment, "addShortcatScene");
        lv_scene.setAdapter(adapter);
        lv_scene.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                // The next order is the local shortcut count for this user and hub plus one. For
                // example, 3 stored shortcuts give order "4". The local table is refreshed from
                // the server only after a successful add.
                shortcatScenes.clear();
                shortcatScenes.addAll(shortcatSceneDao.find(userId, MasterIdAtPresent));
                addShortcatScene(MasterIdAtPresent, userId, scenes.get(position).getSceneId(), (shortcatScenes.size() + 1) + "");
            }
        });
    }

    /**
     * Sends the add request with the token in a header and master id, scene id and order as a form
     * body. It handles the reply in the callback.
     */
    public void addShortcatScene(final String masterId, final String userId, String sceneId, String shortcatOrder) {// 添加情景快捷
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            params.setBodyEntity(new StringEntity(
                    "master_id=" + masterId + "&scene_id=" + sceneId + "&order=" + shortcatOrder, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_add_scene_shortcut, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("添加情景快捷 result:" + result);

                JSONObject dataObj = null;
                try {
                    // A reply that is not JSON becomes an empty object. optString then yields "",
                    // neither branch matches, and only the popup is dismissed.
                    dataObj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dataObj = new JSONObject();
                }
                String code = dataObj.optString("code");
                // "200" starts the list refresh. "0" means the server already has this shortcut.
                // Any other code is dropped silently.
                if (code.equals("200")) {
                    To.tos(getApplication(), "快捷添加完成");
                    // Passes the user and hub ids captured from this add call, plus the token
                    // field.
                    getShortcatSceneListHttp(userId, masterId, token);
                } else if (code.equals("0")) {
                    To.tos(AddShortcatScene.this, "该情景快捷已存在！");
                    mPopupWindow.dismiss();
                }
                // Runs on every branch, so after a 200 the wait popup closes while the list
                // refresh is still in flight.
                mPopupWindow.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(AddShortcatScene.this, "情景快捷网络失败");
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Fetches the hub's shortcut list from the server and, on success, rebuilds the local table
     * for this user and hub. It then broadcasts the change and closes the screen.
     */
    public void getShortcatSceneListHttp(final String userId, final String masterid, final String token) {// 获取情景快捷情景从服务器
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams(HTTP.UTF_8);
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // Only master_id is sent; userId is used just for the local delete.
            params.setBodyEntity(new StringEntity("master_id=" + masterid, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        http.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_get_scene_shortcut, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                To.log("getShortcatSceneListHttp:" + result);

                JSONObject dataObj = null;
                try {
                    dataObj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dataObj = new JSONObject();
                }
                String code = dataObj.optString("code");
                // Rows are replaced, not merged. Every local row for this user and hub is deleted,
                // then each server item is inserted. An empty "data" array leaves the table empty
                // for that pair.
                if (code.equals("200")) {// 获取成功，保存到本地数据库
                    try {
                        JSONArray jsonarray = dataObj.getJSONArray("data");
                        int jsonarrayLength = jsonarray.length();
                        int c = shortcatSceneDao.delete(userId, masterid);
                        To.log(" 快捷情景 表删除条目：" + c);
                        for (int i = 0; i < jsonarrayLength; i++) {
                            JSONObject deviceObj = jsonarray.getJSONObject(i);
                            String shortcatId = deviceObj.optString("id");
                            // These locals shadow the method parameters with each item's own
                            // values. The delete above used the parameters.
                            String userId = deviceObj.optString("userid");// 用户id
                            String masterId = deviceObj.optString("master_id");// 主设备id
                            String sceneId = deviceObj.optString("scene_id");
                            String shortcatOrder = deviceObj.optString("order");
                            // Each row is stored with the fixed value "31011" and the item's
                            // "devid" as its remark.
                            String remark = deviceObj.optString("devid");

                            // 更新数据到数据库shortcatScene表
                            shortcatSceneDao.add(shortcatId, userId, masterId, sceneId, shortcatOrder, "31011",
                                    remark);
                        }
                    } catch (JSONException e) {
                        // A parse error midway leaves the deleted rows partly reinserted. The
                        // broadcast and finish below still run.
                        e.printStackTrace();
                        To.log("情景快捷json错误！");
                        mPopupWindow.dismiss();
                    }
                    intent1.putExtra("flag", "updeShortcatSceneData");
                    sendBroadcast(intent1);

                    mPopupWindow.dismiss();
                    // The screen closes only on this path. On "201" or any other code it stays
                    // open so the user can tap again.
                    AddShortcatScene.this.finish();
                } else if (code.equals("201")) {
                    mPopupWindow.dismiss();
                } else {
                    To.tos(getApplicationContext(), "情景快捷获取错误！");
                    mPopupWindow.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                To.tos(getApplicationContext(), "情景快捷获取网络失败");
                mPopupWindow.dismiss();
            }
        });
    }

    public void back(View view) {
        // Closes without a result, the same as the ll_back listener set in onCreate.
        finish();
    }

}
