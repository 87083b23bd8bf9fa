/*
 * Creates or edits one door-lock user: it sets the user's permission and name, enrols up to three
 * digit codes, three fingerprints and three IC cards, and saves them to the server. onCreate reads
 * the flag extra to pick a flow. The add flows ask the server for a lock user id through
 * creatUserHttp, while updateUser loads the existing slots through getUserInfoHttp. Child screens
 * report back through onActivityResult by request code and update the nine slot strings and their
 * icons, and deletions go out as a JSON command through delPasswordHttp. Leaving through back or
 * the back key runs updateBack, which saves only when the slots differ from the server snapshot.
 */
package com.example.homeiot.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.example.homeiot.R;
import com.example.homeiot.add_device.NameDialogActivity;
import com.example.homeiot.fragment.house.ChoseDialog;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.settings.UserManageActivity;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改、添加用户
 */
public class LockUserManageSettingActivity extends Activity {
	/**
	 * Each of the nine credential slots (pwd, finger and ic, 1–3) holds "未添加", or once set
	 * "已添加" (a digit slot: its digits); every check compares against "未添加".
	 */
	private String name = "用户名称";
	private String pwd1 = "未添加";
	private String pwd2 = "未添加";
	private String pwd3 = "未添加";
	private String finger1 = "未添加";
	private String finger2 = "未添加";
	private String finger3 = "未添加";
	private String ic1 = "未添加";
	private String ic2 = "未添加";
	private String ic3 = "未添加";
    /**
     * Set from the flag extra in onCreate and tested with equals there and in settingOnClick and
     * updateBack, so it must be non-null. The values tested are addMasterUser, addNormal, add and
     * updateUser.
     */
    private String flag;// 来自那个界面
    /**
     * Server record id of this lock user, set only in the addMasterUser and updateUser flows.
     * Update requests pass it through To.strNumToIntNum and send it as the id field.
     */
    private String id;// userId
    private String g_userid;
    /**
     * An empty string means the lock user is not linked to a host user. settingOnClick and
     * updateBack pick the request variant by comparing it with "", so it must hold a string when
     * they run.
     */
    private String m_userid = "";// 关联主机用户ID
    /**
     * -1 until the server assigns a lock user id, and every credential click refuses to act while
     * it is -1. Below 5 the name gets the admin label, otherwise the member label: 3 shows 管理员
     * ID:3 and 7 shows 成员 ID:7.
     */
    private int lockUserId=-1;// 成员或管理员ID
    /**
     * Derived from userTypeInt wherever it is set: 1 gives admin and 2 gives normal. creatUserHttp
     * sends it as the type form field.
     */
    private String userType;//用户类型
    /**
     * 1 means administrator and 2 means member. The addMasterUser flow reads it from the authority
     * extra and the permission dialog under request 800 sets it. Save requests send it as the
     * numeric type field.
     */
    private int userTypeInt;//用户类型
    
	/**
	 * Sent as is_push. settingOnClick sets it to 1 before saving, but updateBack's update branch
	 * sends whatever value updateUser read from the intent.
	 */
	private int is_push_message = 0;//推送到APP
	/**
	 * Sent as is_message, and reset to 1 in settingOnClick just like is_push_message.
	 */
	private int is_push_phone = 0;//推送到短信
	
	private ImageView iv_icon, iv_pwd1, iv_pwd2, iv_pwd3, iv_finger1, iv_finger2, iv_finger3, iv_ic1, iv_ic2, iv_ic3;
	private TextView tv_setting;
	private TextView tv_name;
	private TextView tv_phone;
	private CheckBox cb_phone;
	/**
	 * Local database access. onCreate uses it only to find this lock's devid for the current host.
	 */
	private DeviceDao deviceDao;
	private List<Device> devices;
	/**
	 * devid of the first local device that matches. It is used only in the delete_password
	 * commands that jsonStr builds, while deviceId is what the server user requests send.
	 */
	private String devid;
	private String deviceId;
	/**
	 * phone, token and MasterIdAtPresent are read from preferences in onCreate. Every request
	 * sends token as a header, and MasterIdAtPresent is the master_id for deletes.
	 */
	private String phone, token, MasterIdAtPresent;
    private MsgReceiver msgReceiver;
    /**
     * One shared wait dialog. Each request that shows it dismisses it in its callback, so the
     * modal window does not stay over the screen.
     */
    private PopupWindow mPopupWindow;
    private View popupView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_lock_user_setting);
		initView();

		phone = PrefUtils.getString(getApplicationContext(), "is_login_mobile", "");
		// Read once here, so a token that changes later is not picked up until the screen is
		// opened again.
		token = PrefUtils.getString(getApplication(), "is_user_token", "");
        //dialog
        popupView = getLayoutInflater().inflate(R.layout.wait_dialog, null);
        // The last argument makes the popup focusable. While it is up, it takes touch and key
        // input away from the screen behind it.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        
        //获取登录主机号
        MasterIdAtPresent = PrefUtils.getString(getApplicationContext(),
                "is_masterid_atpresent", "");
        //返回数据
        msgReceiver = new MsgReceiver();
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        registerReceiver(msgReceiver, intentFilter);

	    deviceDao = new DeviceDao(this);
	    devices = new ArrayList<Device>();
		Intent intent = getIntent();
		// 获取来自哪个界面的信息
		flag = intent.getStringExtra("flag");
		deviceId = intent.getStringExtra("deviceId");
		// Looks up local devices of type 25911 for the current host and this deviceId, and keeps
		// only the first match's devid. If nothing matches, devid stays null.
		devices.addAll(deviceDao.findOfDeviceId(MasterIdAtPresent, "25911", deviceId));
		if (devices.size() > 0) {
			devid = devices.get(0).getDevid();
		}

		// A missing flag extra makes this equals call throw a NullPointerException, so every
		// caller must supply one of the four values.
		if (flag.equals("addMasterUser")) {
			m_userid=intent.getStringExtra("m_userid");
			id = intent.getStringExtra("id");
			// An authority of 1 becomes admin. Any other value becomes normal, but userTypeInt
			// keeps the raw number that is later saved as type.
			userTypeInt = To.strNumToIntNum(intent.getStringExtra("authority"));
			name = intent.getStringExtra("name");
			tv_name.setText(name);
			if(userTypeInt==1){
				userType="admin";
			}else{
				userType="normal";
			}
			
			To.log("m_userid:"+m_userid+" userTypeInt:"+userTypeInt+" name:"+name+
					" userType:"+userType);
			// Asks for a lock id straight away. The response fills lockUserId, which unlocks the
			// slot buttons.
			creatUserHttp(To.strNumToIntNum(deviceId), userType, token);
		}else if (flag.equals("addNormal")) {
			// addNormal always creates a member and keeps the default name until the user renames
			// it.
			userTypeInt=2;
			userType="normal";
			creatUserHttp(To.strNumToIntNum(deviceId), userType, token);
		}else if (flag.equals("add")) {
			
		}else if (flag.equals("updateUser")) {
            m_userid = intent.getStringExtra("m_userid");
            id = intent.getStringExtra("id");
            userTypeInt = To.strNumToIntNum(intent.getStringExtra("authority"));
            name = intent.getStringExtra("name");
            // The existing lock user id comes from the g_userid extra, so in this flow the slot
            // buttons work without a create request.
            lockUserId = To.strNumToIntNum(intent.getStringExtra("g_userid"));
            //获取用户信息
            getUserInfoHttp(To.strNumToIntNum(deviceId),To.strNumToIntNum(id));
            
			if(lockUserId<5){
				tv_name.setText(name+" (管理员 ID:"+lockUserId+")");
			}else{
				tv_name.setText(name+" (成员 ID:"+lockUserId+")");
			}
			tv_setting.setText("修改");
			// The is_push extra feeds is_push_message and is_message feeds is_push_phone. These
			// values are sent if updateBack saves directly.
			is_push_message=To.strNumToIntNum(intent.getStringExtra("is_push"));
			is_push_phone=To.strNumToIntNum(intent.getStringExtra("is_message"));
			
			To.log(" is_push_phone:"+is_push_phone+" id:"+id+" lockUserId:"+lockUserId);
		}
		
		// Runs for every flow and shows the phone number read from preferences.
		initData();
	}

	private void initView() {
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		
		tv_name = (TextView) findViewById(R.id.tv_name);

		iv_pwd1 = (ImageView) findViewById(R.id.iv_pwd1);
		iv_pwd2 = (ImageView) findViewById(R.id.iv_pwd2);
		iv_pwd3 = (ImageView) findViewById(R.id.iv_pwd3);

		iv_finger1 = (ImageView) findViewById(R.id.iv_finger1);
		iv_finger2 = (ImageView) findViewById(R.id.iv_finger2);
		iv_finger3 = (ImageView) findViewById(R.id.iv_finger3);

		iv_ic1 = (ImageView) findViewById(R.id.iv_ic1);
		iv_ic2 = (ImageView) findViewById(R.id.iv_ic2);
		iv_ic3 = (ImageView) findViewById(R.id.iv_ic3);

		cb_phone = (CheckBox) findViewById(R.id.cb_phone);

		tv_phone = (TextView) findViewById(R.id.tv_phone);

	}

	public void initData() {
		tv_phone.setText(phone);
	}

	// 获取系列请求返回的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code each launcher used: 800 permission, 900 naming method,
		// 1000 name or linked host user, 2001–2003 digit codes, 3001–3003 fingerprints, 4001–4003
		// IC cards, 5000 delete confirmation, 8000 phone, and 9000 and 9200 user lists. In every
		// branch result 1001 is the accepted answer.
		super.onActivityResult(requestCode, resultCode, data);
		// Reply to the permission dialog opened by nameOnClick. 1001 is the first item (管理员, type
		// 1) and 1002 the second (成员, type 2), and both go on to the naming choice under 900.
		if (requestCode == 800) {
			//自定义名称Dialog
			Intent intent = new Intent();
			intent.setClass(this, ChoseDialog.class);
			intent.putExtra("flag", "lock");
			intent.putExtra("device_id", deviceId);
			intent.putExtra("titleName", "设置名称");
			intent.putExtra("fistItemName", "自定义名称");
			intent.putExtra("twoItemName", "关联主机用户");
			if (resultCode == 1001) {
				userTypeInt=1;
				startActivityForResult(intent, 900);
			}  if (resultCode == 1002) {
				userTypeInt=2;
				startActivityForResult(intent, 900);
			}
		}else if (requestCode == 900) {
			//自定义名称Dialog
			if (resultCode == 1001) {
				//自定义名称
				Intent intent = new Intent();
				// A custom name is typed into NameDialogActivity with an empty starting value, and
				// it comes back under request 1000 with result 1001.
				intent.setClass(this, NameDialogActivity.class);
				intent.putExtra("title", "设置名称");
				intent.putExtra("name", "");
				startActivityForResult(intent, 1000);
			}else if (resultCode == 1002) {
				Intent intent = new Intent();
				intent.setClass(this, ChoseMasterUserActivity.class);
				// The second setClass replaces the first, so UserManageActivity opens. Its answer
				// comes back under 1000 with result 1002, carrying name and m_userid.
				intent.setClass(this, UserManageActivity.class);
				intent.putExtra("flag", "lock");
				intent.putExtra("device_id", deviceId);
				startActivityForResult(intent, 1000);
			}
		}else if (requestCode == 1000) {
			//自定义名称Dialog
			if (resultCode == 1001) {
				// Custom name chosen. m_userid is cleared so that saving takes the unlinked path.
				name = data.getStringExtra("name");
				To.log("返回name:" + name);
				if(lockUserId<5){
					tv_name.setText(name+" (管理员 ID:"+lockUserId+")");
				}else{
					tv_name.setText(name+" (成员 ID:"+lockUserId+")");
				}
				m_userid="";
				
				//创建用户
				if(lockUserId==-1){
					if(userTypeInt==1){
						userType="admin";
						To.tos(getApplicationContext(), "申请门锁管理员ID中...");
					}else if(userTypeInt==2){
						userType="normal";
						To.tos(getApplicationContext(), "申请门锁普通成员ID中...");
					}
					To.log("m_userid:"+m_userid+" userType:"+userType);
					creatUserHttp(To.strNumToIntNum(deviceId), userType, token);
				}
			}else if (resultCode == 1002) {
				//选择关联主机用户成功
				name = data.getStringExtra("name");
				// Linked host user chosen. A non-empty m_userid makes the save go through
				// addMUserListHttp or the update overload that takes m_userid.
				m_userid = data.getStringExtra("m_userid");
				
				if(lockUserId<5){
					tv_name.setText(name+" (管理员 ID:"+lockUserId+")");
				}else{
					tv_name.setText(name+" (成员 ID:"+lockUserId+")");
				}
				
				To.log("m_userid:"+m_userid+" name:"+name);
				//创建用户
				if(lockUserId==-1){
					if(userTypeInt==1){
						userType="admin";
						To.tos(getApplicationContext(), "申请门锁管理员ID中...");
					}else if(userTypeInt==2){
						userType="normal";
						To.tos(getApplicationContext(), "申请门锁普通成员ID中...");
					}
					To.log("m_userid:"+m_userid+" userType:"+userType);
					creatUserHttp(To.strNumToIntNum(deviceId), userType, token);
				}
			}
		}else if (requestCode == 2001) {
			if (resultCode == 1001) {
				To.log("密码设置返回name:" + name);
				// The slot now holds the entered digits, which match neither marker, so
				// passwordCMD sends them as the password text.
				pwd1 = data.getStringExtra("name"); // 保存时发送这6位数字
				iv_pwd1.setBackgroundResource(R.drawable.in_common_menu_reduce);
			}
		}
		else if (requestCode == 2002) {
			if (resultCode == 1001) {
				To.log("密码设置返回name:" + name);
				pwd2 = data.getStringExtra("name");
				iv_pwd2.setBackgroundResource(R.drawable.in_common_menu_reduce);
			}
		}else if (requestCode == 2003) {
			if (resultCode == 1001) {
				To.log("密码设置返回name:" + name);
				pwd3 = data.getStringExtra("name");
				iv_pwd3.setBackgroundResource(R.drawable.in_common_menu_reduce);
			}
		}else if (requestCode == 3001) {
			if (resultCode == 1001) {
				String mess=data.getStringExtra("learn");
				// Only the exact text 学习成功 marks the slot 已添加. Any other reply leaves it 未添加 and
				// its add icon unchanged.
				if(mess.equals("学习成功")){
					finger1 = "已添加";
					iv_finger1.setBackgroundResource(R.drawable.in_common_menu_reduce);
				}
			}
		}else if (requestCode == 3002) {
			if (resultCode == 1001) {
				String mess=data.getStringExtra("learn");
				if(mess.equals("学习成功")){
					finger2 = "已添加";
					iv_finger2.setBackgroundResource(R.drawable.in_common_menu_reduce);
				}
			}
		}else if (requestCode == 3003) {
			if (resultCode == 1001) {
				String mess=data.getStringExtra("learn");
				if(mess.equals("学习成功")){
					finger3 = "已添加";
					iv_finger3.setBackgroundResource(R.drawable.in_common_menu_reduce);
				}
			}
		}else if (requestCode == 4001) {
			if (resultCode == 1001) {
				String mess=data.getStringExtra("learn");
				if(mess.equals("学习成功")){
					ic1 = "已添加";
					iv_ic1.setBackgroundResource(R.drawable.in_common_menu_reduce);
				}
			}
		}else if (requestCode == 4002) {
			if (resultCode == 1001) {
				String mess=data.getStringExtra("learn");
				if(mess.equals("学习成功")){
					ic2 = "已添加";
					iv_ic2.setBackgroundResource(R.drawable.in_common_menu_reduce);
				}
			}
		}else if (requestCode == 4003) {
			if (resultCode == 1001) {
				String mess=data.getStringExtra("learn");
				if(mess.equals("学习成功")){
					ic3 = "已添加";
					iv_ic3.setBackgroundResource(R.drawable.in_common_menu_reduce);
				}
			}
		}else if (requestCode == 5000) {
			if (resultCode == 1001) {
				// This local flag hides the field and names the slot to delete. The slot is reset
				// only after delPasswordHttp gets code 200, so a refused delete keeps it marked.
				String flag=data.getStringExtra("flag");
				
				if (flag.equals("finger1")) {
					delPasswordHttp(MasterIdAtPresent, jsonStr(To.strNumToIntNum(devid),lockUserId, 1, "fingerprints"), "25911",flag);
				}else if (flag.equals("finger2")) {
					// For example, finger2 with devid "12" and lockUserId 6 sends a command for
					// user 6, password id 2, type fingerprints.
					delPasswordHttp(MasterIdAtPresent, jsonStr(To.strNumToIntNum(devid),lockUserId, 2, "fingerprints"), "25911",flag);
				}else if (flag.equals("finger3")) {
					delPasswordHttp(MasterIdAtPresent, jsonStr(To.strNumToIntNum(devid),lockUserId, 3, "fingerprints"), "25911",flag);
				}else if (flag.equals("ic1")) {
					delPasswordHttp(MasterIdAtPresent, jsonStr(To.strNumToIntNum(devid),lockUserId, 1, "iccard"), "25911",flag);
				}else if (flag.equals("ic2")) {
					delPasswordHttp(MasterIdAtPresent, jsonStr(To.strNumToIntNum(devid),lockUserId, 2, "iccard"), "25911",flag);
				}else if (flag.equals("ic3")) {
					delPasswordHttp(MasterIdAtPresent, jsonStr(To.strNumToIntNum(devid),lockUserId, 3, "iccard"), "25911",flag);
				}else if (flag.equals("pwd1")) {
					delPasswordHttp(MasterIdAtPresent, jsonStr(To.strNumToIntNum(devid),lockUserId, 1, "digit"), "25911",flag);
				}else if (flag.equals("pwd2")) {
					delPasswordHttp(MasterIdAtPresent, jsonStr(To.strNumToIntNum(devid),lockUserId, 2, "digit"), "25911",flag);
				}else if (flag.equals("pwd3")) {
					delPasswordHttp(MasterIdAtPresent, jsonStr(To.strNumToIntNum(devid),lockUserId, 3, "digit"), "25911",flag);
				}
			}
		}else if (requestCode == 8000) {
			if (resultCode == 1001) {
				phone = data.getStringExtra("name");
				// Only an 11-character value is shown in tv_phone, and any other length gets a
				// warning toast.
				if(phone.length()==11){
					tv_phone.setText(phone);
				}else{
					To.tos(getApplicationContext(), "请输入正确的手机号！");
				}
			}
		}else if (requestCode == 9000) {
			//推送到APP
			if (resultCode == 1001) {
				// The list chosen in UserManageActivity replaces users and is sent as the users
				// field by the next save.
				users = data.getStringExtra("users");
			}
		}else if (requestCode == 9200) {
			if (resultCode == 1001) {
				// Replaces finger_users, which every save request sends as its own field.
				finger_users = data.getStringExtra("users");
			}
		}
	}
	
	/**
	 * Builds a delete_password command holding cmd, type 25911 and devid at the top, and user with
	 * the lock user id and a password object with slot id and type. jsonStr(12, 6, 2, "iccard")
	 * yields user id 6 and password {id 2, type iccard}.
	 */
	public String jsonStr(int devid,int lockid, int id, String type2) {
		JSONObject jsonKeyObject = new JSONObject();
		JSONObject userObject = new JSONObject();
		JSONObject passwordObject = new JSONObject();
		try {
			jsonKeyObject.put("cmd", "delete_password");
			jsonKeyObject.put("type", 25911);
			jsonKeyObject.put("devid", devid);
			userObject.put("id", lockid);
			passwordObject.put("id", id);
			passwordObject.put("type", type2);
			userObject.put("password", passwordObject);

			jsonKeyObject.put("user", userObject);
		} catch (JSONException e1) {
			// If building fails, the command built so far is still logged and returned.
			e1.printStackTrace();
		}
		To.log("json：" + jsonKeyObject.toString());

		return jsonKeyObject.toString();
	}

	public void nameOnClick(View view) {
		// Without a lock id the user picks a permission first (request 800) and naming follows
		// from there. Once an id exists, the naming choice (900) opens directly, so the permission
		// can no longer change from this screen.
		To.log(" lockUserId:"+lockUserId+" m_userid:"+m_userid);
		
		// 设置名字
		Intent intent = new Intent();
		if(lockUserId==-1){
			intent.setClass(this, ChoseDialog.class);
			intent.putExtra("flag", "lock");
			intent.putExtra("device_id", deviceId);
			intent.putExtra("titleName", "选择门锁用户权限");
			intent.putExtra("fistItemName", "管理员");
			intent.putExtra("twoItemName", "成员");
			startActivityForResult(intent, 800);
		}else{
			intent.setClass(this, ChoseDialog.class);
			intent.putExtra("flag", "lock");
			intent.putExtra("device_id", deviceId);
			intent.putExtra("titleName", "设置名称");
			intent.putExtra("fistItemName", "自定义名称");
			intent.putExtra("twoItemName", "关联主机用户");
			startActivityForResult(intent, 900);
		}
	}

	public void pwd1Click(View view) {
		// Every slot click follows this pattern. With no lock id it only shows a toast. An empty
		// slot opens its enrolment screen with the slot number, lock id and device id. A filled
		// slot opens LockUserManageDelActivity with its slot name under request 5000.
		if(lockUserId==-1){
			To.tos(getApplicationContext(), "请先设置用户名称！");
		}else{
			if (pwd1.equals("未添加")) {
				// 跳转到密码录入界面
				Intent intent = new Intent();
				intent.setClass(this, NameDialogActivity.class);
				intent.putExtra("title", "设置6位数字密码");
				intent.putExtra("name", pwd1);
				intent.putExtra("id", "1");
				intent.putExtra("lockUserId", lockUserId+"");
				intent.putExtra("deviceId", deviceId);
				// The slot becomes the typed digits when this screen returns 1001 under 2001.
				startActivityForResult(intent, 2001);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LockUserManageDelActivity.class);
				intent.putExtra("flag", "pwd1");
				// Delete requests from every slot share request 5000, and the flag extra is what
				// tells them apart on return.
				startActivityForResult(intent, 5000);
			}
		}
	}
	
	

	/**
	 * Digit code slot 2: results come back under 2002 and deletes under flag pwd2.
	 */
	public void pwd2Click(View view) {
		if(lockUserId==-1){
			To.tos(getApplicationContext(), "请先设置用户名称！");
		}else{
			if (pwd2.equals("未添加")) {
				// 跳转到密码录入界面
				Intent intent = new Intent();
				intent.setClass(this, NameDialogActivity.class);
				intent.putExtra("title", "设置6位数字密码");
				intent.putExtra("name", pwd2);
				intent.putExtra("id", "2");
				intent.putExtra("lockUserId", lockUserId+"");
				intent.putExtra("deviceId", deviceId);
				startActivityForResult(intent, 2002);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LockUserManageDelActivity.class);
				intent.putExtra("flag", "pwd2");
				startActivityForResult(intent, 5000);
			}
		}
	}

	/**
	 * Digit code slot 3: results come back under 2003 and deletes under flag pwd3.
	 */
	public void pwd3Click(View view) {
		if(lockUserId==-1){
			To.tos(getApplicationContext(), "请先设置用户名称！");
		}else{
			if (pwd3.equals("未添加")) {
				// 跳转到密码录入界面
				Intent intent = new Intent();
				intent.setClass(this, NameDialogActivity.class);
				intent.putExtra("title", "设置6位数字密码");
				intent.putExtra("name", pwd3);
				intent.putExtra("id", "3");
				intent.putExtra("lockUserId", lockUserId+"");
				intent.putExtra("deviceId", deviceId);
				startActivityForResult(intent, 2003);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LockUserManageDelActivity.class);
				intent.putExtra("flag", "pwd3");
				startActivityForResult(intent, 5000);
			}
		}
	}

	/**
	 * Fingerprint slot 1 enrols through LockLearnFingerActivity with flag add, and its result
	 * comes back under 3001.
	 */
	public void finger1Click(View view) {
		if(lockUserId==-1){
			To.tos(getApplicationContext(), "请先设置用户名称！");
		}else{
			if (finger1.equals("未添加")) {
				Intent intent = new Intent();
				intent.setClass(this, LockLearnFingerActivity.class);
				intent.putExtra("flag", "add");
				intent.putExtra("id", "1");
				intent.putExtra("lockUserId", lockUserId+"");
				intent.putExtra("deviceId", deviceId);
				startActivityForResult(intent, 3001);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LockUserManageDelActivity.class);
				intent.putExtra("flag", "finger1");
				startActivityForResult(intent, 5000);
			}
		}
	}

	/**
	 * Fingerprint slot 2 enrols under request 3002 and deletes under flag finger2.
	 */
	public void finger2Click(View view) {
		if(lockUserId==-1){
			To.tos(getApplicationContext(), "请先设置用户名称！");
		}else{
			if (finger2.equals("未添加")) {
				Intent intent = new Intent();
				intent.setClass(this, LockLearnFingerActivity.class);
				intent.putExtra("flag", "add");
				intent.putExtra("id", "2");
				intent.putExtra("lockUserId", lockUserId+"");
				intent.putExtra("deviceId", deviceId);
				startActivityForResult(intent, 3002);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LockUserManageDelActivity.class);
				intent.putExtra("flag", "finger2");
				startActivityForResult(intent, 5000);
			}
		}
	}

	/**
	 * Fingerprint slot 3 enrols under request 3003 and deletes under flag finger3.
	 */
	public void finger3Click(View view) {
		if(lockUserId==-1){
			To.tos(getApplicationContext(), "请先设置用户名称！");
		}else{
			if (finger3.equals("未添加")) {
				Intent intent = new Intent();
				intent.setClass(this, LockLearnFingerActivity.class);
				intent.putExtra("flag", "add");
				intent.putExtra("id", "3");
				To.log("lockUserId:"+lockUserId);
				intent.putExtra("lockUserId", lockUserId+"");
				intent.putExtra("deviceId", deviceId);
				startActivityForResult(intent, 3003);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LockUserManageDelActivity.class);
				intent.putExtra("flag", "finger3");
				startActivityForResult(intent, 5000);
			}
		}
	}

	/**
	 * IC card slot 1 enrols through LockLearnICActivity with flag add, and its result comes back
	 * under 4001.
	 */
	public void ic1Click(View view) {
		if(lockUserId==-1){
			To.tos(getApplicationContext(), "请先设置用户名称！");
		}else{
			if (ic1.equals("未添加")) {
				Intent intent = new Intent();
				intent.setClass(this, LockLearnICActivity.class);
				intent.putExtra("flag", "add");
				intent.putExtra("id", "1");
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("lockUserId", lockUserId+"");
				startActivityForResult(intent, 4001);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LockUserManageDelActivity.class);
				intent.putExtra("flag", "ic1");
				startActivityForResult(intent, 5000);
			}
		}
	}

	/**
	 * IC card slot 2 enrols under request 4002 and deletes under flag ic2.
	 */
	public void ic2Click(View view) {
		if(lockUserId==-1){
			To.tos(getApplicationContext(), "请先设置用户名称！");
		}else{
			if (ic2.equals("未添加")) {
				Intent intent = new Intent();
				intent.setClass(this, LockLearnICActivity.class);
				intent.putExtra("flag", "add");
				intent.putExtra("id", "2");
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("lockUserId", lockUserId+"");
				startActivityForResult(intent, 4002);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LockUserManageDelActivity.class);
				intent.putExtra("flag", "ic2");
				startActivityForResult(intent, 5000);
			}
		}
	}

	/**
	 * IC card slot 3 enrols under request 4003 and deletes under flag ic3.
	 */
	public void ic3Click(View view) {
		if(lockUserId==-1){
			To.tos(getApplicationContext(), "请先设置用户名称！");
		}else{
			if (ic3.equals("未添加")) {
				Intent intent = new Intent();
				intent.setClass(this, LockLearnICActivity.class);
				intent.putExtra("flag", "add");
				intent.putExtra("id", "3");
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("lockUserId", lockUserId+"");
				startActivityForResult(intent, 4003);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LockUserManageDelActivity.class);
				intent.putExtra("flag", "ic3");
				startActivityForResult(intent, 5000);
			}
		}
	}
	
	//通知消息
	String users="";
	/**
	 * Opens UserManageActivity with the current users string so the screen can start from it. The
	 * returned list arrives under 9000. users is also filled by getUserInfoHttp, and every save
	 * sends it.
	 */
	public void messageClick(View view) {
		//跳转到用户管理界面
		Intent intent = new Intent();
		intent.setClass(this, UserManageActivity.class);
		intent.putExtra("flag", "lockMessage");
		intent.putExtra("lockMessageUsers", users);
		startActivityForResult(intent, 9000);
	}
	
	//指纹胁迫
	String finger_users="";
	/**
	 * Opens the same user list with finger_users under request 9200. Because the flag extra
	 * matches messageClick, only the request code keeps the two results apart.
	 */
	public void fingerHoldingClick(View view) {
		//跳转到用户管理界面
		Intent intent = new Intent();
		intent.setClass(this, UserManageActivity.class);
		intent.putExtra("flag", "lockMessage");
		intent.putExtra("lockMessageUsers", finger_users);
		startActivityForResult(intent, 9200);
	}
	
	public void settingOnClick(View view) {
		// Both push flags become 1 before any check, even when the save is then refused.
		is_push_message=1;
		is_push_phone=1;
		
		//存储成员
		if(lockUserId==-1){
			To.tos(getApplicationContext(), "请先设置用户名称！");
		}else{
			//门锁修改或添加
			if(passwordCMD().length()<3){
				To.tos(getApplicationContext(), "请至少添加1个密码、IC卡或指纹！");
			}else{
					// An existing user is updated. The other flows add a new user, unlinked or
					// linked according to m_userid.
					if(flag.equals("updateUser")){
						//修改
						To.log("修改：updateUser id"+ id+" lockUserId:"+lockUserId+" userTypeInt:"+userTypeInt+"m_userid:"+m_userid);
						
						To.log("id="+id+"device_id="+deviceId+"name="+name+"g_userid="+lockUserId+
								"is_push="+is_push_message+"is_message="+is_push_phone+"type="+userTypeInt+"password="+passwordCMD());
					
						if(m_userid.equals("")){
							// passwordCMD is rebuilt for each log and request call. Each call
							// gives the same text because no slot changes in between.
							updataTUserListHttp(To.strNumToIntNum(deviceId),To.strNumToIntNum(id),name,
									lockUserId, is_push_message, is_push_phone,userTypeInt, passwordCMD());
						}else{
							To.log("修改：关联主机用户 m_userid："+m_userid);
							updataTUserListHttp(To.strNumToIntNum(deviceId),To.strNumToIntNum(id),To.strNumToIntNum(m_userid),
									name,lockUserId, is_push_message, is_push_phone,userTypeInt, passwordCMD());
						}
					}else{
						if(m_userid.equals("")){
							To.log("保存非主机用户：m_userid.equals() lockUserId:"+lockUserId+" userTypeInt:"+userTypeInt);
							To.log("id="+id+"device_id="+deviceId+"name="+name+"g_userid="+lockUserId+
									"is_push="+is_push_message+"is_message="+is_push_phone+"type="+userTypeInt+"password="+passwordCMD());
						
							addUserListHttp(To.strNumToIntNum(deviceId), name, lockUserId, is_push_message,is_push_phone,userTypeInt,passwordCMD());
						}else{
							// 门锁添加用户
							To.log("添加主机门锁用户 ：m_userid:" + m_userid+" lockUserId:"+lockUserId+" userTypeInt:"+userTypeInt);
							
							To.log("id="+id+"device_id="+deviceId+"name="+name+"g_userid="+lockUserId+
									"is_push="+is_push_message+"is_message="+is_push_phone+"type="+userTypeInt+"password="+passwordCMD());
							
							// Linked add: m_userid goes through To.strNumToIntNum and is sent
							// first in the form body.
							addMUserListHttp(To.strNumToIntNum(m_userid),To.strNumToIntNum(deviceId),name,
									lockUserId, is_push_message, is_push_phone,userTypeInt, passwordCMD());
						}
					}
			}
		}
	}
	
	/**
	 * Lists every added slot as {id, password, type}. A digit entry carries its digits as text, so
	 * a leading zero stays, or an empty password when the slot was loaded as 已添加 and its digits
	 * are not known here. Fingerprint and IC card entries always carry an empty password. Slot
	 * ids restart at 1 for each type, so id and type together identify an entry.
	 */
	private String passwordCMD(){
		// Entries are added in a fixed order: digit slots 1–3, then fingerprints, then IC cards.
		// With pwd2 "123456" and ic1 已添加 the array is [{id 2, password 123456, digit}, {id 1,
		// password "", iccard}].
		JSONArray arrayObject = new JSONArray();
		try {
			//pwd
			if(!pwd1.equals("未添加")){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", 1);
				jsonObject.put("password", pwd1.equals("已添加") ? "" : pwd1);
				jsonObject.put("type","digit");
				arrayObject.put(jsonObject);
			}
			//pwd
			if(!pwd2.equals("未添加")){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", 2);
				jsonObject.put("password", pwd2.equals("已添加") ? "" : pwd2);
				jsonObject.put("type","digit");
				arrayObject.put(jsonObject);
			}
			//pwd
			if(!pwd3.equals("未添加")){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", 3);
				jsonObject.put("password", pwd3.equals("已添加") ? "" : pwd3);
				jsonObject.put("type","digit");
				arrayObject.put(jsonObject);
			}
			
			//finger 1
			if(!finger1.equals("未添加")){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", 1);
				jsonObject.put("password", "");
				jsonObject.put("type","fingerprints");
				arrayObject.put(jsonObject);
			}
			//finger 2
			if(!finger2.equals("未添加")){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", 2);
				jsonObject.put("password", "");
				jsonObject.put("type","fingerprints");
				arrayObject.put(jsonObject);
			}
			//finger 3
			if(!finger3.equals("未添加")){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", 3);
				jsonObject.put("password", "");
				jsonObject.put("type","fingerprints");
				arrayObject.put(jsonObject);
			}
			
			//ic1 
			if(!ic1.equals("未添加")){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", 1);
				jsonObject.put("password", "");
				jsonObject.put("type","iccard");
				arrayObject.put(jsonObject);
			}
			//ic 2
			if(!ic2.equals("未添加")){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", 2);
				jsonObject.put("password", "");
				jsonObject.put("type","iccard");
				arrayObject.put(jsonObject);
			}
			//ic3
			if(!ic3.equals("未添加")){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", 3);
				jsonObject.put("password", "");
				jsonObject.put("type","iccard");
				arrayObject.put(jsonObject);
			}
		} catch (JSONException e) {
			// If building fails, the entries added so far are still returned.
			e.printStackTrace();
		}
		To.log("门锁password:"+arrayObject.toString());
		return arrayObject.toString();
	}
	
	private static String formValue(String value) throws UnsupportedEncodingException {
		// URL-encodes a form value as UTF-8. String.valueOf turns null into the text null, so a
		// null value is sent rather than thrown. For example "a b&c" becomes a+b%26c.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	public void creatUserHttp(int deviceid, String type, String token) {
        // Shows the wait dialog, then posts device_id and the encoded type with the token header
        // to URL_lock_create_user. The callbacks set lockUserId or report failure, and both
        // dismiss the dialog.
        mPopupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
        
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");

		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");

		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceid
					+ "&type=" + formValue(type), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpMethod.POST, GlobalConstants.URL_lock_create_user,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("创建用户:" + result);
						mPopupWindow.dismiss();
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								String data = codeObj.optString("data");
								// data is read as a string and parsed again, which works whether
								// the server nests it as an object or as JSON text.
								JSONObject dataObj = new JSONObject(data);
								JSONObject userObj = new JSONObject(
										dataObj.optString("user"));
								// getInt throws if id is missing. The outer catch then leaves
								// lockUserId at -1, so the slots stay locked.
								lockUserId=userObj.getInt("id");
								
								if(lockUserId<5){
									tv_name.setText(name+" (管理员 ID:"+lockUserId+")");
								}else{
									tv_name.setText(name+" (成员 ID:"+lockUserId+")");
								}
								
								To.tos(getApplicationContext(), "创建用户ID:" +lockUserId);
							}else{
								
								// 门锁用户ID为65535表示该权限用户已满
								String cw = "0";
								try {
									JSONObject dataObj = new JSONObject(
											codeObj.optString("data"));
									JSONObject codeObj1 = new JSONObject(
											dataObj.optString("data"));
									JSONObject userObj = new JSONObject(
											codeObj1.optString("user"));
									if(userObj.optString("id").equals("65535")){
										cw = "1";
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								if(cw.equals("1")){
									To.tos(getApplicationContext(), "该权限门锁用户已满！");
								}else{
									To.tos(getApplicationContext(), "创建用户失败！"+msg);
								}
								
								// On failure the label goes back to 选择用户 and lockUserId is
								// unchanged, so the user can start naming again.
								tv_name.setText("选择用户");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "创建用户网络失败");
						mPopupWindow.dismiss();
						// A network failure closes the screen, since without a lock id no slot can
						// be edited.
						finish();
					}
				});
	}
	
	/**
	 * Posts device_id and userid to URL_lock_get_user. A 200 reply marks slots 已添加, records
	 * updateSetting and loads both user lists; any other outcome closes the screen.
	 */
	public void getUserInfoHttp(int deviceid, int userid) {

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");

		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");

		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceid+"&userid="+userid, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpMethod.POST, GlobalConstants.URL_lock_get_user, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取用户信息:" + result);
						mPopupWindow.dismiss();
						
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								String data = codeObj.optString("data");
								JSONObject dataObj = new JSONObject(data);
								
								// The snapshot joins digit, iccard and fingerprint flags in that
								// order, matching updateBack. For example "100" + "010" + "000"
								// gives 100010000.
								updateSetting=dataObj.optString("is_set_digit")+
										dataObj.optString("is_set_iccard")+
										dataObj.optString("is_set_fingerprint");
								
								// Each flag string must be exactly three characters, where
								// position 0 is slot 1. Any other length leaves all three slots of
								// that type at 未添加.
								if (dataObj.optString("is_set_digit").length()==3) {
									//1:已设置；0：未设置
									if(dataObj.optString("is_set_digit").substring(0, 1).equals("1")){
										// Loaded slots hold 已添加 rather than their digits, so
										// passwordCMD sends an empty password for them.
										pwd1 = "已添加";
										iv_pwd1.setBackgroundResource(R.drawable.in_common_menu_reduce);
									}
									if(dataObj.optString("is_set_digit").substring(1, 2).equals("1")){
										pwd2 = "已添加";
										iv_pwd2.setBackgroundResource(R.drawable.in_common_menu_reduce);
									}
									if(dataObj.optString("is_set_digit").substring(2, 3).equals("1")){
										pwd3 = "已添加";
										iv_pwd3.setBackgroundResource(R.drawable.in_common_menu_reduce);
									}
								}
								
								if (dataObj.optString("is_set_fingerprint").length()==3) {
									if(dataObj.optString("is_set_fingerprint").substring(0, 1).equals("1")){
										finger1 = "已添加";
										iv_finger1.setBackgroundResource(R.drawable.in_common_menu_reduce);
									}
									if(dataObj.optString("is_set_fingerprint").substring(1, 2).equals("1")){
										finger2 = "已添加";
										iv_finger2.setBackgroundResource(R.drawable.in_common_menu_reduce);
									}
									if(dataObj.optString("is_set_fingerprint").substring(2, 3).equals("1")){
										finger3 = "已添加";
										iv_finger3.setBackgroundResource(R.drawable.in_common_menu_reduce);
									}
								}
								
								if (dataObj.optString("is_set_iccard").length()==3) {
									if(dataObj.optString("is_set_iccard").substring(0, 1).equals("1")){
										ic1 = "已添加";
										iv_ic1.setBackgroundResource(R.drawable.in_common_menu_reduce);
									}
									if(dataObj.optString("is_set_iccard").substring(1, 2).equals("1")){
										ic2 = "已添加";
										iv_ic2.setBackgroundResource(R.drawable.in_common_menu_reduce);
									}
									if(dataObj.optString("is_set_iccard").substring(2, 3).equals("1")){
										ic3 = "已添加";
										iv_ic3.setBackgroundResource(R.drawable.in_common_menu_reduce);
									}
								}
								
								users=dataObj.optString("users");
								
								// Splitting and rejoining with commas drops trailing empty items:
								// "a,b," becomes "a,b", and a missing field gives "".
								String[] strs=users.split(",");
								users="";
								int i=0;
								for (int len = strs.length; i < len; i++) {
									users=users+strs[i].toString();

									if(i!=strs.length-1){
										users=users+",";
									}
								}
								
								To.log("users:"+users);
								
								finger_users=dataObj.optString("finger_users");
								
								// Same normalisation for finger_users, so "3,5," is stored and
								// later sent as "3,5".
								String[] fingerstrs=finger_users.split(",");
								finger_users="";
								int fingeri=0;
								for (int len = fingerstrs.length; fingeri < len; fingeri++) {
									finger_users=finger_users+fingerstrs[fingeri].toString();

									if(fingeri!=fingerstrs.length-1){
										finger_users=finger_users+",";
									}
								}
								
								To.log("finger_users:"+finger_users);
							}else{
								To.tos(getApplicationContext(), "获取用户信息失败" + msg);
								// A non-200 code closes the screen, because the slots could not be
								// loaded.
								finish();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "获取用户信息网络失败");
						finish();
					}
				});
	}

	// 添加非主机用户
	public void addUserListHttp(int deviceid, String name, int g_userid,
			int is_push, int is_message, int type, String password) {
        // Posts an unlinked new user to URL_lock_add_user. Text fields are URL-encoded and numbers
        // sent as they are, and users and finger_users come from the fields rather than the
        // parameters.
        mPopupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
        
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");

		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");

		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceid
					+ "&name=" + formValue(name) + "&g_userid=" + g_userid + "&is_push="
					+ is_push + "&is_message=" + is_message + "&type=" + type
					+ "&password=" + formValue(password)+"&users="+formValue(users)+"&finger_users="+formValue(finger_users), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpMethod.POST, GlobalConstants.URL_lock_add_user, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("添加门锁用户:" + result);
						mPopupWindow.dismiss();
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								To.tos(getApplicationContext(),
										"添加门锁用户成功");
								// 返回到上一个界面
								Intent intent = new Intent();
								// Result 1001 tells the caller that a user was saved. Any other
								// code or a network failure keeps the screen open so the user can
								// retry.
								setResult(1001, intent);
								finish();
							} else {
								To.tos(getApplicationContext(),
										"添加门锁用户失败" + msg);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "添加门锁用户网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	// 添加主机门锁用户
	public void addMUserListHttp(int m_userid, int deviceid, String name,
			int g_userid, int is_push, int is_message, int type,
			String password) {
        // Linked add: the same request as addUserListHttp with m_userid first, sent to the same
        // URL.
        mPopupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
        
		HttpUtils utils = new HttpUtils();

		To.log("m_userid=" + m_userid + "&device_id=" + deviceid
				+ "&name=" + name + "&g_userid=" + g_userid + "&is_push="
				+ is_push + "&is_message=" + is_message + "&type=" + type
				+ "&password=" + password+"&finger_users="+finger_users);

		RequestParams params = new RequestParams("UTF-8");

		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");

		try {
			params.setBodyEntity(new StringEntity("m_userid=" + m_userid
					+ "&device_id=" + deviceid + "&name=" + formValue(name) + "&g_userid="
					+ g_userid + "&is_push=" + is_push + "&is_message="
					+ is_message + "&type=" + type + "&password=" + formValue(password)+"&users="+formValue(users)+"&finger_users="+formValue(finger_users), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpMethod.POST, GlobalConstants.URL_lock_add_user, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("添加门锁主机用户:" + result);
						mPopupWindow.dismiss();
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								To.tos(getApplicationContext(),
										"添加门锁用户成功");
								To.log("添加门锁用户成功");
								// 返回到上一个界面
								Intent intent = new Intent();
								setResult(1001, intent);
								finish();
							} else {
								To.tos(getApplicationContext(),
										"添加门锁用户失败" + msg);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "添加门锁用户网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * 门锁删除指纹编码同密码
	 */
	public void delPasswordHttp(String masterid, String cmd,
			String device_type, final String flag) {

        // Posts master_id, the JSON command from jsonStr (URL-encoded) and device_type to
        // URL_zigbeeCMDs. The slot is reset only on code 200.
        mPopupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
        
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");

		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");
		To.log("删除:master_id=" + masterid + "&cmd=" + cmd
				+ "&device_type=" + device_type);
		try {
			params.setBodyEntity(new StringEntity("master_id=" + formValue(masterid)
					+ "&cmd=" + formValue(cmd) + "&device_type=" + formValue(device_type), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("删除:" + result);
						mPopupWindow.dismiss();
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								To.tos(getApplicationContext(), "删除成功");
								
								// The final parameter flag lets the callback read which slot to
								// reset. A 200 reply turns that slot back to 未添加 and its icon back
								// to the add icon.
								if (flag.equals("finger1")) {
									finger1 = "未添加";
									iv_finger1.setBackgroundResource(R.drawable.in_common_menu_add);
								}else if (flag.equals("finger2")) {
									finger2 = "未添加";
									iv_finger2.setBackgroundResource(R.drawable.in_common_menu_add);
								}else  if (flag.equals("finger3")) {
									finger3 = "未添加";
									iv_finger3.setBackgroundResource(R.drawable.in_common_menu_add);
								}else  if (flag.equals("ic1")) {
									ic1 = "未添加";
									iv_ic1.setBackgroundResource(R.drawable.in_common_menu_add);
								}else if (flag.equals("ic2")) {
									ic2 = "未添加";
									iv_ic2.setBackgroundResource(R.drawable.in_common_menu_add);
								}else  if (flag.equals("ic3")) {
									ic3 = "未添加";
									iv_ic3.setBackgroundResource(R.drawable.in_common_menu_add);
								}else if (flag.equals("pwd1")) {
									pwd1 = "未添加";
									iv_pwd1.setBackgroundResource(R.drawable.in_common_menu_add);
								}else if (flag.equals("pwd2")) {
									pwd2 = "未添加";
									iv_pwd2.setBackgroundResource(R.drawable.in_common_menu_add);
								}else if (flag.equals("pwd3")) {
									pwd3 = "未添加";
									iv_pwd3.setBackgroundResource(R.drawable.in_common_menu_add);
								}
							} else {
								// On a refused delete the slot keeps its 已添加 or digit value, so it
								// is still counted by passwordCMD and updateBack.
								To.tos(getApplicationContext(), "删除失败"
										+ msg);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "删除网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * 修改门锁用户
	 */
	public void updataTUserListHttp(int deviceid, int id, String name,
			int g_userid, int is_push, int is_message, int type,
			String password) {

		// Update for an unlinked user. It sends the record id with the add fields to
		// URL_lock_add_user, and code 200 returns result 1001 and closes the screen.
		To.log("device_id=" + deviceid + "&id=" + id + "&name=" + name
				+ "&g_userid=" + g_userid + "&is_push=" + is_push
				+ "&is_message=" + is_message + "&type=" + type + "&password="
				+ password+"&users="+users+"&finger_users="+finger_users);
		
        mPopupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");

		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");

		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceid
					+ "&id=" + id + "&name=" + formValue(name) + "&g_userid=" + g_userid
					+ "&is_push=" + is_push + "&is_message=" + is_message
					+ "&type=" + type + "&password=" + formValue(password)+"&users="+formValue(users)+"&finger_users="+formValue(finger_users),
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpMethod.POST, GlobalConstants.URL_lock_add_user, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("修改门锁用户:" + result);
						mPopupWindow.dismiss();
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								To.tos(getApplicationContext(),
										"修改门锁用户成功");
								// 返回到上一个界面
								Intent intent = new Intent();
								setResult(1001, intent);
								finish();
							} else {
								To.tos(getApplicationContext(),
										"修改门锁用户失败" + msg);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "修改门锁用户网络失败");
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * 修改门锁用户
	 */
	public void updataTUserListHttp(int deviceid, int id, int m_userid,
			String name, int g_userid, int is_push, int is_message, int type,
			String password) {

		// Overload with m_userid. The call sites pick it by the extra int argument when m_userid
		// is not empty, and it places m_userid after id in the body.
		To.log("device_id=" + deviceid + "&id=" + id + "&name=" + name
				+ "&g_userid=" + g_userid + "&is_push=" + is_push
				+ "&is_message=" + is_message + "&type=" + type + "&password="
				+ password+"&users="+users+"&finger_users="+finger_users);
		
        mPopupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
        
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");

		params.addHeader("token", token);
		params.setContentType("application/x-www-form-urlencoded");

		try {
			params.setBodyEntity(new StringEntity("device_id=" + deviceid
					+ "&id=" + id + "&m_userid=" + m_userid + "&name=" + formValue(name)
					+ "&g_userid=" + g_userid + "&is_push=" + is_push
					+ "&is_message=" + is_message + "&type=" + type
					+ "&password=" + formValue(password)+"&users="+formValue(users)+"&finger_users="+formValue(finger_users), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpMethod.POST, GlobalConstants.URL_lock_add_user, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("修改门锁用户:" + result);
						mPopupWindow.dismiss();
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							if (code.equals("200")) {
								To.tos(getApplicationContext(),
										"修改门锁用户成功");
								// 返回到上一个界面
								Intent intent = new Intent();
								setResult(1001, intent);
								finish();
							} else {
								To.tos(getApplicationContext(),
										"修改门锁用户失败" + msg);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "修改门锁用户网络失败");
						mPopupWindow.dismiss();
					}
				});
	}
	
	/**
	 * Nine-character snapshot written by getUserInfoHttp. In the add flows it stays "", so a
	 * non-empty selection never matches it.
	 */
	String updateSetting ="";
	
	public void updateBack() {
		// Built in the order pwd1–3, ic1–3, finger1–3, one 0 or 1 each, the same order as
		// updateSetting. For example pwd1 and finger3 set give 100000001.
		String tempSetting="";
		if (pwd1.equals("未添加")) {
			tempSetting=tempSetting+"0";
		}else{
			tempSetting=tempSetting+"1";
		}
		
		if (pwd2.equals("未添加")) {
			tempSetting=tempSetting+"0";
		}else{
			tempSetting=tempSetting+"1";
		}
		
		if (pwd3.equals("未添加")) {
			tempSetting=tempSetting+"0";
		}else{
			tempSetting=tempSetting+"1";
		}
		
		if (ic1.equals("未添加")) {
			tempSetting=tempSetting+"0";
		}else{
			tempSetting=tempSetting+"1";
		}
		
		if (ic2.equals("未添加")) {
			tempSetting=tempSetting+"0";
		}else{
			tempSetting=tempSetting+"1";
		}
		
		if (ic3.equals("未添加")) {
			tempSetting=tempSetting+"0";
		}else{
			tempSetting=tempSetting+"1";
		}
		
		if (finger1.equals("未添加")) {
			tempSetting=tempSetting+"0";
		}else{
			tempSetting=tempSetting+"1";
		}
		
		if (finger2.equals("未添加")) {
			tempSetting=tempSetting+"0";
		}else{
			tempSetting=tempSetting+"1";
		}
		
		if (finger3.equals("未添加")) {
			tempSetting=tempSetting+"0";
		}else{
			tempSetting=tempSetting+"1";
		}
		
		To.log("tempSetting:"+tempSetting+" updateSetting:"+updateSetting);
		
		// The snapshot is compared with updateSetting, the server's digit, iccard and fingerprint
		// flags joined in the same order. If nothing changed, or every slot is empty, the screen
		// finishes without a request; any other state is saved through the update call.
		// In the add flows any non-empty selection is saved as a new user.
		if(tempSetting.equals(updateSetting)||tempSetting.equals("000000000")){
			finish();
		}else if(!flag.equals("updateUser")){
			// The add flows save through settingOnClick, which repeats its checks and shows a
			// toast instead of saving when no lock id exists.
			settingOnClick(null);
		}else{
			To.tos(getApplication(), "已修改将自动保存");
			
			// Saves directly with the push values read in onCreate, without going through
			// settingOnClick's checks.
			if (m_userid.equals("")) {
				updataTUserListHttp(To.strNumToIntNum(deviceId),To.strNumToIntNum(id),name,
						lockUserId, is_push_message, is_push_phone,userTypeInt, passwordCMD());
			}else{
				To.log("修改：关联主机用户 m_userid："+m_userid);
				updataTUserListHttp(To.strNumToIntNum(deviceId),To.strNumToIntNum(id),To.strNumToIntNum(m_userid),
						name,lockUserId, is_push_message, is_push_phone,userTypeInt, passwordCMD());
			}
		}
		
	}
	
	public void back(View view) {
		// The on-screen back button and the back key both end in updateBack.
		updateBack();
	};

	// 按下键盘上返回按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key, with repeat count 0, runs updateBack, so
		// holding the key does not send repeated saves.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			updateBack();
		}
		return false;
	}
	
    //返回消息
    public class MsgReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            intent.getStringExtra("flag");
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, and must run once per registration.
		unregisterReceiver(msgReceiver);
	}
}
