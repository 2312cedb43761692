/*
 * Sends JsonListRequest through VolleyUtil's queue against a StubServer and checks two things. A
 * reply body that is not JSON must reach the error listener as a Volley ParseError. A request
 * built from only the context, method, URL and body must still carry that body in its "data"
 * header.
 */
package com.synolix.lfy.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.TestSupport;
import com.synolix.lfy.bean.BaseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import stubserver.StubServer;

/** JsonListRequest sent through VolleyUtil as the screens send it (its replies and failures: the screen tests). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonListRequestTest {

	@Test
	public void replyThatIsNotJsonIsAParseError() throws Exception {
		StubServer server = StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// VolleyUtil must be initialised with a context before addRequest can queue anything.
		VolleyUtil.init(context);
		// Makes the stub serve plain text bytes under that image name, which Gson cannot parse.
		server.api.setPresentation("notjson.jpg", "not a json reply".getBytes("UTF-8"));
		// A one-slot array lets the anonymous listeners, which may only capture effectively final
		// locals, hand back whichever result arrives first.
		final Object[] out = new Object[1];
		try {
			VolleyUtil.addRequest(new JsonListRequest<Object>(context, Request.Method.POST,
					"http://203.0.113.10/lfy-api/images/notjson.jpg", "{}", null, null,
					new TypeToken<BaseResult>() {}.getType(), false, new Response.Listener<Object>() {
						public void onResponse(Object reply) {
							out[0] = reply;
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							out[0] = error;
						}
					}));
			// Delivery is asynchronous, so the test waits until either listener has filled the
			// slot.
			TestSupport.waitFor(() -> out[0] != null);
			assertTrue(String.valueOf(out[0]), out[0] instanceof ParseError);
		} finally {
			// Clearing the presentation in finally keeps the non-JSON reply from leaking into
			// later tests even when the assertion fails.
			server.api.setPresentation(null, null);
		}
	}

	@Test
	public void contextOnlyRequestBuildsItsHeaders() throws Exception {
		Map<String, String> headers = new JsonListRequest<Object>(RuntimeEnvironment.getApplication(), Request.Method.POST,
				"http://203.0.113.10/lfy-api/guidePhoto", "{}", null, null).getHeaders();
		assertEquals("{}", headers.get("data"));
	}
}
