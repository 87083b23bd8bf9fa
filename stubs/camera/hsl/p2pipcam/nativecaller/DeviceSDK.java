/*
 * Stand-in for the camera SDK's (hsl.p2pipcam) native DeviceSDK. The real one reaches the camera over
 * its P2P cloud through a native library; neither is here, so it stands in for the camera itself: a
 * camera (one per DID) that comes online when opened. It keeps the parameters it is set and answers
 * them when asked, pans, tilts and keeps presets, plays audio and takes talk, sends plain-colour
 * frames to the renderer while it streams, writes snapshots and recordings to the phone, and has a
 * few recordings on its card, which it lists and plays with their positions.
 */
package hsl.p2pipcam.nativecaller;

import android.graphics.Bitmap;
import android.graphics.Color;

import hsl.p2pipcam.activity.BridgeService;
import hsl.p2pipcam.activity.MyRender;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DeviceSDK {
	/** 设备状态：连接中、在线 */
	private static final int STATUS_CONNECTING = 0, STATUS_ONLINE = 100;
	/** 参数类型：设置/读取 {param,value}、设置/读取 WiFi、读取用户 */
	private static final int SET_PARAM = 8230, GET_PARAM = 8229, SET_WIFI = 8210, GET_WIFI = 8211, GET_USER = 8195;
	/** 帧的颜色：实时画面、卡上录像 */
	public static final int LIVE_COLOUR = Color.rgb(70, 130, 180), RECORD_COLOUR = Color.rgb(60, 160, 90);

	/** One stand-in camera: what it was set and what it is doing. */
	public static class Camera {
		public final String did;
		public String user = "", pwd = "";
		public final JSONObject params = new JSONObject(); // answered for 8229: ircut, flip, and others by number
		public JSONObject wifi = new JSONObject();         // answered for 8211, as 8210 set it
		public int pan, tilt;
		public final Map<Integer, int[]> presets = new HashMap<Integer, int[]>();
		public final List<Integer> ptz = new ArrayList<Integer>(); // every pan/tilt command, in order
		public boolean streaming, listening, talking;
		public int quality = -1, talkBytes, recordedFrames;
		public final List<String> snapshots = new ArrayList<String>();
		public String recordPath;
		public final List<String[]> recordings = new ArrayList<String[]>(); // fname, date, size (s)
		public String playing;
		public int playPos;

		Camera(String did) {
			this.did = did;
			Calendar when = Calendar.getInstance();
			SimpleDateFormat name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US), date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			for (int i = 1; i <= 3; i++) { // a few recordings on its card, of the last days
				when.add(Calendar.DAY_OF_MONTH, -1);
				recordings.add(new String[] { name.format(when.getTime()) + ".h264", date.format(when.getTime()), String.valueOf(30 * i) });
			}
		}
	}

	/** A handle the app holds on a camera. */
	private static class Handle {
		final Camera camera;
		MyRender render, recordRender;
		ScheduledFuture<?> stream, playback;
		Writer record;

		Handle(Camera camera) {
			this.camera = camera;
		}
	}

	private static final Map<String, Camera> cameras = new HashMap<String, Camera>();
	private static final Map<Long, Handle> handles = new HashMap<Long, Handle>();
	private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "camera");
		t.setDaemon(true);
		return t;
	});
	private static long nextUserid = 1;

	/** The stand-in camera of this DID (made when first asked for). */
	public static synchronized Camera camera(String did) {
		Camera c = cameras.get(did);
		if (c == null) {
			cameras.put(did, c = new Camera(did));
		}
		return c;
	}

	private static synchronized Handle handle(long userid) {
		return handles.get(userid);
	}

	public static void networkDetect() {
	}

	/** 创建设备，返回设备句柄（大于0） */
	public static synchronized long createDevice(String user, String pwd, String host, int port, String did, int type) {
		Camera c = camera(did);
		c.user = user;
		c.pwd = pwd;
		long userid = nextUserid++;
		handles.put(userid, new Handle(c));
		return userid;
	}

	/** 打开（连接）设备：报告连接中，然后在线 */
	public static void openDevice(long userid) {
		if (handle(userid) == null) {
			return;
		}
		BridgeService.reportDeviceStatus(userid, STATUS_CONNECTING);
		BridgeService.reportDeviceStatus(userid, STATUS_ONLINE);
	}

	public static void destoryDevice(long userid) {
		Handle h;
		synchronized (DeviceSDK.class) {
			h = handles.remove(userid);
		}
		if (h != null) {
			stop(h.stream);
			stop(h.playback);
			h.camera.streaming = h.camera.listening = h.camera.talking = false;
			h.camera.playing = null;
		}
	}

	private static void stop(ScheduledFuture<?> task) {
		if (task != null) {
			task.cancel(false);
		}
	}

	public static void setRender(long userid, MyRender render) {
		Handle h = handle(userid);
		if (h != null) {
			h.render = render;
		}
	}

	/** 开始实时视频：quality 0 高清、1 标清、2 流畅；之后每 200ms 一帧 */
	public static void startPlayStream(long userid, int stream, int quality) {
		Handle h = handle(userid);
		if (h == null) {
			return;
		}
		stop(h.stream);
		h.camera.streaming = true;
		h.camera.quality = quality;
		int width = quality == 0 ? 1280 : quality == 1 ? 640 : 320, height = width * 9 / 16;
		h.stream = TIMER.scheduleAtFixedRate(() -> {
			MyRender render = h.render;
			if (render != null) {
				render.frame(LIVE_COLOUR, width, height);
			}
			synchronized (h) {
				if (h.record != null) {
					try {
						h.record.write(width + "x" + height + " #" + Integer.toHexString(LIVE_COLOUR) + "\n");
						h.camera.recordedFrames++;
					} catch (IOException e) {
						h.record = null;
					}
				}
			}
		}, 0, 200, TimeUnit.MILLISECONDS);
	}

	public static void stopPlayStream(long userid) {
		Handle h = handle(userid);
		if (h != null) {
			stop(h.stream);
			h.camera.streaming = false;
		}
	}

	public static void startPlayAudio(long userid, int type) {
		Handle h = handle(userid);
		if (h != null) {
			h.camera.listening = true;
		}
	}

	public static void stopPlayAudio(long userid) {
		Handle h = handle(userid);
		if (h != null) {
			h.camera.listening = false;
		}
	}

	public static void startTalk(long userid) {
		Handle h = handle(userid);
		if (h != null) {
			h.camera.talking = true;
		}
	}

	public static void stopTalk(long userid) {
		Handle h = handle(userid);
		if (h != null) {
			h.camera.talking = false;
		}
	}

	public static void SendTalkData(long userid, byte[] data, int len) {
		Handle h = handle(userid);
		if (h != null && h.camera.talking) {
			h.camera.talkBytes += len;
		}
	}

	/** 云台：0-7 上下左右的开始（偶数，走一步）与停止（奇数）；28+2n 设置、29+2n 调用预置位 n */
	public static void ptzControl(long userid, int command) {
		Handle h = handle(userid);
		if (h == null) {
			return;
		}
		Camera c = h.camera;
		c.ptz.add(command);
		if (command < 8 && command % 2 == 0) {
			c.tilt += command == 0 ? 1 : command == 2 ? -1 : 0;
			c.pan += command == 4 ? -1 : command == 6 ? 1 : 0;
		} else if (command >= 30 && command % 2 == 0) {
			c.presets.put((command - 28) / 2, new int[] { c.pan, c.tilt });
		} else if (command >= 31 && c.presets.containsKey((command - 29) / 2)) {
			int[] at = c.presets.get((command - 29) / 2);
			c.pan = at[0];
			c.tilt = at[1];
		}
	}

	/** 设置参数，结果经 SettingsListener.callBack_setParam 回调（1 成功） */
	public static void setDeviceParam(long userid, int type, String json) {
		int result = setParam(userid, type, json);
		BridgeService.reportSetParam(userid, type, result);
	}

	/** 8230 {param,value}（14 红外灯 ircut、5 翻转 flip）、8210 WiFi；返回 1 成功、0 失败 */
	static int setParam(long userid, int type, String json) {
		Handle h = handle(userid);
		if (h == null) {
			return 0;
		}
		try {
			JSONObject set = new JSONObject(json);
			synchronized (h.camera) {
				if (type == SET_PARAM) {
					int param = set.getInt("param");
					h.camera.params.put(param == 14 ? "ircut" : param == 5 ? "flip" : String.valueOf(param), set.getInt("value"));
				} else if (type == SET_WIFI) {
					h.camera.wifi = set;
				} else {
					return 0;
				}
			}
			return 1;
		} catch (JSONException e) {
			return 0;
		}
	}

	/** 读取参数，经 SettingsListener.callBack_getParam 回调 JSON 文本 */
	public static void getDeviceParam(long userid, int type) {
		Handle h = handle(userid);
		if (h == null) {
			return;
		}
		String answer;
		synchronized (h.camera) {
			if (type == GET_PARAM) {
				answer = h.camera.params.toString();
			} else if (type == GET_WIFI) {
				answer = h.camera.wifi.toString();
			} else if (type == GET_USER) {
				Map<String, String> user = new HashMap<String, String>();
				user.put("user3", h.camera.user);
				user.put("pwd3", h.camera.pwd);
				answer = new JSONObject(user).toString();
			} else {
				return;
			}
		}
		BridgeService.reportGetParam(userid, type, answer);
	}

	/** 拍照到文件：当前画面，返回 1 成功、0 失败 */
	public static int takeCapturePicture(long userid, String path) {
		Handle h = handle(userid);
		if (h == null || !h.camera.streaming) {
			return 0;
		}
		Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		frame.eraseColor(LIVE_COLOUR);
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return 0;
		}
		h.camera.snapshots.add(path);
		return 1;
	}

	/** 开始录像到文件：实时画面的每一帧写进去，返回 1 成功、0 失败 */
	public static int takeStartRecord(long userid, String path, int width, int height, int rate) {
		Handle h = handle(userid);
		if (h == null || !h.camera.streaming) {
			return 0;
		}
		new File(path).getParentFile().mkdirs();
		synchronized (h) {
			try {
				h.record = new java.io.FileWriter(path);
			} catch (IOException e) {
				return 0;
			}
		}
		h.camera.recordPath = path;
		h.camera.recordedFrames = 0;
		return 1;
	}

	/** 结束录像，返回 1 成功、0 失败 */
	public static int takeStopRecord(long userid) {
		Handle h = handle(userid);
		if (h == null) {
			return 0;
		}
		synchronized (h) {
			if (h.record == null) {
				return 0;
			}
			try {
				h.record.close();
			} catch (IOException e) {
				return 0;
			} finally {
				h.record = null;
			}
		}
		return 1;
	}

	/** 查询设备上某时间段的录像文件：每个文件经 SettingsListener.recordFileList 回调一次 */
	public static void getRecordVideo(long userid, int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
		Handle h = handle(userid);
		if (h == null) {
			return;
		}
		String from = String.format(Locale.US, "%04d-%02d-%02d", startYear, startMonth, startDay), to = String.format(Locale.US, "%04d-%02d-%02d 99", endYear, endMonth, endDay);
		List<String[]> found = new ArrayList<String[]>();
		for (String[] r : h.camera.recordings) {
			if (r[1].compareTo(from) >= 0 && r[1].compareTo(to) <= 0) {
				found.add(r);
			}
		}
		for (String[] r : found) {
			BridgeService.reportRecordFile(userid, found.size(), r[0], r[1], Integer.parseInt(r[2]));
		}
	}

	public static void setRecordRender(long userid, MyRender render) {
		Handle h = handle(userid);
		if (h != null) {
			h.recordRender = render;
		}
	}

	/** 从 position 秒起播放卡上的录像：每秒一帧，报告播放到的位置，到结尾停止 */
	public static void startPlayRecord(long userid, String fname, int position) {
		Handle h = handle(userid);
		String[] record = null;
		if (h != null) {
			for (String[] r : h.camera.recordings) {
				if (r[0].equals(fname)) {
					record = r;
				}
			}
		}
		if (record == null) {
			return;
		}
		stop(h.playback);
		int size = Integer.parseInt(record[2]);
		h.camera.playing = fname;
		h.camera.playPos = position;
		h.playback = TIMER.scheduleAtFixedRate(() -> {
			MyRender render = h.recordRender;
			if (render != null) {
				render.frame(RECORD_COLOUR, 640, 360);
			}
			BridgeService.reportRecordPlayPos(userid, h.camera.playPos);
			if (h.camera.playPos >= size) { // played to its end
				h.camera.playing = null;
				stop(h.playback);
				return;
			}
			h.camera.playPos++;
		}, 0, 1, TimeUnit.SECONDS);
	}

	public static void playRecordPos(long userid, String fname, int position) {
		startPlayRecord(userid, fname, position);
	}

	public static void stopPlayRecord(long userid, String fname) {
		Handle h = handle(userid);
		if (h != null) {
			stop(h.playback);
			h.camera.playing = null;
		}
	}
}
