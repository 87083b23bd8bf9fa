/*
 * Shows a small choice dialog whose title and two item labels come from the launching intent's
 * extras. The user's pick goes back to the caller only through the activity result code: 1001 from
 * updata and 1002 from del, each with an empty intent. A touch that no view handles closes the
 * dialog without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.example.homeiot.fragment.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.PrefUtils;

public class ChoseDialog extends Activity {
	private TextView tv_first,tv_two,tv_titlename;
	private String titleName;
	private  String flag;
	private String fistItemName;
	private String twoItemName;
	private String token;
	private String MasterIdAtPresent; // 当前的主机id
	String deviceId;

    private static final int SCANNIN_GREQUEST_CODE = 1;
    private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_updata_del);
		this.token = PrefUtils.getString(
				getApplication(),
				"is_user_token", "");// 用户的token
		this.MasterIdAtPresent = PrefUtils.getString(getApplication(),
                "is_masterid_atpresent", "");
		
		
	    this.tv_titlename = (TextView)findViewById(R.id.tv_titlename);
        this.tv_first = (TextView)findViewById(R.id.tv_first);
        this.tv_two = (TextView)findViewById(R.id.tv_two);

		Intent intent = getIntent();
		this.flag = intent.getStringExtra("flag");
		this.titleName = intent.getStringExtra("titleName");
		this.fistItemName = intent.getStringExtra("fistItemName");
		this.twoItemName = intent.getStringExtra("twoItemName");
		this.type=intent.getStringExtra("type");
		this.tv_titlename.setText(titleName);
		this.tv_first.setText(fistItemName);
		this.tv_two.setText(twoItemName);
        

	}
	
	// 按照提示框的外围，dialog就消失了
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	//修改
	public void updata(View v) {
		Intent intent  = new Intent();
		// The caller can tell the two actions apart only by this code, so 1001 here and 1002 in
		// del must stay different and must match what the caller checks.
		setResult(1001, intent);
		finish();
		
	}
	
	//删除
	public void del(View v) {
		Intent intent  = new Intent();
		setResult(1002, intent);
		finish();
		
	}

}
