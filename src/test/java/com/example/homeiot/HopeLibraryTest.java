/*
 * Exercises the smartlib library through its public calls against a HopeServer that is started
 * once per JVM. It covers login and logout, plain and image HTTP sends, a cloud song upload, and
 * the TCP channel's authentication, messages, heartbeats and reconnect, as well as the frame
 * codec's escaping. The static block starts the server and publishes its HTTP URL, host and TCP
 * port as system properties before any test runs. Each test first calls app() to init HopeSDK with
 * the Robolectric application, and blocks on Answer futures that turn the library's callbacks into
 * values.
 */
package com.example.homeiot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.lib.smartlib.HopeLoginBusiness;
import com.lib.smartlib.HopeSDK;
import com.lib.smartlib.bean.ListBean;
import com.lib.smartlib.callback.HttpCallback;
import com.lib.smartlib.callback.ILoginCallback;
import com.lib.smartlib.tcp.MinaTcpService;
import com.lib.smartlib.tcp.message.TCPMessage;
import com.lib.smartlib.tcp.utils.ByteUtils;
import com.lib.smartlib.tcp.utils.MessageParser2;
import com.lib.smartlib.tcp.utils.MessageSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import hopeserver.HopeServer;

/** The smartlib library through its public calls, against the stand-in of its server. */
@RunWith(RobolectricTestRunner.class)
public class HopeLibraryTest {
	/**
	 * Shared by every test in the class, so members and tokens from one test stay on the server
	 * for later ones; each test therefore uses its own phone number.
	 */
	static final HopeServer HOPE = new HopeServer();

	static {
		try {
			// A failed start is rethrown unchecked because a static initializer cannot throw
			// IOException, so the class fails to load and no test runs.
			HOPE.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("homeiot.hope", HOPE.url());
		System.setProperty("homeiot.hope.host", "127.0.0.1");
		System.setProperty("homeiot.hope.port", String.valueOf(HOPE.tcpPort()));
	}

	/** A callback whose answer a test waits for: "ok <reply>" or "failed <error>". */
	static class Answer extends CompletableFuture<String> implements ILoginCallback, HttpCallback {
		public void onSuccess(String result) { complete("ok " + result); }
		public void onFailure(String error) { complete("failed " + error); }

		String await() throws Exception {
			// Blocks up to 15 seconds; a timeout throws TimeoutException and fails the test.
			// Calling it again after completion returns the same string at once.
			return get(15, TimeUnit.SECONDS);
		}
	}

	static Application app() {
		Application app = RuntimeEnvironment.getApplication();
		// Re-initialised at the start of each test with fixed client credentials.
		HopeSDK.init(app, "client-1", "secret-1", "key-1");
		return app;
	}

	/**
	 * Checks the condition, then idles the main looper so posted callbacks run, fails if the
	 * deadline has passed, sleeps 50 ms and checks again. The seconds are widened to long before
	 * multiplying, so 60 gives 60000 ms.
	 */
	static void waitFor(String what, int seconds, java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
		}
	}

	@Test
	public void logInWithPhoneAndPasswordRefuseAWrongOneAndLogOut() throws Exception {
		app();
		HopeServer.Member member = HOPE.member("13512340001", "secret");
		Answer wrong = new Answer();
		HopeLoginBusiness.getInstance().login("13512340001", "guess", wrong);
		// A wrong password must fail, with error code 100001 somewhere in the error text.
		assertTrue(wrong.await(), wrong.await().startsWith("failed") && wrong.await().contains("100001"));
		Answer right = new Answer();
		HopeLoginBusiness.getInstance().login("13512340001", "secret", right);
		assertTrue(right.await(), right.await().startsWith("ok"));
		assertTrue(HopeLoginBusiness.getInstance().isLogin());
		// The library hands the token out Base64-encoded; decoding it must give the token the
		// server issued to this member.
		assertEquals(member.token, new String(java.util.Base64.getDecoder().decode(HopeLoginBusiness.getInstance().getToken())));
		Answer out = new Answer();
		HopeLoginBusiness.getInstance().logout(out);
		assertTrue(out.await(), out.await().startsWith("ok"));
		// The server clears the member's token on logout.
		assertNull(member.token);
		// the library calls back first and then leaves the logged-in state
		for (long end = System.currentTimeMillis() + 5000; HopeLoginBusiness.getInstance().isLogin() && System.currentTimeMillis() < end;) Thread.sleep(10);
		assertFalse(HopeLoginBusiness.getInstance().isLogin());
	}

	@Test
	public void anHttpCallAndOneWithAnImageReachTheServer() throws Exception {
		app();
		Answer plain = new Answer();
		HopeSDK.getInstance().httpSend("/hopeApi/device/list", "{\"page\":1}", plain);
		// The server echoes the path and the JSON body, so the reply proves both arrived
		// unchanged.
		assertTrue(plain.await(), plain.await().contains("\"path\":\"/hopeApi/device/list\",\"data\":{\"page\":1}"));
		java.io.File image = java.io.File.createTempFile("photo", ".png");
		// 1234 zero bytes, so the size the server reports for the file part can be checked
		// exactly.
		java.nio.file.Files.write(image.toPath(), new byte[1234]);
		Answer withImage = new Answer();
		HopeSDK.getInstance().httpSendWithImage("/hopeApi/member/avatar", "{\"memberId\":5}", image, "me.png", "image/png", withImage);
		assertTrue(withImage.await(), withImage.await().contains("\"data\":{\"memberId\":5},\"file\":{\"name\":\"me.png\",\"type\":\"image/png\",\"size\":1234}"));
	}

	@Test
	public void uploadACloudSongList() throws Exception {
		app();
		HopeServer.Member member = HOPE.member("13512340002", "secret");
		Answer in = new Answer();
		HopeLoginBusiness.getInstance().login("13512340002", "secret", in);
		in.await();
		Answer upload = new Answer();
		// The token is passed just as getToken returns it, still Base64-encoded, and the server
		// counts two songs.
		HopeSDK.getInstance().uploadCloudSong("/hopeApi/song/upload", Arrays.asList(new ListBean("600001", "晨光", "林夏"), new ListBean("600004", "远方", "周远")),
				HopeLoginBusiness.getInstance().getToken(), upload);
		assertTrue(upload.await(), upload.await().contains("\"count\":2"));
		// The server keeps the songs in upload order, so the second entry is the one named 远方.
		assertEquals("远方", member.cloudSongs.get(1).getAsJsonObject().get("songName").getAsString());
	}

	@Test
	public void theTcpChannelAuthenticatesCarriesMessagesBeatsAndReconnects() throws Exception {
		Application app = app();
		MinaTcpService service = Robolectric.setupService(MinaTcpService.class);
		// Makes Robolectric answer bindService for MinaTcpService with this service's binder, so
		// the library's bind reaches a real service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MinaTcpService.class), service.onBind(null));
		HopeServer.Member member = HOPE.member("13512340003", "secret");
		java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<String>();
		// Records each message as "group:message", with " no time" appended when the timestamp is
		// not positive. The exact contains checks below therefore also prove a timestamp was set.
		HopeSDK.getInstance().addMsgCallback((ts, group, message) -> heard.add(group + ":" + message + (ts > 0 ? "" : " no time")));
		Answer in = new Answer();
		HopeLoginBusiness.getInstance().login("13512340003", "secret", in);
		in.await();
		// member.channel is set once the server has authenticated the TCP session opened after
		// login.
		waitFor("the channel authenticated", 15, () -> member.channel != null);
		assertTrue(HOPE.deliver(member, 12, "门已打开"));
		waitFor("the message heard", 10, () -> heard.contains("12:门已打开"));
		HopeSDK.getInstance().tcpSend(7, "关灯");
		waitFor("the message sent", 10, () -> member.received.contains("7:关灯"));
		// Allows up to 30 seconds for the library's first heartbeat to reach the server.
		waitFor("a heartbeat", 30, () -> member.heartbeats > 0);
		// After the server drops the connection, the test waits up to 60 seconds for
		// member.channel to be set again, then checks that sends work over the new channel.
		HOPE.drop(member);
		waitFor("connected again", 60, () -> member.channel != null);
		HopeSDK.getInstance().tcpSend(7, "开灯");
		waitFor("sent again", 10, () -> member.received.contains("7:开灯"));
	}

	@Test
	public void aFrameWithTheMarkerInItsBodyRoundTrips() {
		// The body contains both 0x7E and 0x7D bytes, including at its ends, so the serializer has
		// to escape them.
		String body = ByteUtils.INSTANCE.bytesToHex(new byte[] { 0x7E, 0x01, 0x7D, 0x02, 0x7E });
		byte[] frame = MessageSerializer.INSTANCE.serialize(new TCPMessage(32769, 0x7E7DL, 1, body));
		// Only the first and last bytes may be the 0x7E marker; each byte between them is checked.
		for (int i = 1; i < frame.length - 1; i++) assertNotEquals("a marker inside the frame at " + i, 0x7E, frame[i]);
		// Parsing the escaped frame must restore the command, the sequence (itself holding marker
		// bytes) and the body hex string.
		TCPMessage back = MessageParser2.INSTANCE.parse(frame);
		assertEquals(Integer.valueOf(32769), back.getCommand());
		assertEquals(Long.valueOf(0x7E7DL), back.getSequence());
		assertEquals(body, back.getBody());
	}
}
