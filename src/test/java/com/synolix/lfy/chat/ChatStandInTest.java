package com.synolix.lfy.chat;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.utils.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The chat stand-in as the login and contact screens use it, against accounts of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatStandInTest {

	private static void register(String user, String password) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10/lfy-api/RegisterUser/").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("{\"username\":\"" + user + "\",\"password\":\"" + CommonUtils.MD5(password) + "\"}").getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
	}

	/** EMChatManager.login as LfyLoginActivity calls it; true on onSuccess. */
	private static boolean login(String user, String password) throws InterruptedException {
		final boolean[] ok = new boolean[1];
		final CountDownLatch done = new CountDownLatch(1);
		EMChatManager.getInstance().login(user, CommonUtils.MD5(password), new EMCallBack() {
			public void onSuccess() {
				ok[0] = true;
				done.countDown();
			}

			public void onError(int code, String message) {
				done.countDown();
			}

			public void onProgress(int progress, String status) {
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return ok[0];
	}

	@After
	public void logout() {
		LfyApplication.getInstance().logout(true, null);
	}

	@Test
	public void invitationReachesTheInviteeWhenSheLogsIn() throws Exception {
		StubServer.start();
		String a = "chatA" + System.nanoTime();
		String b = "chatB" + System.nanoTime();
		register(a, "secretA");
		register(b, "secretB");

		assertFalse(login(a, "wrong"));
		assertTrue(login(a, "secretA"));
		EMContactManager.getInstance().addContact(b, "我是A");
		try {
			EMContactManager.getInstance().addContact("nobody" + System.nanoTime(), "?");
			fail("invited an unknown user");
		} catch (IOException expected) {
		}
		LfyApplication.getInstance().setUserName(a);
		LfyApplication.getInstance().setPassword(CommonUtils.MD5("secretA"));
		assertTrue(DemoHXSDKHelper.getInstance().isLogined());
		LfyApplication.getInstance().logout(true, null);
		assertFalse(DemoHXSDKHelper.getInstance().isLogined());

		assertTrue(login(b, "secretB"));
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			public void onContactAdded(List<String> usernameList) {
			}

			public void onContactDeleted(List<String> usernameList) {
			}

			public void onContactInvited(String username, String reason) {
				got.add(username + ":" + reason);
			}

			public void onContactAgreed(String username) {
			}

			public void onContactRefused(String username) {
			}
		});
		EMChat.getInstance().setAppInited();
		for (int i = 0; i < 100 && got.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(Collections.singletonList(a + ":我是A"), got);
	}
}
