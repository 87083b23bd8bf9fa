/*
 * Shows a dialog-style screen with edit and delete actions for a learned sub-device. onCreate
 * copies the launching intent's extras into fields. updata chooses between CustomRFActivity and
 * CustomRFCurtainActivity by subDeviceType and passes ch and flag values fixed for each type. del
 * forwards the stored details to DelDeviceRFDialog. Both actions finish this screen after starting
 * the next one, and a touch that no view handles closes it.
 */
package com.example.homeiot.infrared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.example.homeiot.R;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

public class UpdataDelRFDialog extends Activity {
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private String token, MasterIdAtPresent;
    private String flag;
    private String deviceName;
    private String type;
    String deviceId;
    private String rfdeviceid;
    private String subDeviceType;
    private String ch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_updata_del);
        token = PrefUtils.getString(getApplication(), "is_user_token", "");
        MasterIdAtPresent = PrefUtils.getString(getApplication(), "is_masterid_atpresent", "");
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        deviceName = intent.getStringExtra("deviceName");
        deviceId = intent.getStringExtra("deviceId");
        rfdeviceid = intent.getStringExtra("rfdeviceid");
        type = intent.getStringExtra("type");
        subDeviceType = intent.getStringExtra("subDeviceType");
        ch = intent.getStringExtra("ch");

        To.log("flag:"+flag+" deviceName:"+deviceName+" deviceId:"+deviceId+" type:"+type);
    }
    //退出
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchEvent runs only for touches that no child view consumed, so taps on the buttons
        // keep the dialog open and any other touch closes it.
        finish();
        return true;
    }

//    ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝修改按键＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
    public void updata(View view) {

        Intent intent = new Intent();

        // subDeviceType must be non-null, because equals is called on it. This type opens the
        // custom screen with ch "2"; type 13911 and the default branch use ch "1".
        if(subDeviceType.equals("12911")){
            intent.setClass(this, CustomRFActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("rfdeviceid", rfdeviceid);
            intent.putExtra("ch", "2");
            intent.putExtra("flag", "update");
            startActivity(intent);
        }else if(subDeviceType.equals("13911")){
            intent.setClass(this, CustomRFActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("rfdeviceid", rfdeviceid);
            intent.putExtra("ch", "1");
            intent.putExtra("flag", "update");
            startActivity(intent);
        }else if(subDeviceType.equals("13011")){//窗帘
            // The curtain branches also pass type, subDeviceType and deviceName. 13011 and 13021
            // send ch "3".
            intent.setClass(this, CustomRFCurtainActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("type", type);
            intent.putExtra("subDeviceType", subDeviceType);
            intent.putExtra("deviceName",deviceName);
            intent.putExtra("rfdeviceid", rfdeviceid);
            intent.putExtra("ch", "3");
            intent.putExtra("flag", "update");
            startActivity(intent);

        }else if(subDeviceType.equals("13021")){//窗帘
            intent.setClass(this, CustomRFCurtainActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("type", type);
            intent.putExtra("subDeviceType", subDeviceType);
            intent.putExtra("deviceName",deviceName);
            intent.putExtra("rfdeviceid", rfdeviceid);
            intent.putExtra("ch", "3");
            intent.putExtra("flag", "update");
            startActivity(intent);
        }else if(subDeviceType.equals("13031")){//窗帘
            intent.setClass(this, CustomRFCurtainActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("type", type);
            intent.putExtra("subDeviceType", subDeviceType);
            intent.putExtra("deviceName",deviceName);
            intent.putExtra("rfdeviceid", rfdeviceid);
            // 13031 is the only curtain type sent with ch "4". The learning activity attaches a
            // curtain value for both "3" and "4".
            intent.putExtra("ch", "4");
            intent.putExtra("flag", "update");
            startActivity(intent);

        }else{//其他设备
            // For any other type, flag is "updateOther", and subDeviceType, not the type field, is
            // passed under the key "type".
            intent.setClass(this, CustomRFActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("rfdeviceid", rfdeviceid);
            intent.putExtra("ch", "1");
            intent.putExtra("flag", "updateOther");
            intent.putExtra("type", subDeviceType);
            startActivity(intent);
        }
        // Finishing after the start removes this dialog from the back stack, so returning from the
        // editor does not show it again.
        finish();

    }
    //&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&删除
    public void del(View view){
        // The original flag and ch are passed on unchanged. The three curtain subtypes send
        // subDeviceType as "type", and every other device sends the type extra it was launched
        // with.
        Intent intent = new Intent();
        intent.putExtra("flag", flag);
        if(subDeviceType.equals("13011")||subDeviceType.equals("13021")||subDeviceType.equals("13031")) {
            intent.putExtra("type", subDeviceType);
        }else{
            intent.putExtra("type", type);
        }
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("rfdeviceid", rfdeviceid);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("ch", ch);
        // The class is set with the application context, but startActivity is called on this
        // activity, so no new-task flag is needed.
        intent.setClass(getApplicationContext(), DelDeviceRFDialog.class);
        startActivity(intent);
        finish();
    }

}
