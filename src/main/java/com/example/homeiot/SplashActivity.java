/*
 * Fades in the splash screen for one second, then routes the user. A first launch opens the
 * service-and-privacy prompt for result, and a saved login is replayed through GetAllDataOfHttp.
 * Anyone else goes straight to LoginActivity. The login result arrives as a broadcast that
 * MsgReceiver turns into MainActivity or LoginActivity. The receiver lives from onCreate to
 * onDestroy, so it must stay registered until that broadcast comes back.
 */
package com.example.homeiot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import com.chinamobile.iot.onenet.db.dao.ButtonDao;
import com.chinamobile.iot.onenet.db.dao.MasterDao;
import com.chinamobile.iot.onenet.db.domain.Button;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

	private int version = 1;

	private RelativeLayout rlRoot;

	private MsgReceiver msgReceiver;

	String masterIdAtPresent = "";
	String oneNetMasterIdAtPresent = "";
	private String userIdAtPresent = "";
	private MasterDao masterDao;

	private ButtonDao buttonDao;
	private List<Button> buttons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 状态栏透明

		setContentView(R.layout.activity_splash);
		rlRoot = (RelativeLayout) findViewById(R.id.rl_root);

		// Stores the app's version code under "is_version"; if the lookup throws, nothing is
		// stored.
		try {
			version = getVersionCode();
			PrefUtils.setInt(getApplicationContext(), "is_version", version);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 创建数据库对象
		masterDao = new MasterDao(this);
		buttonDao = new ButtonDao(this);

		// 注册广播接收器
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Registered before the animation can start a login, so the login result broadcast cannot
		// be missed.
		intentFilter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);

		// 设置动画
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(1000);
		anim.setFillAfter(true);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(anim);

		rlRoot.startAnimation(set);
		set.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				boolean isFirstEnter = PrefUtils.getBoolean(
						SplashActivity.this, "is_first_enter", true);
				boolean isLogin = PrefUtils.getBoolean(SplashActivity.this,
						"is_LOGIN", false);
				Intent intent = new Intent();

				// A first launch takes priority over a saved login; the prompt uses request code
				// 1000, handled in onActivityResult.
				if (isFirstEnter) { // 第一次进入
					intent.setClass(getApplicationContext(),
							ServerAndPrivacyDialogActivity.class);
					startActivityForResult(intent, 1000);

				} else if (isLogin) {
					String user = PrefUtils.getString(SplashActivity.this,
							"is_login_mobile", "");
					String pwd = PrefUtils.getString(SplashActivity.this,
							"is_login_password", "");

					// 查询数据库
					buttons = new ArrayList<Button>();
					// A stored Button row for "1" overrides the saved preferences, using its
					// button name as the phone number and its usenow value as the password.
					buttons.addAll(buttonDao.find("1"));

					if (buttons.size() > 0) {
						user = buttons.get(0).getButtonName();
						pwd = buttons.get(0).getUsenow();
					}

					To.log("登录 user:" + user);
					// The login runs asynchronously, and this activity stays open until
					// MsgReceiver gets the outcome.
					new GetAllDataOfHttp(SplashActivity.this).LoginGetData(
							user, pwd, "SPLASH-LOGIN");
				} else {
					// 不是第一次进来,未登录，进入到登录
					Intent intent1 = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent1);
					finish();
				}
			}
		});
	}

	/**
	 * 返回应用程序版本号
	 */
	private int getVersionCode() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		int version = packInfo.versionCode;
		return version;
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");

			To.log("SplashActivity广播接收着：" + flag);

			// Only the two SplashActivity flags are handled; other flags on the shared action are
			// ignored.
			if (flag.equals("GetAllDataOfHttp-SplashActivity-success")) {
				Intent intent2 = new Intent();
				intent2.setClass(context, MainActivity.class);
				context.startActivity(intent2);

				finish();
			} else if (flag.equals("GetAllDataOfHttp-SplashActivity-failing")) {
				To.tos(context, "登录失败！");

				Intent intent2 = new Intent();
				intent2 = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent2);

				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1001 declines and closes the app; 1002 clears the first-enter and download flags before
		// login. Any other result leaves the splash screen open.
		if (requestCode == 1000 && resultCode == 1001) {// 不同意
			To.log("不同意");
			finish();
		} else if (requestCode == 1000 && resultCode == 1002) {// 同意
			// 缓存第一次进入程序界面
			PrefUtils.setBoolean(getApplicationContext(), "is_first_enter",
					false);// 取反（下一次就不是第一次了）
			PrefUtils.setBoolean(SplashActivity.this, "is_down_apk", false);

			// 进入到登录
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(intent);

			finish();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}

}
