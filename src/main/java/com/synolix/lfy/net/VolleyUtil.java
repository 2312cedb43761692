/*
 * Holds one Volley request queue shared by the whole process. init must run before any addRequest
 * call, because addRequest uses the static queue that init creates.
 */
package com.synolix.lfy.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列，在 LfyApplication.onCreate 中初始化
 */
public class VolleyUtil {
	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static <T> void addRequest(Request<T> request) {
		mRequestQueue.add(request);
	}
}
