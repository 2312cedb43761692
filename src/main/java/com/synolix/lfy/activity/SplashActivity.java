/*
 * Shows a full-screen splash for two seconds, then moves on to a guide, a product presentation or
 * the main screen. On each start it sends a GET request asking whether a presentation should be
 * shown. When the user is logged in, it also sends a POST for the friends list, which rebuilds and
 * stores the contact list. A background thread reads the first-run flag, sleeps, and picks the
 * next screen from isShow and filename, which the presentation request's callbacks set; a response
 * that arrives after the sleep no longer affects that choice. setUserHeader gives each contact a
 * one-character index header.
 */
package com.synolix.lfy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.utils.HXPreferenceUtils;
import com.easemob.util.HanziToPinyin;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.action.ContactListJson;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.bean.Friends;
import com.synolix.lfy.bean.ProductPresentationBean;
import com.synolix.lfy.db.UserDao;
import com.synolix.lfy.domain.FriendsUser;
import com.synolix.lfy.net.JsonListRequest;
import com.synolix.lfy.net.VolleyUtil;
import com.synolix.lfy.service.DownloadService;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseActivity {
	private Context mContext;
	/**
	 * 完全显示时间
	 */
	private static final int sleepTime = 2000;
	/**
	 * 打印标签
	 */
	private static String TAG = "AboutActivity";
	/**
	 * 判断是否是第一次开启应用
	 */
	private boolean isFirstIn = false;
	/**
	 * 是否已发送Json请求
	 */
	private boolean hasSendJson = false;
	/**
	 * 是否展示
	 */
	private boolean isShow = false;
	/**
	 * 保存下载文件名
	 */
	private String filename = null;

	/** 保存在手机里面的文件名 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before any content is set, so this call precedes
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// hasSendJson is true only while a presentation request is pending, so a restart during
		// that time does not send a second request.
		if (hasSendJson == false) {
			isShowRequest("http://203.0.113.1/lfy-api/guidePhoto");

		}
		// 已登录时获取好友列表
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			// The request body is built from the stored user name and token, and it is sent only
			// for a logged-in user.
			ContactListJson mContactListJson = new ContactListJson(
					LfyApplication.getInstance().getUserName(),
					LfyApplication.getInstance().getToken());
			getContactList("http://203.0.113.1/lfy-api/FriendsListByname/", mContactListJson);
		}

		// The routing runs off the main thread so the two-second sleep does not block the UI;
		// startActivity and finish are called from this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A missing isFirstIn key reads as true, so without a stored value the user goes
				// to GuideActivity; this class never writes the key.
				SharedPreferences preferences = getSharedPreferences(
						SHAREDPREFERENCES_NAME, MODE_PRIVATE);
				// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
				isFirstIn = preferences.getBoolean("isFirstIn", true);
				// 判断程序与第一次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
				if (!isFirstIn) {
					// 等待sleepTime毫秒后跳转
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
					}
					// 判断程序的isShow状态是否为真
					if (isShow == false) {
						Intent intent = new Intent(SplashActivity.this,
								MainActivity.class);
						SplashActivity.this.startActivity(intent);
						SplashActivity.this.finish();
					} else if(filename != null && HXPreferenceUtils.getInstance().getDownloadServiceSuccess() != null && HXPreferenceUtils.getInstance().getDownloadServiceSuccess().equals(filename)){
						startActivity(new Intent(SplashActivity.this,
								ProductPresentationActivity.class));
						SplashActivity.this.finish();
					}else{
						Intent intent = new Intent(SplashActivity.this,
								MainActivity.class);
						SplashActivity.this.startActivity(intent);
						SplashActivity.this.finish();
					}
				} else {
					// 等待sleepTime毫秒后跳转到GuideActivity
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
					}
					Intent intent = new Intent(SplashActivity.this,
							GuideActivity.class);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
				}
			}
		}).start();

	}


	/**
	 * 判断使用情况 是否显示产品介绍
	 */
	private void isShowRequest(String isShowUrl) {
		// The flag is set before queuing, so onStart skips a new request until onResponse or
		// onErrorResponse clears it.
		hasSendJson = true;
		// The anonymous TypeToken subclass captures the full generic type
		// BaseResult<ProductPresentationBean> for Gson, which a plain class literal would lose to
		// erasure.
		Type type = new TypeToken<BaseResult<ProductPresentationBean>>() {}.getType();
		JsonListRequest<BaseResult<ProductPresentationBean>> request = new JsonListRequest<BaseResult<ProductPresentationBean>>(this, Method.GET, isShowUrl, null, null, null, type,false,
				new Response.Listener<BaseResult<ProductPresentationBean>>() {

					@Override
					public void onResponse(
							BaseResult<ProductPresentationBean> arg0) {
						Log.i(TAG,
								"<isShowRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = "
										+ arg0);

						String message = arg0.getMessage();
						int code = arg0.getCode();
						ProductPresentationBean data = arg0.getData();

						Log.i(TAG,
								"<isShowRequest>--<onResponse>--服务器返回的JSon数据：  message = "
										+ message);
						Log.i(TAG,
								"<isShowRequest>--<onResponse>--服务器返回的JSon数据：  code = "
										+ code);

						// Code 0 turns the presentation on; any other code turns it off.
						if (code == 0) {
							isShow = true;
							if (data != null) {
								Log.i(TAG, "http://203.0.113.1/lfy-api/images/" + data.getPhotopath()
										+ "<--文件名-->" + data.getName()+"保存的文件名" + HXPreferenceUtils.getInstance().getDownloadServiceSuccess());
								filename = data.getName();
								// The download starts only when a stored name exists and differs
								// from the new one. For example, stored "old.png" and new
								// "new.png" starts DownloadService, while no stored name or an
								// equal name starts nothing.
								if(HXPreferenceUtils.getInstance().getDownloadServiceSuccess() != null && !HXPreferenceUtils.getInstance().getDownloadServiceSuccess().equals(filename)){
									Intent intent = new Intent(SplashActivity.this, DownloadService.class);
									intent.putExtra("image_path", "http://203.0.113.1/lfy-api/images/"
											+ data.getPhotopath());
									intent.putExtra("filename", data.getName());
									startService(intent);
								}
								
							}

						} else {
							isShow = false;
						}
						// Clearing the flag lets the next onStart send the request again.
						hasSendJson = false;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						NetworkResponse response = arg0.networkResponse;

						try {
							String json;
							if (response != null) {
								// The error body is decoded with the charset named in the response
								// headers, only for logging; an unsupported charset is caught
								// below.
								json = new String(
										response.data,
										HttpHeaderParser
												.parseCharset(response.headers));
								Log.i(TAG,
										"<isShowRequest>--<onErrorResponse> -- json = "
												+ json);
								Log.i(TAG,
										"<isShowRequest>--<onErrorResponse> -- response.data = "
												+ response.data);
								Log.i(TAG,
										"<isShowRequest>--<onErrorResponse> -- response.headers = "
												+ response.headers);
							}

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (arg0 != null
								&& arg0.toString().contains(
										"com.android.volley.NoConnectionError")) {

						} else if (arg0 != null
								&& arg0.toString().contains(
										"com.android.volley.ServerError")) {

						} else if (arg0 != null
								&& arg0.toString().contains(
										"com.android.volley.TimeoutError")) {

						}
						Log.i(TAG,
								"<isShowRequest>--<onErrorResponse>--服务器请求失败： arg0 = "
										+ arg0);
						Log.i(TAG,
								"<isShowRequest>--<onErrorResponse>--服务器请求失败： response = "
										+ response);

						// Any failure turns the presentation off, so the routing thread falls back
						// to MainActivity.
						isShow = false;
						hasSendJson = false;
					}
				});

		VolleyUtil.addRequest(request);
	}
	/**
	 * 发送获取好友列表的json请求
	 */
	private void getContactList(String getContactListUrl,
			ContactListJson mContactListJson) {
		// 请求体含有令牌，不写入日志
		Log.i(TAG,
				"<loginRequest>--<onResponse>--上传的JSon数据：  LoginJson");
		// As in isShowRequest, the TypeToken keeps the nested generic type
		// BaseResult<List<Friends>> for Gson.
		Type type = new TypeToken<BaseResult<List<Friends>>>() {}.getType();
		JsonListRequest<BaseResult<List<Friends>>> request = new JsonListRequest<BaseResult<List<Friends>>>(
				mContext, Method.POST,
				getContactListUrl, mContactListJson.toString(), null, null, type, true, new Response.Listener<BaseResult<List<Friends>>>() {

					@Override
					public void onResponse(BaseResult<List<Friends>> arg0) {
						Log.i(TAG,
								"<loginRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = "
										+ arg0);

						String message = arg0.getMessage();
						int code = arg0.getCode();
						List<Friends> data = arg0.getData();

						Log.i(TAG,
								"<loginRequest>--<onResponse>--服务器返回的JSon数据：  message = "
										+ message);
						Log.i(TAG,
								"<loginRequest>--<onResponse>--服务器返回的JSon数据：  code = "
										+ code);
						Log.i(TAG,
								"<loginRequest>--<onResponse>--服务器返回的JSon数据：  data = "
										+ data);

						// The contact list is rebuilt only for code 0 with non-null data; on any
						// other result, and on request errors, nothing is changed.
						if (code == 0) {
							if (data != null) {
								Context context = HXSDKHelper.getInstance()
										.getAppContext();
								// Keys are user names, so two friends with the same user name
								// leave only the later one. The two fixed entries use the keys
								// item_new_friends and item_groups.
								Map<String, FriendsUser> userlist = new HashMap<String, FriendsUser>();
								// 添加user"申请与通知"
								FriendsUser newFriends = new FriendsUser();
								newFriends.setUsername("item_new_friends");
								String strChat = context
										.getString(R.string.Application_and_notify);
								newFriends.setNick(strChat);

								userlist.put("item_new_friends",
										newFriends);
								// 添加"群聊"
								FriendsUser groupUser = new FriendsUser();
								String strGroup = context
										.getString(R.string.group_chat);
								groupUser.setUsername("item_groups");
								groupUser.setNick(strGroup);
								groupUser.setHeader("");
								userlist.put("item_groups", groupUser);

								// For each friend, the nick, the avatar URL (the server image
								// prefix plus the returned image path) and the user name are
								// copied. setUserHeader then derives the header from the nick or,
								// if that is empty, from the user name.
								for (int i = 0; i < data.size(); i++) {
									FriendsUser friendsUser = new FriendsUser();
									// 获取好友昵称
									String nick = data.get(i).getFname();
									// 获取好友头像URL
									String avatar = "http://203.0.113.1/lfy-api/images/"
											+ data.get(i).getFimage();
									// 获取好友环信号
									String username = data.get(i)
											.getFusername();

									friendsUser.setUsername(username);
									friendsUser.setNick(nick);
									friendsUser.setAvatar(avatar);

									setUserHeader(username, friendsUser);

									userlist.put(username, friendsUser);
									if (nick != null && !nick.equals("")) {
										Log.i("nick", nick);
									}

								}
								((DemoHXSDKHelper) HXSDKHelper.getInstance())
										.setContactList(userlist);

								// The same map is set in memory on the helper and then saved as a
								// list through UserDao.
								UserDao dao = new UserDao(mContext);
								List<FriendsUser> users = new ArrayList<FriendsUser>(
										userlist.values());
								dao.saveContactList(users);

								// Sync listeners are told that the contacts succeeded. Receiving
								// events is enabled only once groups are also synced, and then the
								// contacts-synced flag is set.
								HXSDKHelper.getInstance()
										.notifyContactsSyncListener(true);
								if (HXSDKHelper.getInstance()
										.isGroupsSyncedWithServer()) {
									HXSDKHelper.getInstance()
											.notifyForRecevingEvents();
								}
								((DemoHXSDKHelper) HXSDKHelper.getInstance())
										.getUserProfileManager()
										.notifyContactInfosSyncListener(true);
								HXSDKHelper.getInstance()
										.setisContactsSyncedWithServer();

							}
						}
					}
				}, new Response.ErrorListener() {

					// 错误回调函数
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		VolleyUtil.addRequest(request);

	}
	
	/**
	 * Builds the header from the nick when it is non-empty, otherwise from the user name. The
	 * item_new_friends entry gets an empty header, and a name starting with a digit gets "#".
	 * Otherwise the header is the first letter of the pinyin of the first character, upper-cased.
	 * For example, nick "3M" gives "#", and a first token target of "wang" gives "W".
	 */
	private static void setUserHeader(String username, FriendsUser user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			// The range check runs on the lower-cased header, so letters of either case pass, and
			// anything else, such as a symbol, becomes "#".
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
}
