/*
 * Backs a list of home-automation scenes. Each row shows the scene name, an icon loaded with
 * Picasso, an enabled checkbox, and two short text summaries built by parsing the scene's
 * condition and action JSON arrays. Each condition or action entry is matched by its string type
 * code and turned into readable text. Device, key, RF device and scene names are looked up through
 * the DAOs, all scoped to the master id read from preferences at construction. When the flag is
 * "fragment", taps on the row are forwarded to the MainSceneFragment by position; otherwise the
 * row is display only.
 */
package com.example.homeiot.fragment.scene;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.RFDeviceDao;
import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.RFDevice;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.example.homeiot.R;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.example.homeiot.utils.PrefUtils;
import com.example.homeiot.utils.To;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class MySceneListViewAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * Stored as passed, not copied, so getCount and getView read the caller's current list.
		 */
		private List<Scene> scenes;

		/**
		 * Receives every row action by list position; used only when flag is "fragment".
		 */
		private MainSceneFragment sceneFragment; 
		private SceneDao sceneDao;	
		private DeviceDao deviceDao;
		/**
		 * Scratch lists, like deviceKeys and scenes2 below, are reused by the lookups in getView.
		 * Each branch clears one before filling it, so results never carry over between entries or
		 * rows, and only the first match is ever read.
		 */
		private List<Device> devices;		
		private DeviceKeyDao deviceKeyDao;
		private List<DeviceKey> deviceKeys;
		private List<Scene> scenes2;
		private RFDeviceDao rfDeviceDao;
		private List<RFDevice> rfDevices;		
		private int version = 1;		
		/**
		 * Read once in init; every DAO lookup below filters by it, so rows show only names
		 * belonging to the current master.
		 */
		private String masterId;		
        private GetDeviceMessageForType getIconToStr;//将图标转换为String

		/**
		 * Only the value "fragment" wires up row interactions; any other value makes rows
		 * read-only and hides the checkbox.
		 */
		private String flag;
		public MySceneListViewAdapter(Context context, List<Scene> scenes,MainSceneFragment sceneFragment,String flag) {
			this.mContext = context;
			this.scenes = scenes;
			this.sceneFragment = sceneFragment;
			this.flag=flag;
			
			// Must run before getView, since the DAOs, scratch lists and master id are all created
			// here.
			init();
		}
		
		public void init(){
			version = PrefUtils.getInt(mContext, "is_version", version);
			
			sceneDao = new SceneDao(mContext);
			deviceDao=new DeviceDao(mContext);
			devices=new ArrayList<Device>();
			deviceKeyDao=new DeviceKeyDao(mContext);
			deviceKeys=new ArrayList<DeviceKey>();
			scenes2=new ArrayList<Scene>();
			rfDeviceDao=new RFDeviceDao(mContext);
			masterId=PrefUtils.getString(mContext, "is_masterid_atpresent", "");	
			getIconToStr= new GetDeviceMessageForType();
		}
		
		/**
		 * Formats a delay in seconds as minutes and seconds, each padded to two digits. 45 gives
		 * "00分45秒"; 120 gives "02分" because whole minutes drop the seconds part; 125 gives
		 * "02分05秒". Minutes are not capped, so 6000 gives "100分".
		 */
		public String gettimes(int times){
			String stime="";
			if(times<60){
				stime="00分"+getDateFormat(times+"")+"秒";
			}else{
				if(times%60==0){
					stime=getDateFormat((times/60)+"")+"分";
				}else{
					stime=getDateFormat((times/60)+"")+"分"+getDateFormat((times%60)+"")+"秒";
				}	
			}					
			return stime;
		}
		
		/**
		 * Pads only a single-character string with a leading zero, so "7" becomes "07" while "12"
		 * and "123" pass through unchanged.
		 */
		public String getDateFormat(String time){
			String stime="";
			if(time.length()==1){
				stime="0"+time;
			}else{
				stime=time;
			}
			return stime;
		}
		/**
		 * Turns a string of weekday digits into day names, each preceded by a space, with 0 as 日
		 * through 6 as 六. For example, "135" gives " 一 三 五". A character outside 0 to 6 still adds
		 * its space but no name.
		 */
		public String getWeek(String numWeek){
			String week="";
			for(int j=0;j<numWeek.length();j++){							
				week=week+" ";
				if(numWeek.substring(j, j+1).equals("0")){
					week=week+"日";
				}else if(numWeek.substring(j, j+1).equals("1")){
					week=week+"一";
				}else if(numWeek.substring(j, j+1).equals("2")){
					week=week+"二";
				}else if(numWeek.substring(j, j+1).equals("3")){
					week=week+"三";
				}else if(numWeek.substring(j, j+1).equals("4")){
					week=week+"四";
				}else if(numWeek.substring(j, j+1).equals("5")){
					week=week+"五";
				}else if(numWeek.substring(j, j+1).equals("6")){
					week=week+"六";
				}
			}
			return week;
		}

		@Override
		public int getCount() {
			return scenes.size();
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

			// Reuses a recycled row when the list offers one; every child view is then looked up
			// again and overwritten below, so each field must be set for every scene.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.listview_item_scene, null);
			} else {
				view = convertView;
			}
			TextView tv_test = (TextView) view.findViewById(R.id.tv_test);
			String secenName=scenes.get(position).getName();
			tv_test.setText(secenName);
			ImageView iv_sence=(ImageView) view.findViewById(R.id.iv_scene);
			final CheckBox cb_on_off_scene=(CheckBox) view.findViewById(R.id.cb_on_off_scene);
			TextView tv_con=(TextView) view.findViewById(R.id.tv_con);
			TextView tv_result=(TextView) view.findViewById(R.id.tv_result);
			LinearLayout ll_scene_del = (LinearLayout) view.findViewById(R.id.ll_scene_del);
			// The icon field is converted to a loadable string by GetDeviceMessageForType before
			// Picasso loads it into the row.
			Picasso.with(mContext).load(getIconToStr.geticonTostr(scenes.get(position).getSceneIcon())).into(iv_sence);
			// Only the exact string "1" counts as enabled. The state is set before the listeners
			// are attached, and those are click listeners, so this programmatic change sends no
			// enable or disable request.
			if(scenes.get(position).getEnabled().equals("1")){
				cb_on_off_scene.setChecked(true);
			}else{
				cb_on_off_scene.setChecked(false);
			}
								
			String cond=scenes.get(position).getCondition();
			String act=scenes.get(position).getAction();
			String devId=scenes.get(position).getDevId();										
			String con="条件：";
			String  result="执行：";	
			// Invalid condition JSON is caught here and leaves the label as just the prefix, while
			// an empty array reads as manual trigger.
			try {
				JSONArray jsonConditongarray=new JSONArray(cond);
				int jsonConditongarrayLength = jsonConditongarray.length();
				if(jsonConditongarrayLength == 0){
					con="条件：手动触发";
				}
				for (int k = 0; k < jsonConditongarrayLength; k++) {
					// Each entry has its own try, so a malformed entry is skipped and the
					// remaining ones are still summarised.
					try {
						JSONObject conditon=jsonConditongarray.getJSONObject(k);
						String type=conditon.getString("type");
						//---------------------------------------定时触发--------------------------------------------
						if(type.equals("33111")){
							// Timer conditions: one entry gives a single time, two give a start
							// and an end, and any other count adds nothing. Hours and minutes are
							// padded, so h "7" and mi "5" show 07:05. Repeat days come only from
							// the first entry.
							JSONArray jsonarray=conditon.getJSONArray("value");
							int jsonarrayLength=jsonarray.length();
							if(jsonarrayLength==1){
								JSONObject timer1=jsonarray.getJSONObject(0);
								String h1= getDateFormat(timer1.getString("h"));
								String mi1=getDateFormat(timer1.getString("mi"));
								String name=" 定时："+h1+":"+mi1;
                                if(timer1.has("w")){
                                	String w1=timer1.getString("w");
                                    name=name+" 重复星期："+getWeek(w1);
                                }
                                con=con+name;
							}else if(jsonarrayLength==2){
								JSONObject timer1=jsonarray.getJSONObject(0);
								String h1= getDateFormat(timer1.getString("h"));
								String mi1=getDateFormat(timer1.getString("mi"));
								
								JSONObject timer2=jsonarray.getJSONObject(1);
								String h2= getDateFormat(timer2.getString("h"));
								String mi2=getDateFormat(timer2.getString("mi"));
								
								String name=" 开始："+h1+":"+mi1+" 结束："+h2+":"+mi2;
								if(timer1.has("w")){
                                	String w1=timer1.getString("w");
                                    name=name+" 重复星期："+getWeek(w1);
                                }
								con=con+name+" ";
															
							}							
						}
						else if(type.equals("20111")||type.equals("20121")||type.equals("20131")
								||type.equals("20141")||type.equals("20811")||type.equals("20821")
								||type.equals("20831")||type.equals("21211")){
							// Key conditions use the name of the first key matching devid and ch:
							// value "0" shows manual off, anything else manual on. No match adds
							// nothing.
							deviceKeys.clear();
							deviceKeys.addAll(deviceKeyDao.findOfDevidCh(masterId, conditon.getString("devid"),conditon.getString("ch")));							
							if(deviceKeys.size()>0){
								if(conditon.getString("value").equals("0")){	
										con+=deviceKeys.get(0).getKeyName()+"-手动关 ";
								}else{
										con+=deviceKeys.get(0).getKeyName()+"-手动开 ";
								}																
							}				
						}
						else if(type.equals("25111")||type.equals("25311")||type.equals("25411")
								||type.equals("25511")||type.equals("25611")||type.equals("25711")
								||type.equals("25811")){
							// Looked up by devid alone. Type 25111 reads "1" as 关 and any other
							// value as 开, the reverse of the key conditions above.
							devices.clear();
							devices.addAll(deviceDao.findOfDevid(masterId,conditon.getString("devid")));
							if(devices.size()>0){
								if(type.equals("25111")){
									if(conditon.getString("value").equals("1")){	
										con+=devices.get(0).getDeviceName()+"-关 ";
									}else{
										con+=devices.get(0).getDeviceName()+"-开 ";
									}
								}else if(type.equals("25311")||type.equals("25411")||type.equals("25511")||type.equals("25611")){
									// Any value other than "0" is shown as alarm.
									if(conditon.getString("value").equals("0")){	
										con+=devices.get(0).getDeviceName()+"-正常 ";
									}else{
										con+=devices.get(0).getDeviceName()+"-报警 ";
									}
								}else if(type.equals("25711")){
									// Channel "1" is temperature and any other channel humidity.
									// Only ">" reads as above, every other compare value as below.
									// The value is integer-divided by 100, so 2550 shows 25° and
									// fractions are dropped.
									if(conditon.getString("ch").equals("1")){
										if(conditon.getString("compare").equals(">")){
										  con+="温度高于 "+(conditon.getInt("value")/100)+"° ";
										}else{
										  con+="温度低于 "+(conditon.getInt("value")/100)+"° ";
										}
									}else{
										if(conditon.getString("compare").equals(">")){
										  con+="湿度高于 "+(conditon.getInt("value")/100)+"% ";
										}else{
										  con+="湿度低于 "+(conditon.getInt("value")/100)+"% ";
										}	
									}
								}else if(type.equals("25811")){
									
								}
							}									
						}
						else if(type.equals("25911")){
							devices.clear();
							// This type is looked up by deviceid plus type rather than by devid;
							// state is preferred over statestr when both exist.
							devices.addAll(deviceDao.findOfDeviceId(masterId,type,conditon.getString("deviceid")));
							if(devices.size()>0){
								if(conditon.has("state")){
									con+=devices.get(0).getDeviceName()+"-"+conditon.getString("state")+" ";
								}else{
									con+=devices.get(0).getDeviceName()+"-"+conditon.getString("statestr")+" ";
								}							
							}							
						}
						else if(type.equals("21111")||type.equals("21121")||type.equals("21131")
								||type.equals("21141")){
							devices.clear();
							devices.addAll(deviceDao.findOfDevid(masterId,conditon.getString("devid")));
                            To.log("type"+type+" devices.size():"+devices.size());
							if(devices.size()>0){
								// The label is the channel followed by 键. button_event takes
								// precedence over value: "1" is single click, "2" double, and any
								// other value is shown as triple.
								String keyname=conditon.getString("ch")+"键";
								String keystate="";
								if(conditon.has("button_event")){									
									if(conditon.getString("button_event").equals("1")){
										keystate="单击";
									}else if(conditon.getString("button_event").equals("2")){
										keystate="双击";
									}else{
										keystate="三击";
									}
								}else{
									if(conditon.getString("value").equals("1")){
										keystate="单击";
									}else if(conditon.getString("value").equals("2")){
										keystate="双击";
									}else{
										keystate="三击";
									}
								}				
								con+=devices.get(0).getDeviceName()+"-"+keyname+keystate+" ";
							}	
						}
						else if(conditon.has("devicename")&&conditon.has("statestr")){
							// Fallback for any other type: the text stored in the entry itself is
							// shown without a lookup. Entries lacking either field add nothing.
							con+=" "+conditon.getString("devicename")+"-"+conditon.getString("statestr");								
						}					
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Checked after the entry is appended, so the text can run past 25 characters.
					// Setting k beyond the length ends the loop, and later conditions are not
					// shown.
					if(con.length()>25){
						k=jsonConditongarrayLength+1;
					}
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}							
			tv_con.setText(con);
			
			// Actions are summarised the same way: invalid JSON leaves only the prefix, and each
			// entry has its own try.
			try {
				JSONArray jsonActionarray=new JSONArray(act);
				int jsonActionarrayLength=jsonActionarray.length();
				for (int k = 0; k < jsonActionarrayLength; k++) {
					try {
						JSONObject action=jsonActionarray.getJSONObject(k);
						String type=action.getString("type");
						
						if(type.equals("33011")){
							 // The delay value is a string of seconds formatted by gettimes, so
							 // "90" shows 延时 01分30秒.
							 int inttimes=Integer.parseInt(action.getString("value"));
							 result=result+"延时 "+gettimes(inttimes)+" ";
						}
						else if(type.equals("20111")||type.equals("20121")||type.equals("20131")||type.equals("20141")||type.equals("20811")||type.equals("20821")||type.equals("21211")){
							deviceKeys.clear();
							deviceKeys.addAll(deviceKeyDao.findOfDevidCh(masterId, action.getString("devid"),action.getString("ch")));	
		
							if(deviceKeys.size()>0){
								// Key actions: "0" is off, "2" is reverse, and any other value is
								// on.
								if(action.getString("value").equals("0")){
							  result+=deviceKeys.get(0).getKeyName()+"-关 ";
								}else if(action.getString("value").equals("2")){
							  result+=deviceKeys.get(0).getKeyName()+"-反转 ";
							}else{
							  result+=deviceKeys.get(0).getKeyName()+"-开 ";
							}	
							}
						}
						else if(type.equals("20211")||type.equals("20511")){
							deviceKeys.clear();
							deviceKeys.addAll(deviceKeyDao.findOfDevidCh(masterId, action.getString("devid"),action.getString("ch")));							
							if(deviceKeys.size()>0){									
								  result+=" "+deviceKeys.get(0).getKeyName();
									// A value of "0" shows 关; otherwise the level is divided by 10, so 800 shows "80%".
									if(action.getString("value").equals("0")){
										  result+="-关 ";
									}else if(type.equals("20211")){
										  result+="  "+(action.optInt("level")/10)+"%";//调光
									}else{																												
										  result+="-开 ";
										}								
										
							}
						}	
						else if(type.equals("34101")){
							 result=result+" 背景音乐 ";
						}
						else if(type.equals("34001")){
							 result=result+" "+action.getString("statestr");
						}
						else if(type.equals("22111")){//RF启动情景
							// A fresh list is made for each RF lookup instead of clearing a shared
							// one; only the first match's name is used.
							rfDevices=new ArrayList<RFDevice>();
							rfDevices.addAll(rfDeviceDao.findofrfdeviceId(masterId,action.getString("deviceKeyId")));
							if(rfDevices.size()>0){
								result+=rfDevices.get(0).getName()+" "+action.getString("statestr");
							}
						}
						else if(type.equals("31011")){
							String devid=action.getString("devid");	
							 // An action whose devid equals this scene's own devId is labelled as
							 // this scene without a lookup. Otherwise the target scene's name is
							 // found by devid. With cmd present, "trig" means run and any other
							 // cmd falls back to sta; without cmd, sta "1" means enable and
							 // anything else disable.
							 if(devid.equals(devId)){
								 if(action.has("cmd")){
									 if(action.getString("cmd").equals("trig")){
											result=result+" 本情景 执行 ";
										}else{
											if(action.getString("sta").equals("1")){
												result=result+" 本情景 启用 ";
											}else{
												result=result+" 本情景 禁用 ";
											}
										}
								 }else{
								 if(action.getString("sta").equals("1")){
										result=result+" 本情景 启用 ";
									}else{
										result=result+" 本情景 禁用 ";
									}
								 }
							 }else{
							// If no scene matches the devid, nothing is appended for this action.
							scenes2.clear();
							scenes2.addAll(sceneDao.findOfDevid(masterId,devid));	
									if(scenes2.size()>0){
										if(action.has("cmd")){
											 if(action.getString("cmd").equals("trig")){
												 result=result+" "+scenes2.get(0).getName()+"情景 执行 ";
									 		}else{
												if(action.getString("sta").equals("1")){
													result=result+" "+scenes2.get(0).getName()+"情景 启用 ";
												}else{
													result=result+" "+scenes2.get(0).getName()+"情景 禁用 ";
												}
											}
										}else{
									 	if(action.getString("sta").equals("1")){
											result=result+" "+scenes2.get(0).getName()+"情景 启用 ";
											}else{
												result=result+" "+scenes2.get(0).getName()+"情景 禁用 ";
											}
									 	}
									}							
							 }
						}
						else if(type.equals("20711")){						
							devices.clear();
							devices.addAll(deviceDao.findOfDevid(masterId,action.getString("devid")));
							
							if(devices.size()>0){									
								if(action.has("statestr")){
							  // statestr is appended directly after the device name with no
							  // separator.
							  result+=devices.get(0).getDeviceName()+action.getString("statestr");
								}
							}
						}
						else if(action.has("devicename")&&action.has("statestr")){
							result+=" "+action.getString("devicename")+"-"+action.getString("statestr");								
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Same cut-off as for conditions: the entry that crosses 25 characters is
					// still shown in full, and later ones are dropped.
					if(result.length()>25){
						k=jsonActionarrayLength+1;
					}
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tv_result.setText(result);
		    // Listeners are set on every call, replacing any left on a recycled row, so each
		    // callback reports the position this row now shows.
		    if (flag.equals("fragment")){
			iv_sence.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sceneFragment.updateSceneOfAdapter(position,"执行情景");
				}
			});
			
			cb_on_off_scene.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Read after the click has already toggled the box, so a box that is now
					// checked requests enabling.
					if(cb_on_off_scene.isChecked()){
						sceneFragment.updateSceneOfAdapter(position,"启用情景");
					}else{
						sceneFragment.updateSceneOfAdapter(position,"禁用情景");
					}
				}
			});
			
			// Returning true consumes the long press, so the click listener below does not also
			// fire for it.
			ll_scene_del.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {					
					sceneFragment.delScene(position);
					
					return true;
				}
			});
			
			ll_scene_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					sceneFragment.updateScene(position);
					
				}
			});
		    }else{
		    	// INVISIBLE hides the checkbox but keeps its space in the row layout.
		    	cb_on_off_scene.setVisibility(View.INVISIBLE);
		    }			
			return view;
		}
	}
