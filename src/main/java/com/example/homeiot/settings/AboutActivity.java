/*
 * Shows the installed app version, asks a server whether a newer one exists, and manages
 * downloading and launching the update package. onCreate reads the package version, restores the
 * download flags and the user token from PrefUtils, then posts the version query. On success that
 * query stores the download URL, the force flag and the description, and it replaces the
 * newVersion sentinel text only when the server's version compares higher. versionOnClick checks
 * that sentinel and then the in-progress and downloaded flags. Depending on these it shows a
 * toast, opens the saved package, or starts UpgradeDialog, and onActivityResult starts the
 * notification and the download when the dialog answers "yes". The download callbacks drive one
 * progress notification and the label, persist the flags, and open the file when it finishes.
 */
package com.example.homeiot.settings;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.global.GlobalConstants;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于APP 
 * @param tv_newVersion 有无最新版本
 * @param versionName 当前版本
 * @param newVersion 最新版本
 * @param file 安卓升级包
 * @param NotificationManager notificationManager 通知栏显示下载进度
 * @param notification 
 * @param builder
 * @param token 
 * @param downLoad 是否已经下载完成
 *
 */

public class AboutActivity extends Activity {

	private TextView tv_newVersion;
	
	private TextView tv_version; //版本号
	
	private String versionName = "";//当前版本

	/**
	 * This initial text also serves as the "no update" marker that versionOnClick compares
	 * against. It is replaced by the server's version string only when that version is newer.
	 */
	private String newVersion ="已是最新版本";
	
	/**
	 * Sent as the "client" field of the version query body.
	 */
	private int clientType = 1;
	
	private int version = 1;
	
	/**
	 * Passed to UpgradeDialog as the "flag" extra.
	 */
	private String ifForce;//是否强制升级
	
	private String memo;//升级说明
	
	private String downLoadUrl; //下载链接
	
	/**
	 * Mirrors the "is_down_apk" preference, so a finished download survives closing this screen.
	 */
	private boolean downLoad; //是否已经下载完成
	
	/**
	 * A fixed target path at the external storage root. Both the download and openFile use it.
	 */
	File file;
	
	private NotificationManager notificationManager;  

	//使用V4包里面的通知  
	private Notification notification;  
	private NotificationCompat.Builder builder;

    private String token;
    
    /**
     * Mirrors the "is_dwanzhong" preference when read, but onLoading sets it to true only in
     * memory.
     */
    private boolean downzhong = false;
	
    private String strfile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_settings_about);
		tv_newVersion = (TextView) findViewById(R.id.tv_newVersion);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_newVersion.setText(newVersion);
		 // The platform SDK level, passed along with versionName to the version query.
		 int currentapiVersion =Build.VERSION.SDK_INT; 
		try {
			// If either lookup throws, versionName stays "" and version stays 1, so the label
			// reads "版本 V".
			versionName = getVersionName();
			version = getVersionCode();

		} catch (Exception e) {
			e.printStackTrace();

		}
		tv_version.setText("版本 V"+versionName);
		
		file= new File(Environment.getExternalStorageDirectory(), "1homeiot.apk");
		// The download flags are restored from preferences so a download started or finished on an
		// earlier visit is honoured.
		downLoad = PrefUtils.getBoolean(this,"is_down_apk", false);
		downzhong = PrefUtils.getBoolean(this,"is_dwanzhong", false);
		// An empty token is sent if none was saved.
		token = PrefUtils.getString(getApplicationContext(),"is_user_token","");
		To.log("currentapiVersion:"+currentapiVersion+" versionName:"+versionName);
		// The query runs every time the activity is created.
		getVersionHttp(clientType,currentapiVersion+"",versionName+"");
	}
	//获取版本号 
    private String getVersionName() throws Exception{  
    	//获取packagemanager的实例  
    	PackageManager packageManager = getPackageManager();  
    	//getPackageName()是你当前类的包名，0代表是获取版本信息  
    	PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);  
    	String version = packInfo.versionName;  
    	return version;  
    }
    // 获取版本号(内部识别号)  
    private int getVersionCode() throws Exception {  
    	PackageManager packageManager = getPackageManager();  
    	  
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),  
                0);  
        int version = packInfo.versionCode;  
        return version;  
    }
    //初始化通知下载栏  
	private void initNotification(){  
    	
    	//创建通知栏的管理器  
        notificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);  
        // The builder and manager are kept in fields so the download callbacks can rebuild and
        // re-post this same notification.
        builder = new NotificationCompat.Builder(this);  
          
        builder.setContentTitle("正在更新...")  
                            .setSmallIcon(R.drawable.in_login_logo2)  
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.in_login_logo2))  
                            .setDefaults(Notification.DEFAULT_LIGHTS)  // led
                            .setPriority(Notification.PRIORITY_MAX) //通知级别非常高 
                            .setAutoCancel(false)//点击过后是否删除掉通知栏  
                            .setContentText("下载进度:0%")
                            .setProgress(100, 0, false);  
        notification = builder.build();
        // Id 0 is shared with the later notify and cancel calls, so they replace this notification
        // rather than adding new ones.
        notificationManager.notify(0,notification);

    }
	
	//打开APK 文件
	private void openFile(File file) {
		// The downloaded flag is cleared before the checks, so the next click downloads again even
		// if this file is missing or the install is abandoned.
		PrefUtils.setBoolean(this,"is_down_apk", false);
		System.out.println("----file：" + file);
		// Opens only an existing file whose package name matches this app's.
		if (file.exists() && isOwnPackageArchive(file)) {
			Log.i("OpenFile", file.getName());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Sets the new-task flag on the view intent.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
	//安装包须为本应用的包
	private boolean isOwnPackageArchive(File apk) {
		// getPackageArchiveInfo returns null for a file it cannot parse, and that counts as not
		// ours.
		PackageInfo info = getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
		return info != null && getPackageName().equals(info.packageName);
	}
	/**
	 * 获取APP版本
	 */
	public void getVersionHttp(int clientType,String apiVersion,final String versionName) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addHeader("token", token); 
		//利用对象装载数据  
		params.setContentType("application/x-www-form-urlencoded");

		 StringEntity entity;
		try {
			// The form body carries the client type and a literal version=1.
			entity = new StringEntity("client="+clientType+"&version=1",HTTP.UTF_8);
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		utils.send(HttpRequest.HttpMethod.POST,GlobalConstants.URL_get_app_version, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						To.log("获取APP版本:" + result);
						
						try {
							JSONObject codeObj = new JSONObject(result);
							String code = codeObj.optString("code");
							String msg = codeObj.optString("msg");
							
							// Code "200" carries the update data, "203" means already up to date,
							// and any other code shows the server's msg.
							if(code.equals("200")){
								
								String data = codeObj.optString("data");
								// optString returns a nested object's JSON text, so this parse
								// accepts "data" either as an object or as a JSON-encoded string.
								JSONObject dataObj = new JSONObject(data);
								downLoadUrl = dataObj.optString("url");
								ifForce = dataObj.optString("active");
								memo = dataObj.optString("desc");
								To.log("versionName:"+versionName+" newVersion:"+newVersion);
								// Only a strictly newer server version changes newVersion. Equal
								// or older leaves the sentinel, so a click reports up to date.
								if(compareVersion(versionName, dataObj.optString("version")) < 0){
									newVersion = dataObj.optString("version");
									To.tos(getApplicationContext(), "有新版本："+newVersion);
									tv_newVersion.setText("有新版本："+newVersion);
									To.tos(getApplicationContext(), "有新版本");
								}
								
							}else if(code.equals("203")){
								
								newVersion ="已是最新版本"; 
								tv_newVersion.setText(newVersion);
							}else{
								
								To.tos(getApplicationContext(),"获取APP版本失败" + msg );
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}				
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						To.tos(getApplicationContext(), "验证获取网络失败");
					}

				});

	}
	//按数字逐段比较版本号
	private static int compareVersion(String a, String b) {
		// Compares two version strings segment by numeric segment, with missing segments counted
		// as 0. For example, "1.2" against "1.10" compares 2 with 10 and returns -1, and "1.2"
		// against "1.2.0" returns 0.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long x = versionPart(pa, i);
			long y = versionPart(pb, i);
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}
	private static long versionPart(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		// Everything from the first non-digit onward is dropped, so "3-beta" gives 3. A segment
		// with no leading digits, or one too long for a long, gives 0.
		String digits = parts[i].trim().replaceAll("\\D.*", "");
		try {
			return digits.isEmpty() ? 0 : Long.parseLong(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	//版本更新
	public void versionOnClick(View view) {

		// The sentinel text means no newer version was found.
		if (newVersion.equals("已是最新版本")) {
			
			To.tos(getApplicationContext(), "已是最新版本！");
			
		}else{
			
			To.log("提示是否升级");
			
			if(downzhong){//下载中
				
				To.tos(getApplicationContext(), "下载中！");
			}
			else{
				To.log("不在下载中 downLoad："+downLoad);
				// A package already downloaded is opened directly rather than fetched again.
				if(downLoad){
					
					To.log("已下载完最新安装包");
					openFile(file);

				}
				else{
					To.log("未下载 开始下载");
					Intent intent = new Intent();  
					intent.setClass(getApplicationContext(), UpgradeDialog.class);  
					intent.putExtra("title", "下载更新");  
					intent.putExtra("message",memo);
					intent.putExtra("flag",ifForce);
					
					// Request code 1000 is matched in onActivityResult.
					startActivityForResult(intent, 1000);
				}
			}

		}

	}
	//下载更新
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 1000:{
			// Proceeds only when UpgradeDialog returns result 1001 with the "message" extra "yes".
			if(resultCode == 1001) { 

				if(data.getStringExtra("message").equals("yes")){
					// The notification must exist first, because the download callbacks update it
					// through the builder and manager fields.
					initNotification();
					downLoadAPK(downLoadUrl, file.getPath());
				}
			}
		}	
		break;  
		
		default:  

		}  

	}
	// 下载安卓升级包  
	private void downLoadAPK(String StrUrl,String strFile) {
		HttpUtils http = new HttpUtils(); 
		To.log("StrUrl:"+StrUrl);
		To.log("strFile:"+strFile);
		// xUtils streams the URL into the given file path and reports progress, success or failure
		// through the callback.
		http.download(StrUrl,
				strFile, 
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {

						To.tos(getApplicationContext(), "下载成功："+responseInfo.result.getAbsolutePath());

						// Both flags are persisted so a later click goes straight to installing.
						PrefUtils.setBoolean(AboutActivity.this,"is_down_apk", true);
						downLoad = true;
						downzhong = false;
						PrefUtils.setBoolean(AboutActivity.this,"is_dwanzhong", false);
						builder.setContentTitle("下载完成");
						notification = builder.build();
						notificationManager.notify(0,notification);
						
						openFile(file);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						To.tos(getApplicationContext(), "下载失败！ "+msg);
						downzhong = false;
						// On failure the progress notification is removed and the label goes back
						// to the new-version text.
						notificationManager.cancel(0);
						tv_newVersion.setText("有新版本："+newVersion);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

						super.onLoading(total, current, isUploading);
						
						To.log("下载中 total "+total+"current："+current+isUploading);
						// A whole percentage, for example current 512000 of total 2048000 gives
						// 25.
						int mProgress = (int) ((current*100)/total);
						 // Set on every progress tick, which blocks further clicks until success
						 // or failure clears it.
						 downzhong = true;
						//更新通知栏进度条
						 builder.setProgress(100, mProgress, false);
						 builder.setContentText("下载进度:"+mProgress+"%");
						 tv_newVersion.setText("下载中... "+mProgress+"%");
						 notification = builder.build();
						 notificationManager.notify(0,notification);
					}
				});
		
	}
	//关于我们
	public void aboutUsOnClick(View view) {

		Intent intent = new Intent();  
		intent.setClass(getApplicationContext(), AboutUsActivity.class);  
		startActivity(intent);  
	}
	//使用信息分享
	public void suggestOnClick(View view) {

		Intent intent = new Intent();  
		intent.setClass(getApplicationContext(), SuggestActivity.class);  
		startActivity(intent);  
	}
	//联系我们
	public void contactUsOnClick(View view) {

		Intent intent = new Intent();  
		intent.setClass(getApplicationContext(), ContactUsActivity.class);  
		startActivity(intent);  
	}
	//用户服务协议
	public void serverOnClick(View view) {

		Intent intent = new Intent();  
		intent.setClass(getApplicationContext(), serverActivity.class);  
		startActivity(intent);  
	}	
	//隐私保护政策
	public void privacyOnClick(View view) {

		Intent intent = new Intent();  
		intent.setClass(getApplicationContext(), privacyActivity.class);  
		startActivity(intent);  
	}

	//返回
	public void back(View view) {
		// Closes this screen.
		finish();
	}
}
