/*
 * Shows a dialog-style list of the masters stored locally for the logged-in user and lets the user
 * switch the active one. onCreate reads the current master id and user id from preferences,
 * registers MsgReceiver, fills the list from MasterDao through initData, and then requests a fresh
 * master list over HTTP. When a broadcast reporting that fetch arrives, initData rebuilds the list
 * and adapter from the database. Tapping the switch control on a row hands the chosen and current
 * master ids to GetAllDataOfHttp and closes the dialog.
 */
package com.example.homeiot.fragment.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.MasterDao;
import com.chinamobile.iot.onenet.db.dao.UserDao;
import com.chinamobile.iot.onenet.db.domain.Master;
import com.chinamobile.iot.onenet.db.domain.User;
import com.example.homeiot.GetAllDataOfHttp;
import com.example.homeiot.R;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

public class MasterListdialog extends Activity {
    private int version = 1;
    private ListView listView;
    private MasterDao masterDao;
    private List<Master> masters;

    private UserDao userDao;
    private List<User> users;

    private AreaListAdapter areaListAdapter;

    /**
     * Listens for the broadcast that reports the HTTP master fetch; it is registered in onCreate
     * and unregistered in onDestroy.
     */
    private MsgReceiver msgReceiver;
    /**
     * Id of the active master, read once in onCreate; the adapter compares each row against it to
     * hide the switch control on that row.
     */
    private String MasterIdAtPresent;
    private String userId;
    private String nowmasterOnline, nowmasterAuthority;  //当前主机的在线状态，权限信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_masterlist);
        listView = (ListView) findViewById(R.id.listView1);
        version =PrefUtils.getInt(getApplicationContext(), "is_version", version);
        MasterIdAtPresent = PrefUtils.getString(this, "is_masterid_atpresent", "");
        userId = PrefUtils.getString(this, "is_userid", "");


        // The receiver is registered before the HTTP request below is sent, so the completion
        // broadcast cannot arrive while nothing is listening.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        registerReceiver(msgReceiver, intentFilter);
        // The list first shows what is already in the database, so it has content while the
        // request runs.
        initData();

        String user = PrefUtils.getString(getApplicationContext(), "is_login_mobile", "");
        String pwd = PrefUtils.getString(getApplicationContext(), "is_login_password", "");
        // Uses the stored login mobile number and password; the result comes back only as a
        // broadcast handled by MsgReceiver.
        new GetAllDataOfHttp(getApplicationContext()).getMastersData(user, pwd,"UPDATA-MASTRES");

    }
    /**
     * Builds a fresh masters list from the database rows for userId and attaches a new adapter; it
     * is called again on each matching broadcast, so the list shows whatever the database holds at
     * that moment.
     */
    public void initData() {

        masterDao = new MasterDao(this);
        masters = new ArrayList<Master>();

        userDao = new UserDao(this);
        users = new ArrayList<User>();
        masters.addAll(masterDao.findOfUserId(userId));  //将该用户ID下的主机添加到list中


        areaListAdapter = new AreaListAdapter();
        listView.setAdapter(areaListAdapter);//设置适配器

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void back(View view) {
        finish();
    }
    /**
     * getItem and getItemId return placeholders, so rows are read straight from the masters field
     * by position.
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
            if (convertView == null){
                view = View.inflate(MasterListdialog.this, R.layout.master_item, null);
            } else {
                view = convertView;
            }
            TextView tv_wifi_name = (TextView) view.findViewById(R.id.tv_wifi_name);
            tv_wifi_name.setText(masters.get(position).getMasterName());

            TextView tvListState =(TextView) view.findViewById(R.id.tv_listState);

            final LinearLayout ll_changeMaster = (LinearLayout) view.findViewById(R.id.ll_changeMaster);

            // The active master's control is made INVISIBLE rather than GONE, so it still takes up
            // its space and every row keeps the same layout.
            if(MasterIdAtPresent.equals(masters.get(position).getMasterId())){
                ll_changeMaster.setVisibility(View.INVISIBLE);
            }else{
                ll_changeMaster.setVisibility(View.VISIBLE);
            }

            LinearLayout rlItem = (LinearLayout) view.findViewById(R.id.rl_item);

            // A new listener is set on every bind because a recycled view may have belonged to
            // another position.
            ll_changeMaster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    To.tos(getApplicationContext(), "切换主机:"+masters.get(position).getMasterId());
                    GetAllDataOfHttp getAllDataOfHttp = new GetAllDataOfHttp(MasterListdialog.this);
                    // Passes the chosen id first and the current id second, then closes at once
                    // without waiting for the switch to finish.
                    getAllDataOfHttp.changeMasterinitData(masters.get(position).getMasterId(),MasterIdAtPresent, "MAIN-CHANGE-MASTER");
                    finish();

                }
            });

            return view;
        }
    }

    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("flag");
            To.log("MasterActivity广播接收着1："+flag);
            // Other flags sent on the same action are ignored.
            if(flag.equals("GetAllDataOfHttp-getMasters")) {
                initData();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(msgReceiver);
    }

}
