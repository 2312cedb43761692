package com.synolix.lfy.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.action.ContactListJson;
import com.synolix.lfy.action.GetTokenJson;
import com.synolix.lfy.action.GetUserJson;
import com.synolix.lfy.action.RegisterJson;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.bean.Friends;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Type;
import java.util.List;

import stubserver.StubServer;

/** JsonListRequest sent through VolleyUtil to the lfy-api stand-in, read the way the screens read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonListRequestTest {
	private static final String API = "http://203.0.113.10/lfy-api/";
	private static final Type RAW = new TypeToken<BaseResult>() {}.getType();
	private StubServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		context = RuntimeEnvironment.getApplication();
		VolleyUtil.init(context);
	}

	/** Posts like the screens do; returns what reached the listener or the error listener. */
	private Object call(String url, String body, Type type, boolean isLogin) throws InterruptedException {
		final Object[] out = new Object[1];
		Request<Object> request = new JsonListRequest<Object>(context, Request.Method.POST, url, body, null, null,
				type, isLogin, new Response.Listener<Object>() {
					@Override
					public void onResponse(Object reply) {
						out[0] = reply;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						out[0] = error;
					}
				});
		VolleyUtil.addRequest(request);
		for (int i = 0; i < 200 && out[0] == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull("no reply for " + url, out[0]);
		return out[0];
	}

	private String register(String name) throws InterruptedException {
		BaseResult r = (BaseResult) call(API + "RegisterUser/", new RegisterJson(name, "e10adc3949ba59abbe56e057f20f883e", null).toString(), RAW, false);
		assertEquals(r.getMessage(), 0, r.getCode());
		return name;
	}

	@Test
	public void typedListReplyIsParsed() throws Exception {
		String me = register("ann" + System.nanoTime());
		String friend = register("ben" + System.nanoTime());
		server.api.addFriend(me, friend);
		BaseResult token = (BaseResult) call(API + "AppGetToken/", new GetTokenJson("id", "1.0", "phone", 480, 800).toString(), RAW, false);
		String data = (String) token.getData();

		@SuppressWarnings("unchecked")
		BaseResult<List<Friends>> r = (BaseResult<List<Friends>>) call("http://203.0.113.1/lfy-api/FriendsListByname/",
				new ContactListJson(me, data).toString(), new TypeToken<BaseResult<List<Friends>>>() {}.getType(), true);
		assertEquals(0, r.getCode());
		assertEquals(1, r.getData().size());
		assertEquals(friend, r.getData().get(0).getFusername());
	}

	@Test
	public void nonZeroCodeReachesTheListenerWithItsMessage() throws Exception {
		Object r = call(API + "getUserByUsername/", new GetUserJson("stale-token", "ann").toString(), RAW, false);
		assertTrue(String.valueOf(r), r instanceof BaseResult);
		assertEquals(2, ((BaseResult) r).getCode());
		assertEquals("登录已失效，请重新登录", ((BaseResult) r).getMessage());
	}

	@Test
	public void replyThatIsNotJsonIsAParseError() throws Exception {
		server.api.setPresentation("notjson.jpg", "not a json reply".getBytes("UTF-8"));
		try {
			Object r = call(API + "images/notjson.jpg", "{}", RAW, false);
			assertTrue(String.valueOf(r), r instanceof ParseError);
		} finally {
			server.api.setPresentation(null, null);
		}
	}

	@Test
	public void serverFailureIsAServerError() throws Exception {
		Object r = call(API + "getUserByUsername/", "{broken", RAW, false);
		assertTrue(String.valueOf(r), r instanceof ServerError);
		assertEquals(500, ((ServerError) r).networkResponse.statusCode);
	}
}
