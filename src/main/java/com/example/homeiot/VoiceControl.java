/*
 * Turns a recognised voice command into device or scene control for the current host. orderMessage
 * reads a structured semantic result (JSON with text, answer and semantic slots).
 * orderMessageParsing scans raw text for keywords and matches room, scene and device-key names
 * stored in the local database. Both fill the shared target fields (deviceType, devid, deviceId,
 * ch, level, keyState, deviceName) and call controlDevice, which picks a command builder by device
 * type and posts it through sentZigbeeCMDsHttp; scenes go through triggerSceneHttp. Results reach
 * the rest of the app only as broadcasts on the single intentServer Intent, whose flag extra
 * selects a spoken reply, a data refresh or a hand-off of unmatched text.
 */
package com.example.homeiot;

import android.content.Context;
import android.content.Intent;

import com.chinamobile.iot.onenet.db.dao.DeviceDao;
import com.chinamobile.iot.onenet.db.dao.DeviceKeyDao;
import com.chinamobile.iot.onenet.db.dao.MasterDao;
import com.chinamobile.iot.onenet.db.dao.RoomDao;
import com.chinamobile.iot.onenet.db.dao.SceneConDao;
import com.chinamobile.iot.onenet.db.dao.SceneDao;
import com.chinamobile.iot.onenet.db.dao.SceneResultDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatKeyDao;
import com.chinamobile.iot.onenet.db.dao.ShortcatSceneDao;
import com.chinamobile.iot.onenet.db.dao.UserDao;
import com.chinamobile.iot.onenet.db.domain.Device;
import com.chinamobile.iot.onenet.db.domain.DeviceKey;
import com.chinamobile.iot.onenet.db.domain.Master;
import com.chinamobile.iot.onenet.db.domain.Room;
import com.chinamobile.iot.onenet.db.domain.Scene;
import com.chinamobile.iot.onenet.db.domain.SceneCon;
import com.chinamobile.iot.onenet.db.domain.SceneResult;
import com.chinamobile.iot.onenet.db.domain.ShortcatKey;
import com.chinamobile.iot.onenet.db.domain.ShortcatScene;
import com.chinamobile.iot.onenet.db.domain.User;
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
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceControl {
	private Context context;
	/**
	 * Host id read once from preferences in the constructor; every DAO lookup and HTTP body here
	 * uses it, so a host switch made after construction is not seen by this instance.
	 */
	String MasterIdAtPresent="";//主机Id
	private MasterDao masterDao;//暂时没用
	private RoomDao roomDao;//区域
	private DeviceDao deviceDao;//设备
	private UserDao userDao;//暂时没用
	private DeviceKeyDao deviceKeyDao;//设备路数表
	private ShortcatKeyDao shortcatKeyDao;//暂时没用
	private ShortcatSceneDao shortcatSceneDao;//暂时没用
	private SceneDao sceneDao;//情景模式
	private SceneConDao sceneConDao;//暂时没用
	private SceneResultDao sceneResultDao;//暂时没用
	
	private List<Master> masters;//暂时没用
	private List<Device> devices;//设备
	private List<Room> rooms;//区域
	private List<User> users;//暂时没用
	private List<DeviceKey> deviceKeys;//设备路数
	private List<ShortcatKey> shortcatKeys;//暂时没用
	private List<ShortcatScene> shortcatScenes;//暂时没用
	private List<SceneCon> sceneCons;//暂时没用
	private List<SceneResult> sceneResults;//暂时没用
	private List<Scene> scenes;//场景模式
    private String userIdAtPresent = "";
    private String token;//用户token
    private String flag = "";
	String voiceOrder = "";//语音命令
	/**
	 * One Intent is shared by every broadcast in this class. Extras are only overwritten, never
	 * removed, so a broadcast also carries keys set by earlier ones (such as AIUIText or
	 * voiceOrder); flag is set right before each send and is what tells them apart.
	 */
	private Intent intentServer = new Intent("com.example.communication.RECEIVER");//发送广播用
	/**
	 * The target fields below are filled by the parsers from a matched DeviceKey and read by
	 * controlDevice; they keep their values between calls.
	 */
	private String deviceType;//设备类型
	String deviceId;//设备id
	String ch;//设备路数
	String devid;//主机中devid
	private String level;//设备的程度值
	/**
	 * Holds the spoken state character in orderMessage until it is mapped, then "1" or "0" once a
	 * target is chosen; controlDevice parses it as an int for the first type group.
	 */
	String keyState = "";//语音命令'开'或'关|
	private String setting;//暂时没用
	String deviceName = "";//设备名
	private String room = "";//语音命令中的房间
	String oneNetMasterIdAtPresent = "";//暂时没用
	/**
	 * Reply prefix: the semantic answer in orderMessage, or 已打开, 已关闭 or 已执行 in
	 * orderMessageParsing, to which the target name is appended.
	 */
	private String answerText;//播报的回复文本
	/**
	 * Builds every DAO on the given context and loads the host id and user token from preferences,
	 * with "" as the default for each.
	 */
	public VoiceControl(Context context) {
		super();
		this.context=context;
		masterDao = new MasterDao(context);//实例主机Dao
		roomDao = new RoomDao(context);//实例区域Dao
		deviceDao = new DeviceDao(context);//实例设备Dao
		userDao = new UserDao(context);
		deviceKeyDao = new DeviceKeyDao(context);//实例设备路数Dao
		shortcatKeyDao  = new ShortcatKeyDao(context);//实例快捷键Dao
		shortcatSceneDao  = new ShortcatSceneDao(context);
		sceneDao = new SceneDao(context);//实例场景Dao
		sceneConDao = new SceneConDao(context);
		sceneResultDao  = new SceneResultDao(context);//实例场景结果Result
		
		devices=new ArrayList<Device>();
		deviceKeys=new ArrayList<DeviceKey>();
		MasterIdAtPresent=PrefUtils.getString(context, "is_masterid_atpresent", "");
		token=PrefUtils.getString(context, "is_user_token", "");
	}
	/**
	 * 解析语义结果(JSON), 取出开关状态和设备名后控制设备
	 * 
	 * @param resultStr
	 */
	public void orderMessage(String resultStr) throws JSONException{
		To.log(" VoiceControl resultStr:"+resultStr);
		// Target fields are reset so a command that matches nothing cannot reuse the previous
		// command's device.
		deviceType="";deviceId="";ch="";devid="";//清空
		keyState = "";deviceName = "";room = "";voiceOrder = "";//清空
		
		deviceKeys = new ArrayList<DeviceKey> ();//clear
		
		// answer must itself hold JSON object text, otherwise a JSONException propagates to the
		// caller before any broadcast is sent.
		JSONObject jsonObjectAll = new JSONObject(resultStr);
		String text = jsonObjectAll.optString("text");
		String answer = jsonObjectAll.optString("answer");//解析answer的内容
		JSONObject jsonObjectAnswer = new JSONObject(answer);
		answerText = jsonObjectAnswer.optString("text");
		// Both semantic and operation must be present for device control; otherwise the answer
		// text is just spoken back and nothing is controlled.
		if(jsonObjectAll.has("semantic")&&jsonObjectAll.has("operation")){
			String semantic = jsonObjectAll.optString("semantic");//解析semantic的内容
			JSONObject jsonObjectSemantic = new JSONObject(semantic);
			if(jsonObjectSemantic.has("slots")){
				String slots = jsonObjectSemantic.optString("slots");//解析slots的内容
				JSONObject jsonObjectSlots = new JSONObject(slots);
				// attrValue is compared one character at a time against text below, so only a
				// single-character value such as 开 can ever match.
				keyState = jsonObjectSlots.optString("attrValue");
				To.log("keyState:"+keyState);
				if(jsonObjectSlots.has("location")){
					String location = jsonObjectSlots.optString("location");//解析location的内容
					JSONObject jsonObjectlocation = new JSONObject(location);
					room = jsonObjectlocation.optString("room");
					To.log("room:"+room);
				}
			}
		}else{
			intentServer.putExtra("flag", "Back-VOICE");
			intentServer.putExtra("voiceOrder", answerText);
			context.sendBroadcast(intentServer);
			return;
		}
		
		// stateNum and roomNum are 1-based positions of the last match in text, with 0 meaning not
		// found.
		int stateNum = 0;
		int roomNum = 0;
		
		// Without a state word nothing can be controlled, so the command ends with no broadcast.
		if(keyState.equals("")){return;} 	
		// Scans every character except the last, keeping the last one equal to keyState. For 请把灯开。
		// (length 5), 开 is at index 3, so stateNum is 4.
		for(int i=0;i<text.length()-1;i++){
			if(text.substring(i, i+1).equals(keyState)){
				stateNum = i+1;
			}
		}
		
		if(!room.equals("")){
			// Records the 1-based start of the last occurrence of room. For 把客厅的灯开。 with room 客厅,
			// the match starts at index 1, so roomNum is 2.
			for(int i=0;i<text.length()-room.length();i++){
				if(text.substring(i, room.length()+i).equals(room)){
					roomNum = i+1;
				}
			}
			
		}
		// True when the state character is second to last, as when the text ends with the state
		// word plus one trailing mark; the device name then lies before it.
		if(stateNum==text.length()-1){
			if(roomNum>0){
				// Takes the span between the room and the state character. For 把客厅的灯开。: start
				// 2+2-1=3, end 6-1=5, giving 的灯, and the leading 的 is dropped to leave 灯.
				deviceName = text.substring(room.length()+roomNum-1,stateNum-1);
				if(deviceName.startsWith("的")){
					deviceName = deviceName.substring(1,deviceName.length());
				}
				To.log("roomNum>0 deviceName:"+deviceName);
			}else{
				// Without a room, everything before the state character is the name, then the
				// lead-ins 请把, 把 or 请 are stripped: 请把灯开。 gives 请把灯, then 灯.
				deviceName = text.substring(0,stateNum-1);
				if(deviceName.startsWith("请把")){
					deviceName = deviceName.substring(2,deviceName.length());
				}
				if(deviceName.startsWith("把")||deviceName.startsWith("请")){
					deviceName = deviceName.substring(1,deviceName.length());
				}
				To.log("roomNum=0 deviceName:"+deviceName);
			}
		}else{
			if(roomNum>0){
				// The state word is not second to last, so everything after the room is taken as
				// the name.
				deviceName = text.substring(room.length()+roomNum-1,text.length());
				if(deviceName.startsWith("的")){
					deviceName = deviceName.substring(1,deviceName.length());
				}
				To.log("stateNum roomNum>0 deviceName:"+deviceName);
			}else{
				// With neither cue, the first two characters are assumed to be the verb and
				// dropped: 打开电视 gives 电视.
				deviceName = text.substring(2,text.length());
				To.log("stateNum roomNum=0 deviceName:"+deviceName);
			}
		}
		//deviceName与deviceKey关联获取出deviceId
		deviceKeys.clear();
		// Only the first DeviceKey whose name matches exactly is controlled; if none matches,
		// nothing is sent and nothing is announced.
		deviceKeys.addAll(deviceKeyDao.findOfkeyName(MasterIdAtPresent, deviceName));
		if(deviceKeys.size()>0){
			deviceType = deviceKeys.get(0).getDeviceType();
			// Any state other than 开 is treated as off.
			if(keyState.equals("开")){
				keyState="1";
			}else{
				keyState="0";
			}
			devid = deviceKeys.get(0).getDevid();
			deviceId = deviceKeys.get(0).getDeviceId();
			ch = deviceKeys.get(0).getCh();
			// The full answer text is passed, so this command is announced on success unless that
			// text was empty.
			controlDevice(answerText);
		}
		return;
	}
	/**
	 * 解析语音文本命令, 执行情景模式或控制设备; order为1时找不到设备会修正文本后再解析一次
	 * 
	 * @param resultStr
	 * @param order
	 */
	public void orderMessageParsing(String resultStr,int order) {
		devices=new ArrayList<Device>();
		deviceKeys = new ArrayList<DeviceKey> ();
		int voiceLength=resultStr.length();//获取语音长度
		// Each keyword index below holds the start of the last two-character match, or -1 when
		// absent.
		int execute = -1;//是否执行情景模式
		int openint = -1;//是否打开
	    int closeint = -1;//是否关闭
	    boolean allDevice = false;//全部设备
	    
	    String roomName = "";//房间名
	    String roomId = "";//房间Id
	    deviceName = "";//清空
	    String tkzCMD;//截取判断语言的状态
		// Text of two characters or fewer is ignored entirely: nothing is controlled and no
		// broadcast is sent.
		if(voiceLength>2){
			// Each pass tests every two-character window, so a keyword anywhere in the text is
			// found regardless of what surrounds it.
			for(int i=0 ;i<voiceLength-1;i++){
				tkzCMD=resultStr.substring(i,i+2);
				if(tkzCMD.equals("执行") || tkzCMD.equals("启动") || tkzCMD.equals("启用") || tkzCMD.equals("模式") || tkzCMD.equals("情景")){
					execute=i;
				}
			}
			for(int i=0 ;i<voiceLength-1;i++){
				tkzCMD=resultStr.substring(i,i+2);
				if(tkzCMD.equals("打开")|| tkzCMD.equals("开启")){
					openint=i;
				}
			}
			for(int i=0 ;i<voiceLength-1;i++){
				tkzCMD=resultStr.substring(i,i+2);
				if(tkzCMD.equals("关闭")|| tkzCMD.equals("关掉")|| tkzCMD.equals("关了")){
					closeint=i;
				}
			}
			// The branch below handles text with no on/off word: it is either a scene request or
			// handed off unparsed.
			To.log("openint:"+openint+" closeint:"+closeint);
			//无开关语音转情景模式
			if(openint <=-1 && closeint<=-1){
				//执行情景
				if(execute >-1){
					String sceneId = "";
					answerText = "已执行";
					scenes = new ArrayList<Scene>();
					// Every scene of the host whose name appears anywhere in the text is
					// triggered, not just one.
					scenes.addAll(sceneDao.find(MasterIdAtPresent));
					if(scenes.size()>0){
						int flag = -1;//记录，防止每个信息都播报一遍
						// The first pass only finds the last matching scene, so one reply is made
						// even when several fire: with scenes 回家 and 回家灯 and text 执行回家灯模式, both
						// match and only the later one in the list gets the reply text.
						for(int i=0;i<scenes.size();i++){
							//认证区分
							if(resultStr.indexOf(scenes.get(i).getName())>-1){
								flag = i;
							}
						}
						for(int i=0;i<scenes.size();i++){
							//认证区分
							if(resultStr.indexOf(scenes.get(i).getName())>-1){
								sceneId = scenes.get(i).getSceneId();
								String sceneName = scenes.get(i).getName();
								String tempanswerText = "";
								if(flag == i){
									tempanswerText = answerText+sceneName+"情景模式";
								}
								// Triggering is asynchronous; sceneId is set here before any
								// response, so the empty check below means only that no name
								// matched, not that triggering failed.
								triggerSceneHttp(MasterIdAtPresent, sceneId,tempanswerText);
							}
						}
					}
					if(sceneId.equals("")){
						intentServer.putExtra("flag", "Back-VOICE");
						intentServer.putExtra("voiceOrder", "无该情景模式");
						context.sendBroadcast(intentServer);
						voiceOrder = "";
					}
				}else{
					// Text with no on/off and no scene keyword is passed on whole under flag
					// Back-VOICE-AIUI.
					intentServer.putExtra("flag", "Back-VOICE-AIUI");
					intentServer.putExtra("AIUIText", resultStr);
					context.sendBroadcast(intentServer);
					voiceOrder = "";
				}
				
			}else{
				// If both an open and a close word occur, open is chosen because it is tested
				// first.
				if(openint >-1){
					keyState = "1";
					answerText = "已打开";
				}else if(closeint>-1){
					keyState = "0";
					answerText = "已关闭";
				}
				//认证房间
				rooms = new ArrayList<Room>();
				// When several room names appear, the last one in the DAO's order wins; a name
				// contained in another, such as 卧室 inside 主卧室, also matches.
				rooms.addAll(roomDao.findOfMasterId(MasterIdAtPresent));
				if(rooms.size()>0){
					for(int i=0;i<rooms.size();i++){
						To.log("rooms.get(i).getRoomName():"+rooms.get(i).getRoomName());
						if(resultStr.indexOf(rooms.get(i).getRoomName())>-1){
							roomName = rooms.get(i).getRoomName();
							roomId = rooms.get(i).getRoomId();
						}
					}
				}
				
				// 所有 or 全部, together with 灯 below, switches every key of the listed light types
				// instead of only the named ones.
				if(resultStr.indexOf("所有")>-1 || resultStr.indexOf("全部")>-1){
					allDevice = true;
				}
					
				//认证设备
				if(!roomId.equals("")){
					To.log("roomName:"+roomName);
					devices=new ArrayList<Device>();
					// Room path: only devices of the matched room are searched, and each key whose
					// name appears in the text is controlled.
					devices.addAll(deviceDao.find(MasterIdAtPresent, roomId));
					for(int i=0;i<devices.size();i++){
						deviceId = devices.get(i).getDeviceId();
						deviceKeys=new ArrayList<DeviceKey>();
						deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent, deviceId));//根据主机Id跟设备id来去到路数
						To.log("deviceKeys.size():"+deviceKeys.size());
						// flag is reset for each device, so the last matching key of each device
						// is announced; two matching devices give two replies.
						int flag = -1;//记录，防止每个信息都播报一遍
						for(int j=0;j<deviceKeys.size();j++){
							if(resultStr.indexOf(deviceKeys.get(j).getKeyName())>-1){
								flag = j;
							}
						}
						for(int j=0;j<deviceKeys.size();j++){
							//认证区分
							if(resultStr.indexOf(deviceKeys.get(j).getKeyName())>-1){
								deviceName = deviceKeys.get(j).getKeyName();
								deviceType = deviceKeys.get(j).getDeviceType();
								devid = deviceKeys.get(j).getDevid();
								deviceId = deviceKeys.get(j).getDeviceId();
								ch = deviceKeys.get(j).getCh();
								// Keys of type 20711 are always addressed as ch 1, whatever ch is
								// stored.
								if(deviceType.equals("20711")){
									ch = "1";
								}
								level = deviceKeys.get(j).getLevel();
								String tempanswerText = "";
								if(flag == j){
									tempanswerText = answerText+roomName+deviceName;
								}
								controlDevice(tempanswerText);
							}
						}
					}
					// These passes run after the named keys, so a key that is both named in the
					// text and of a listed type receives the command in both passes.
					if(allDevice&&resultStr.indexOf("灯")>-1){
						// flag ends as the last device index having any listed-type key, and flag2
						// below is the last such key within each device, so only key flag2 of
						// device flag is announced with 全部灯.
						int flag = -1;//记录，防止每个信息都播报一遍
						for(int i=0;i<devices.size();i++){
							deviceId = devices.get(i).getDeviceId();
							deviceKeys=new ArrayList<DeviceKey>();
							deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent, deviceId));
							for(int j=0;j<deviceKeys.size();j++){
								String tempType = deviceKeys.get(j).getDeviceType();
								if(tempType.equals("20111")||
										tempType.equals("20121")||
										tempType.equals("20131")||
										tempType.equals("20141")||
										tempType.equals("20211")||
										tempType.equals("20711")
										){
									flag = i;
								}
							}
						}
						for(int i=0;i<devices.size();i++){
							int flag2 = -1;//记录，防止每个信息都播报一遍
							deviceId = devices.get(i).getDeviceId();
							deviceKeys=new ArrayList<DeviceKey>();
							deviceKeys.addAll(deviceKeyDao.find(MasterIdAtPresent, deviceId));
							for(int j=0;j<deviceKeys.size();j++){
								String tempType = deviceKeys.get(j).getDeviceType();
								if(tempType.equals("20111")||
										tempType.equals("20121")||
										tempType.equals("20131")||
										tempType.equals("20141")||
										tempType.equals("20211")||
										tempType.equals("20711")
										){
									flag2 = j;
									
								}
							}
							for(int j=0;j<deviceKeys.size();j++){
								//认证区分
								String tempType = deviceKeys.get(j).getDeviceType();
								if(tempType.equals("20111")||
										tempType.equals("20121")||
										tempType.equals("20131")||
										tempType.equals("20141")||
										tempType.equals("20211")||
										tempType.equals("20711")
										){
									deviceName = deviceKeys.get(j).getKeyName();
									deviceType = deviceKeys.get(j).getDeviceType();
									devid = deviceKeys.get(j).getDevid();
									deviceId = deviceKeys.get(j).getDeviceId();
									ch = deviceKeys.get(j).getCh();
									if(deviceType.equals("20711")){
										ch = "1";
									}
									level = deviceKeys.get(j).getLevel();
									String tempanswerText = "";
									if(i == flag&&flag2 == j){
										tempanswerText = answerText+roomName+"全部灯";
									}
									controlDevice(tempanswerText);
								}
							}
						}
					}
						
				}else{
					// No room matched: every key findVoice returns for this host is searched, and
					// roomName stays empty in every reply.
					deviceKeys.addAll(deviceKeyDao.findVoice(MasterIdAtPresent));//根据主机Id来去到所有设备的路数
					To.log("deviceKeys.size():"+deviceKeys.size());
					if(deviceKeys.size()>0){
						// Here flag spans the whole key list, so at most one reply is made for the
						// named keys.
						int flag = -1;//记录，防止每个信息都播报一遍
						for(int i=0;i<deviceKeys.size();i++){
							if(resultStr.indexOf(deviceKeys.get(i).getKeyName())>-1){
								flag = i;
							}
						}
						for(int i=0;i<deviceKeys.size();i++){
							//认证区分
							
							To.log("deviceKeys.get(i).getKeyName():"+deviceKeys.get(i).getKeyName());
							if(resultStr.indexOf(deviceKeys.get(i).getKeyName())>-1){
								deviceName = deviceKeys.get(i).getKeyName();
								deviceType = deviceKeys.get(i).getDeviceType();
								devid = deviceKeys.get(i).getDevid();
								deviceId = deviceKeys.get(i).getDeviceId();
								ch = deviceKeys.get(i).getCh();
								if(deviceType.equals("20711")){
									ch = "1";
								}
								level = deviceKeys.get(i).getLevel();
								String tempanswerText = "";
								if(i == flag){
									tempanswerText = answerText+roomName+deviceName;
								}
								controlDevice(tempanswerText);
							}
						}
						// Same light-type sweep as the room path but over every returned key; flag
						// is reused and reset so only the last listed-type key gets the 全部灯 reply.
						if(allDevice&&resultStr.indexOf("灯")>-1){
							flag = -1;//记录，防止每个信息都播报一遍
							for(int i=0;i<deviceKeys.size();i++){
								String tempType = deviceKeys.get(i).getDeviceType();
								if(tempType.equals("20111")||
										tempType.equals("20121")||
										tempType.equals("20131")||
										tempType.equals("20141")||
										tempType.equals("20211")||
										tempType.equals("20711")
										){
									flag = i;
								}
							}
							for(int i=0;i<deviceKeys.size();i++){
								//认证区分
								String tempType = deviceKeys.get(i).getDeviceType();
								if(tempType.equals("20111")||
										tempType.equals("20121")||
										tempType.equals("20131")||
										tempType.equals("20141")||
										tempType.equals("20211")||
										tempType.equals("20711")
										){
									deviceName = deviceKeys.get(i).getKeyName();
									deviceType = deviceKeys.get(i).getDeviceType();
									devid = deviceKeys.get(i).getDevid();
									deviceId = deviceKeys.get(i).getDeviceId();
									ch = deviceKeys.get(i).getCh();
									if(deviceType.equals("20711")){
										ch = "1";
									}
									level = deviceKeys.get(i).getLevel();
									String tempanswerText = "";
									if(i == flag){
										tempanswerText = answerText+roomName+"全部灯";
									}
									controlDevice(tempanswerText);
								}
							}
						}
					}
				}
				
					// Every path that controls something sets deviceName, so an empty name here
					// means nothing matched.
					if(deviceName.equals("")){
						// order 1 allows one retry: Chinese numerals and one misheard word are
						// rewritten and the text is parsed again with order 2, which cannot retry,
						// so recursion is at most one level. For 打开二号灯 the retry searches 打开2号灯.
						if(order==1){
							String modify = resultStr.replaceAll("一", "1");
							modify = modify.replaceAll("二", "2");
					    	modify = modify.replaceAll("三", "3");
					    	modify = modify.replaceAll("四", "4");
					    	modify = modify.replaceAll("八六", "86");
					    	modify = modify.replaceAll("吊射灯", "调色灯");
					    	To.log("修改后语音命令："+modify);
							orderMessageParsing(modify,2);
						}else{
						// Second miss: the reply is the room name (empty when none matched) plus
						// 无该设备, and deviceName then holds 无该设备 instead of a key name.
						intentServer.putExtra("flag", "Back-VOICE");
						intentServer.putExtra("voiceOrder", roomName+"无该设备");
						context.sendBroadcast(intentServer);
						voiceOrder = "";
						deviceName = "无该设备";
						
							
						}
					}	
		    }
		}
		
	}
	
	/**
	 * 按设备类型拼接并发送控制命令
	 * 
	 * @param answerText
	 */
	private void controlDevice(String answerText){
		// Reads the target fields set by the caller; the answerText parameter shadows the field
		// and is empty when a success should stay silent. A type outside every branch sends
		// nothing and gives no reply.
		To.log("deviceId:"+deviceId+"keyState:"+keyState);
		// For this type group, keyState and ch go through Integer.parseInt, so they must be
		// numeric strings or a NumberFormatException is thrown.
		if(deviceType.equals("20111")||
				deviceType.equals("20121")||
				deviceType.equals("20131")||
				deviceType.equals("20141")||
				deviceType.equals("20811")||
				deviceType.equals("20821")||
				deviceType.equals("20831")){//继电器
			/*************控制*************/
					sentZigbeeCMDsHttp(MasterIdAtPresent, deviceId, ch, sendCMDtrig(To.strNumToIntNum(devid), Integer.parseInt(deviceType), Integer.parseInt(keyState), Integer.parseInt(ch)),token,deviceType,keyState,answerText);
				
			// The stored state is set to the requested one before the response arrives and a
			// refresh is broadcast; sentZigbeeCMDsHttp writes the opposite back if the request
			// fails. Only this branch writes ahead.
			deviceKeyDao.updateState(MasterIdAtPresent,deviceId,ch,keyState);
			intentServer.putExtra("flag", "GetAllDataOfHttp-getDeviceAndSceneData-s");
			context.sendBroadcast(intentServer);
		}else if(	deviceType.equals("20311")||
				deviceType.equals("20411")||
				deviceType.equals("20511")||
				deviceType.equals("20611")||
				deviceType.equals("20911")){//窗帘
			/*************控制*************/
			int keyMove = 1 ;
			// keyMove 1 makes sendCMDCurtain include level, so open sends level 1000 and close
			// sends 0; ch is always sent as 1.
			int progressSet = 0;//开为1000, 关为0
			if(keyState.equals("1")){
				progressSet = 1000;
			}
			
			sentZigbeeCMDsHttp(MasterIdAtPresent, deviceId, "1", sendCMDCurtain(To.strNumToIntNum(devid), To.strNumToIntNum(deviceType), keyMove, 1, progressSet),token,deviceType,keyState,answerText);
		}else if(deviceType.equals("20211")){
			/*************控制*************/
			int onekeyState = 0;
			// The dimmer value is 1 only for keyState "1"; any other state sends 0.
			if(keyState.equals("1")){
				onekeyState = 1;
			}
			sentZigbeeCMDsHttp(MasterIdAtPresent, deviceId, "1", sendCMDimmer(To.strNumToIntNum(devid), To.strNumToIntNum(deviceType), onekeyState, 1,To.strNumToIntNum(level)),token,deviceType,keyState,answerText);
		}
		else if(deviceType.equals("20711")){//彩灯
			/*************控制*************/
			sentZigbeeCMDsHttp(MasterIdAtPresent, deviceId, "1", sendCMDColour(deviceType, 1, To.strNumToIntNum(keyState),0,0),token,deviceType,keyState,answerText);
		}
	}
	/**
	 * 拼接继电器发送命令
	 * 
	 * @param devid
	 * @param type
	 * @param status
	 * @param ch
	 */
	private String sendCMDtrig( int devid,int type, int status,int ch){
		// Builds one JSON object with cmd edit plus type, devid, value and ch; controlDevice
		// passes its text on as the cmd form field.
		JSONObject jsonObject = new JSONObject();  
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", type);
			jsonObject.put("devid", devid);
			jsonObject.put("value", status);
			jsonObject.put("ch", ch);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机的devid:"+devid+" "+data);
		return data;
	}
	/**
	 * 拼接窗帘发送命令
	 * 
	 * @param devid
	 * @param type
	 * @param status
	 * @param ch
	 * @param level
	 */
	private String sendCMDCurtain( int devid,int type, int status,int ch, int level){
		JSONObject jsonObject = new JSONObject();  
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", type);
			jsonObject.put("devid", devid);
			jsonObject.put("value", status);
			// level is included only when status is 1, which is what controlDevice always passes.
			if(status==1){//拉动窗帘有level程度
				jsonObject.put("level", level);
			}
			jsonObject.put("ch", ch);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机的devid:"+devid+" "+data);
		return data;
	}
	/**
	 * 拼接调光命令
	 * 
	 * @param devid
	 * @param type
	 * @param value
	 * @param ch
	 * @param progress
	 */
	private String sendCMDimmer( int devid,int type,int value,int ch,int progress){
		// Same shape as the relay command, with value carrying on (1) or off (0).
		JSONObject jsonObject = new JSONObject();  
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", type);
			jsonObject.put("devid", devid);
			jsonObject.put("value", value);
			jsonObject.put("ch", ch);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机cmd:"+data);
		return data;
	}
	/**
	 * 拼接彩灯发送命令
	 * 
	 * @param type
	 * @param ch
	 * @param value
	 * @param rgb
	 * @param progress
	 */
	private String sendCMDColour(String type, int ch, int value,int rgb,int progress){
		JSONObject jsonObject = new JSONObject();  
		try {
			jsonObject.put("cmd", "edit");
			jsonObject.put("type", To.strNumToIntNum(type));
			// devid is read from the field, not from a parameter, so the caller must have set it
			// for this target first, as controlDevice's callers do.
			jsonObject.put("devid", To.strNumToIntNum(devid));
			jsonObject.put("value", value);
			jsonObject.put("ch", ch);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jsonObject.toString();
		To.log("发送给主机cmd:"+data);
		return data;
	}
	/**
	 * 发送Zigbee控制命令, 失败时回滚数据库中的开关状态并播报
	 * 
	 * @param masterid
	 * @param deviceId
	 * @param ch
	 * @param cmd
	 * @param token
	 * @param device_type
	 * @param keyState
	 * @param answerText
	 */
	public void sentZigbeeCMDsHttp(String masterid,String deviceId,final String ch,String cmd,String token,String device_type,final String keyState,final String answerText){
 		
 		// Posts the command as a form body with the user token in a header; the call returns at
 		// once and the reply arrives later in the callback.
 		HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            // cmd is the JSON text from a builder, concatenated into the body as is.
            StringEntity se = new StringEntity("master_id=" + masterid+"&cmd="+cmd+"&device_type="+device_type, "UTF-8");
            params.setBodyEntity(se);
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_zigbeeCMDs, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result时间:"+result+"结束");
				try {
					JSONObject jsonObjectData = new JSONObject(result);
					String code = jsonObjectData.optString("code");
					String msg = jsonObjectData.optString("msg");
					// Success is code 200 in the response body; an empty answerText stays silent
					// so a multi-device command is announced once.
					if(code.equals("200")){
						if(!answerText.equals("")){
							//播报
							intentServer.putExtra("flag", "Back-VOICE");
							// The digits 86 are turned back into 八六 for speech, reversing the
							// rewrite orderMessageParsing makes on retry.
							String answerText2 = answerText.replaceAll("86", "八六");
							intentServer.putExtra("voiceOrder", answerText2);
							context.sendBroadcast(intentServer);
							voiceOrder = "";
						}
					}else{
						// On a non-200 code the detail code sits in data; if data is missing or
						// not an object, the JSONException path below handles it like any failure.
						String data = jsonObjectData.optString("data");
						JSONObject jsonObjectDataData = new JSONObject(data);
						int errorCode = jsonObjectDataData.optInt("code");
						String errorMsg;
						// Error code 17 is the one reported as device offline; any other code
						// shows the server msg.
						if(errorCode==17){
							To.tos(context, "控制失败! 设备不在线");
							errorMsg = "控制失败! 设备不在线";
						}else{
							To.tos(context, "控制失败!"+msg);
							errorMsg = "控制失败!";
						}
						String state;
						// Rollback stores the opposite of the requested state; for the first type
						// group this undoes controlDevice's early write.
						if(keyState.equals("0")){
							state="1";
						}else{
							state="0";
						}
						// The refresh broadcast must go out before flag is changed to Back-VOICE,
						// since both are sent on the same Intent.
						deviceKeyDao.updateState(MasterIdAtPresent,deviceId,ch,state);
						intentServer.putExtra("flag", "GetAllDataOfHttp-getDeviceAndSceneData-s");
						context.sendBroadcast(intentServer);
						//播报
						intentServer.putExtra("flag", "Back-VOICE");
						intentServer.putExtra("voiceOrder", errorMsg);
						context.sendBroadcast(intentServer);
						voiceOrder = "";
					}
				} catch (JSONException e) {
					// An unparsable reply counts as failure, with the same rollback, refresh and a
					// generic 控制失败 reply.
					e.printStackTrace();
					String state;
					if(keyState.equals("0")){
						state="1";
					}else{
						state="0";
					}
					deviceKeyDao.updateState(MasterIdAtPresent,deviceId,ch,state);
					intentServer.putExtra("flag", "GetAllDataOfHttp-getDeviceAndSceneData-s");
					context.sendBroadcast(intentServer);
					//播报
					intentServer.putExtra("flag", "Back-VOICE");
					intentServer.putExtra("voiceOrder", "控制失败");
					context.sendBroadcast(intentServer);
					voiceOrder = "";
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failure gets the same rollback and refresh, then 控制失败 is spoken.
				To.tos(context, "控制命令网络失败！");
				String state;
				if(keyState.equals("0")){
					state="1";
				}else{
					state="0";
				}
				deviceKeyDao.updateState(MasterIdAtPresent,deviceId,ch,state);
				intentServer.putExtra("flag", "GetAllDataOfHttp-getDeviceAndSceneData-s");
				context.sendBroadcast(intentServer);
				//播报
				intentServer.putExtra("flag", "Back-VOICE");
				intentServer.putExtra("voiceOrder", "控制失败");
				context.sendBroadcast(intentServer);
				voiceOrder = "";
			}
        });
 	
 	}
	/**
	 * Posts a scene trigger for the host with the user token. There is no stored state to roll
	 * back, so each outcome only produces a spoken reply.
	 */
	public void triggerSceneHttp(String masterid,String sceneid,final String answerText){
		To.log("masterid:"+masterid+" sceneid:"+sceneid);
 		HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("token", token);
        params.setContentType("application/x-www-form-urlencoded");
        try {
            StringEntity se = new StringEntity("master_id=" + masterid+"&scene_id="+To.strNumToIntNum(sceneid), "UTF-8");
            params.setBodyEntity(se);
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.URL_trigger_scene, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				To.log("result:"+result);
				try {
					JSONObject jsonObjectData = new JSONObject(result);
					String code = jsonObjectData.optString("code");
					String msg = jsonObjectData.optString("msg");
					if(code.equals("200")){
						// Only the scene chosen for announcement has non-empty answerText; the
						// others succeed silently.
						if(!answerText.equals("")){
							//播报
							intentServer.putExtra("flag", "Back-VOICE");
							intentServer.putExtra("voiceOrder", answerText);
							context.sendBroadcast(intentServer);
							voiceOrder = "";
						}
					}else{
						//播报
						intentServer.putExtra("flag", "Back-VOICE");
						// The server msg is appended to the failure reply and spoken as given.
						intentServer.putExtra("voiceOrder", "执行失败 "+msg);
						context.sendBroadcast(intentServer);
						voiceOrder = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					//播报
					intentServer.putExtra("flag", "Back-VOICE");
					intentServer.putExtra("voiceOrder", "执行失败");
					context.sendBroadcast(intentServer);
					voiceOrder = "";
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				//播报
				intentServer.putExtra("flag", "Back-VOICE");
				// Network failure is announced for each triggered scene, including those that
				// would have succeeded silently.
				intentServer.putExtra("voiceOrder", "执行失败 网络故障");
				context.sendBroadcast(intentServer);
				voiceOrder = "";
			}

			
        });
 	}
}
