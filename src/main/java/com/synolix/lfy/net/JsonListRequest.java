/*
 * Volley request that sends a JSON string body and adds fixed headers, including the same body
 * again in a "data" header and, optionally, a Cookie read from the "login_set" preferences key
 * "token". The response bytes are decoded as UTF-8 and parsed by Gson into the generic type given
 * as the Type argument, and the listener receives that object. The constructors differ mainly in
 * whether a Context is given, and only a Context makes the token lookup possible. The shortest
 * constructors chain down to a GET with no body. Parse failures reach the error listener as
 * ParseError.
 */
package com.synolix.lfy.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class JsonListRequest<T> extends JsonRequest<T> {

	public static final String TAG = JsonListRequest.class.getSimpleName();
	/**
	 * Body string copied into the "data" header; it stays null when the constructor used does not
	 * assign it.
	 */
	private String requestBody;
	private Gson gson = null;
	private String mKey = null;
	private Class<T> clazz = null;
	/**
	 * Gson target type for the whole response; parseNetworkResponse reads only this, not clazz.
	 */
	private Type type;
	private Type type2;
	private Context context = null;// 上下文
	/**
	 * Set only when a non-null Context is given; without it no token can be read in getHeaders.
	 */
	private SharedPreferences sharedPreferences;
	private String cookie;// 存入session
	/**
	 * Boxed flag that getHeaders unboxes, so it must be non-null by the time headers are built.
	 */
	private Boolean isLogin;// 是否保持登录状态
	public static final int SOCKET_TIMEOUT = 5000;// 超时时间

	public JsonListRequest(int method, String url, String parameter, Class<T> clazz, Type type, Boolean isLogin, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, parameter, listener, errorListener);
		this.type = type;
		this.clazz = clazz;
		this.isLogin = isLogin;
		this.requestBody = parameter;
		gson = new Gson();
	}

	public JsonListRequest(int method, String url, String parameter, String key, Class<T> clazz, Type type, Boolean isLogin, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, parameter, listener, errorListener);
		Log.i(TAG, url);
		this.clazz = clazz;
		mKey = key;
		this.type = type;
		this.isLogin = isLogin;
		gson = new Gson();
	}

	/*
	 * @param context:上下文对象 
	 * @param method: 网络请求方式 
	 * @param url: 请求路径
	 * @param parameter：请求描述参数
	 * @param listener:成功返回 
	 * @param errorListener：错误返回 
	 */
	public JsonListRequest(Context context, int method, String url, String parameter, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, parameter, listener, errorListener);
		this.context = context;
		isLogin = false;// 此构造不带登录状态，不附带 token
		this.requestBody = parameter;
		// parameter must be non-null here because its length is logged.
		Log.i(TAG, "192  <volleyJsonObjectRequest>-- requestBody length = " + requestBody.length());
		gson = new Gson();
		if (context != null) {
			// The preference file is opened once at construction, and its token is read again on
			// each getHeaders call.
			sharedPreferences = context.getSharedPreferences("login_set", Context.MODE_PRIVATE);
		}
	}

	/*
	 * @param context:上下文对象 
	 * @param method: 网络请求方式 
	 * @param url: 请求路径
	 * @param parameter：请求描述参数
	 * @param listener:成功返回 
	 * @param errorListener：错误返回
	 */
	public JsonListRequest(Context context, int method, String url, String parameter, String key, Class<T> clazz, Type type, Boolean isLogin, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, parameter, listener, errorListener);
		this.context = context;
		this.type = type;
		this.clazz = clazz;
		this.isLogin = isLogin;
		this.requestBody = parameter;
		gson = new Gson();
		if (context != null) {
			sharedPreferences = context.getSharedPreferences("login_set", Context.MODE_PRIVATE);
		}
	}

	public JsonListRequest(Context context, int method, String url, String parameter, String key, Class<T> clazz, Type type, Type type2, Boolean isLogin, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, parameter, listener, errorListener);
		this.context = context;
		this.type = type;
		this.type2 = type2;
		this.clazz = clazz;
		this.isLogin = isLogin;
		this.requestBody = parameter;
		gson = new Gson();
		if (context != null) {
			sharedPreferences = context.getSharedPreferences("login_set", Context.MODE_PRIVATE);
		}
	}

	public JsonListRequest(String url, Class<T> clazz, Type type, Boolean isLogin, Response.Listener<T> listener, Response.ErrorListener errorListener) {

		// Passes a null key to the next constructor, which issues a GET with a null body.
		this(url, null, clazz, type, isLogin, listener, errorListener);
	}

	public JsonListRequest(String url, String key, Class<T> clazz, Type type, Boolean isLogin, Response.Listener<T> listener, Response.ErrorListener errorListener) {

		this(Method.GET, url, null, key, clazz, type, isLogin, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("dataType", "json");
		params.put("x-form-id", "FAKEFORM");
		params.put("X-Requested-With", "XMLHttpRequest");
		params.put("Content-Type", "application/json; charset=UTF-8");
		// The request body is repeated as a header value, alongside the body that JsonRequest
		// sends.
		params.put("data", requestBody);
		if (isLogin) {
			if (sharedPreferences != null) {
				// Read on every call, so a token saved after construction is still used; the empty
				// default means no Cookie is added.
				cookie = sharedPreferences.getString("token", "");
			}
			if (!"".equals(cookie)) {
				params.put("Cookie", cookie);
			}

		}
		Log.i(TAG, "<getHeaders>"+params.keySet().toString());
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> r;
		try {
			// Response bytes are always decoded as UTF-8, whatever charset the response headers
			// name.
			String json = new String(response.data, "utf-8");
			JsonObject jso = gson.fromJson(json, JsonObject.class);
			// Gson maps the text to type; with a TypeToken type such as BaseResult<X>, this yields
			// the nested generic object.
			T res = gson.fromJson(json, type);
			Log.i(TAG, "<parseNetworkResponse> 333 -- json = " + Response.success(res, HttpHeaderParser.parseCacheHeaders(response)));
			// The cache entry is derived from the response headers so Volley can store or
			// revalidate it.
			r = Response.success(res, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both catch branches wrap the cause in ParseError, which Volley passes to the error
			// listener.
			r = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			r = Response.error(new ParseError(e));
		}
		return r;
	}
}
