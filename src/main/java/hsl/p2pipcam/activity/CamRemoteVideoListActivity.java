/*
 * Lists the camera's recorded video files from the last 30 days and opens a player for the one
 * tapped. onCreate registers the activity as the bridge service's settings listener and asks the
 * device SDK for recordings. The SDK then reports each file through recordFileList, which hands it
 * to a handler on the UI thread. The handler appends date, size and file name to three parallel
 * lists. Once the number of records received equals the reported file count, it attaches the
 * adapter that renders them.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;

import hsl.p2pipcam.nativecaller.DeviceSDK;

import java.util.ArrayList;
import java.util.List;

public class CamRemoteVideoListActivity extends Activity implements SettingsListener{
	private String userAuthority = "0";
    /**
     * Static copy of TestActivity.userid, passed to the SDK as the device handle for the recording
     * query.
     */
    public static long userid;
    /**
     * Together with sizeList and fnameList, index i holds the date, the size as text and the file
     * name of one recording.
     */
    private List<String> groupList;
	private List<Integer> iconList;
	
	private List<String> sizeList;
	private List<String> fnameList;
	
	public static CamRemoteVideoListActivity AddInfraredListActivity_instance = null;
	ListView lv_device_list;
	private String flag;
	private String deviceId;
	
	private ListAdapter listAdapter;
	private int filecount;
	private int size;
	private String fname;
	private String strDate;
	/**
	 * Counts the records received in the current batch and returns to 0 once it reaches filecount.
	 */
	private int flagCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Allow the window's background to extend behind the status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_cam_remote_video_list);
		
		lv_device_list = (ListView) findViewById(R.id.lv_device_list);
		//初始化
		AddInfraredListActivity_instance = CamRemoteVideoListActivity.this;
		
	    userAuthority = PrefUtils.getString(getApplicationContext(),
			    	"is_user_authority",
			    	"2");
	    
	    userid = TestActivity.userid;
		// Registered before the request is sent, so the callbacks the request triggers are
		// delivered to this activity.
		BridgeService.setSettingsListener(this);
 
		
		
		// from starts as a copy of to and is moved back 30 days. Calendar.add rolls the month and
		// year, so day 5 of a month lands in the previous month.
		java.util.Calendar to = java.util.Calendar.getInstance(), from = (java.util.Calendar) to.clone();
		from.add(java.util.Calendar.DAY_OF_MONTH, -30); // the last 30 days' recordings
		// Calendar.MONTH is zero-based, hence the +1: January reads 0 and is sent as 1.
		DeviceSDK.getRecordVideo(userid, from.get(java.util.Calendar.YEAR), from.get(java.util.Calendar.MONTH) + 1, from.get(java.util.Calendar.DAY_OF_MONTH),
				to.get(java.util.Calendar.YEAR), to.get(java.util.Calendar.MONTH) + 1, to.get(java.util.Calendar.DAY_OF_MONTH));
		
		
		// These lists are created after the request, which is fine. The handler runs on this same
		// thread, so it cannot process a record until onCreate has returned.
		groupList = new ArrayList<String>();
		sizeList = new ArrayList<String>();
		fnameList = new ArrayList<String>();
	}
	public void settingOnClick(View v)
	{
		
		
	}
	//返回
	public void back(View v) {
		finish();
		
	}
	/**
	 * Required by SettingsListener; this screen ignores parameter results.
	 */
	@Override
	public void callBack_getParam(long UserID, long nType, String param) {
		
	}
	@Override
	public void callBack_setParam(long UserID, long nType, int nResult) {
		
	}
	/**
	 * Posts each record to mHandler, so the lists and ListView change only on the handler's
	 * thread.
	 */
	@Override
	public void recordFileList(long UserID, int filecount, String fname, String strDate,
			int size) {
		To.log("CamRemoteVideoListActivity filecount:"+filecount+" fname:"+fname+" strDate:"+strDate+" size:"+size);
		// Stored as the batch size that the handler compares flagCount against.
		this.filecount=filecount;
		Message msg=new Message();
		// The handler acts only on messages whose what equals 1.
		msg.what=1;
		msg.obj=new String[]{strDate, size+"", fname}; // one record per message, not shared fields
		mHandler.sendMessage(msg);
	}
	/**
	 * Built with the no-argument constructor, so messages are handled on the thread that creates
	 * the activity, the UI thread.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1)
			{
				// For example, with filecount 3 the third message brings flagCount to 3, the
				// adapter is attached and flagCount is reset to 0.
				flagCount=flagCount+1;
				To.log("flagCount:"+flagCount);
				String[] record=(String[]) msg.obj;
				groupList.add(record[0]);
				sizeList.add(record[1]);
				fnameList.add(record[2]);
				// Show the list once every reported record file has arrived
				if(flagCount==filecount)
				{
					To.log("filecount:"+filecount);
					flagCount=0;
					// A fresh adapter is attached instead of notifying the old one, so the
					// ListView rereads every row.
					listAdapter=new ListAdapter();
					lv_device_list.setAdapter(listAdapter);
				}
			}
		};
		
	};
	/**
	 * Reads the three parallel lists directly by position. getItem and getItemId return no real
	 * data.
	 */
	class ListAdapter extends BaseAdapter
    {
	   	public ListAdapter()
	   	{
	
	   	}
	
		@Override
		public int getCount() {
			
			return groupList.size();
		}
	
		@Override
		public Object getItem(int arg0) {
			return null;
		}
	
		@Override
		public long getItemId(int arg0) {
		return 0;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			View view;
			
			if (convertView == null) {
				// A recycled row is reused as is, so the text, icon and listener are set again on
				// every call to avoid showing a stale record.
				view = View.inflate(CamRemoteVideoListActivity.this, R.layout.listview_item_device_list, null);
			} else {
				view = convertView;
			}
			
			LinearLayout ly_device_item = (LinearLayout) view.findViewById(R.id.ly_device_item);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_device_name);
			ImageView iv_icon = (ImageView) view
					.findViewById(R.id.iv_device_icon);
			iv_icon.setBackgroundResource(R.drawable.video);
			// The row text is the recording date stored in groupList.
			tv_name.setText(groupList.get(position));
			// The listener captures this call's position, so each time a row is reused it is
			// rebound to the record now shown.
			ly_device_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(CamRemoteVideoListActivity.this, CamRemoteVideoPlayActivity.class);
					// The size is the text stored by recordFileList, so the player receives it as
					// a String extra.
					intent.putExtra("fname", fnameList.get(position));
					intent.putExtra("size", sizeList.get(position));
					startActivity(intent);
				
				}
			});
			
			return view;
		}
	}

	@Override
	protected void onDestroy() {
		// The identity check leaves the static reference alone if a newer instance has already
		// replaced it.
		if (AddInfraredListActivity_instance == this) {
			AddInfraredListActivity_instance = null;
		}
		super.onDestroy();
	}
}
