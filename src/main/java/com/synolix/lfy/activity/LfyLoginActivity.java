/*
 * Signs a user in, by username and password or through QQ or WEIXIN authorization, and then loads
 * the profile and friend list before leaving for the next screen. Both paths end in the same chain
 * of callbacks, where each stage starts the next only on success: userCheck or RegisterOtherUser,
 * then getTokenRequest, then login(), then getUserByUsernameRequest, then getContactList. The
 * stages share currentUsername, currentPassword, currentToken and a single ProgressDialog. The
 * flags hasGetTokenJson, isRegisterOtherUser and progressShow stop a repeated tap, a repeated
 * callback or a cancelled dialog from driving the chain further. Once the friend list is stored,
 * MyContactListener is registered to keep contacts and invitations in step with the chat server.
 */
package com.synolix.lfy.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.utils.HXPreferenceUtils;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.HanziToPinyin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.action.ContactListJson;
import com.synolix.lfy.action.GetTokenJson;
import com.synolix.lfy.action.GetUserJson;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.bean.Friends;
import com.synolix.lfy.bean.ThirdLogin;
import com.synolix.lfy.bean.getUserByUsernameBean;
import com.synolix.lfy.constants.Constant;
import com.synolix.lfy.db.InviteMessgeDao;
import com.synolix.lfy.db.UserDao;
import com.synolix.lfy.domain.FriendsUser;
import com.synolix.lfy.domain.InviteMessage;
import com.synolix.lfy.net.JsonListRequest;
import com.synolix.lfy.net.VolleyUtil;
import com.synolix.lfy.utils.CommonUtils;
import com.synolix.lfy.utils.ScreenUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LfyLoginActivity
 * 
 * 
 */
@SuppressLint("ShowToast")
public class LfyLoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag used by most of the Log calls here. MyContactListener.onContactRefused is the
	 * exception and logs under the username instead.
	 */
	private static String TAG = "LfyLoginActivity";

	/*
	 * 控件部分
	 */
	/** 返回 图标 */
	private ImageView mIvBack;

	/** 登录 按钮 */
	private ImageView mIbtnLogin;

	/** QQ登录 图标 */
	private ImageView mIvLoginQQ;

	/** 微博 登录 图标 */
	private ImageView mIvLoginWeiBo;

	/** 微信 登录 图标 */
	private ImageView mIvLoginWeiXin;

	/** 注册 文本 */
	private TextView mTvRegister;

	/** 忘记密码文本 */
	private TextView mTvForgetPassword;

	/** 输入 布局 */
	private RelativeLayout mRlInput;

	/** 整个布局 */
	private LinearLayout mLlView;

	/** 用户名 */
	private EditText mEdtUserName;

	/** 密码 */
	private EditText mEdtPassword;

	/* token 请求是否进行中 */
	private boolean hasGetTokenJson = false;
	/**
	 * Set only when onCreate finds the chat SDK already logged in.
	 */
	private boolean autoLogin = false;

	/** 上下文 */
	private Context mContext;

	/** 当前 用户名 */
	private String currentUsername;
	/** 当前 密码 */
	private String currentPassword;
	/**
	 * The token returned by getTokenRequest. It is sent with the user lookup in login(), so it
	 * must be set before that lookup starts.
	 */
	private String currentToken;
	/**
	 * The intent's "from" extra, or null when it is absent. getContactList uses it to pick the
	 * screen to open after login, and the register link passes it on.
	 */
	private String from = "";

	/** 网络访问 —— 等待窗体未被取消时继续处理登录结果 */
	private boolean progressShow;
	/** 网络访问 —— 窗体 */
	private ProgressDialog pd;

	/**
	 * Used by hideKeyboard. It is fetched in initView, so it is null on the already-logged-in
	 * branch of onCreate.
	 */
	private InputMethodManager manager;

	/** 联系人 */
	private UserDao userDao;

	/** 群申请数据库 */
	private InviteMessgeDao inviteMessgeDao;

	/*
	 * 第三方登陆部分
	 */

	/** 处理第三方登录 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/** 第三方注册请求是否进行中 */
	private boolean isRegisterOtherUser = false;

	/**
	 * 类型： 0普通用户注册，1微信，2微博，3QQ
	 */
	private int third_login = 0;

	/*
	 * 消息部分
	 */
	public NotificationManager mNotificationManager;
	/**
	 * Rebuilt on every call to showIntentActivityNotify. Only the most recent builder is kept.
	 */
	NotificationCompat.Builder mBuilder;
	/**
	 * Written from a background thread in getUserByUsernameRequest with the result of the nick
	 * update. It is only used for logging there.
	 */
	private boolean updatenick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext has to be set before configPlatforms, because addWXPlatform passes it to the
		// WEIXIN handler and every request callback uses it.
		mContext = this;

		// When a chat session already exists, the activity jumps straight to the chat list.
		// initView, setListener and configPlatforms never run on this branch, so the views, pd and
		// the platform handlers are left unset.
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			autoLogin = true;
			startActivity(new Intent(LfyLoginActivity.this, ChatAllHistoryActivity.class));
		} else {
			setContentView(R.layout.activity_lfy_login);
			from = getIntent().getStringExtra("from");
			initView();
			setListener();
			// The platform handlers are registered here, after the views exist, so they are ready
			// before any third-party icon can be tapped.
			configPlatforms();
		}
	}

	/**
	 * 功能：配置第三方登陆平台
	 */
	private void configPlatforms() {

		// 添加微信平台和QQ平台
		addWXPlatform();
		// QQ is registered after WEIXIN. Both handlers are added to the same shared social SDK
		// instance that mController uses for doOauthVerify and getPlatformInfo.
		addQQQZonePlatform();
	}

	/**
	 * 功能：配置QQ第三方登陆
	 */
	private void addQQQZonePlatform() {

		// 添加QQ支持, 并且设置QQ分享内容的target url
		String appId = Constant.QQ_APP_ID;
		String appKey = Constant.QQ_APP_KEY;
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LfyLoginActivity.this, appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com");
		// addToSocialSDK makes the configured handler available to the shared social service.
		// Without it, the QQ branch of login(SHARE_MEDIA) has no handler.
		qqSsoHandler.addToSocialSDK();
	}

	/**
	 * 功能：配置微信第三方平台
	 */
	private void addWXPlatform() {

		// 注意：在微信授权的时候，必须传递appSecret
		// 添加微信平台

		String appId = Constant.WEIXIN_APP_ID;
		String appSecret = Constant.WEIXIN_APP_SECRET;
		UMWXHandler wxHandler = new UMWXHandler(mContext, appId, appSecret);
		// The WEIXIN handler is built with the app id and secret together. Authorization for that
		// platform relies on this registration.
		wxHandler.addToSocialSDK();
	}

	/** 初始化 */
	private void initView() {

		// One dialog serves every stage of the login chain. Outside touches are disabled, so only
		// a back-key cancel can close it early. That cancel sets progressShow to false, and the
		// chat login callbacks in login() then do nothing.
		pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});

		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mRlInput = (RelativeLayout) findViewById(R.id.rl_input);
		mLlView = (LinearLayout) findViewById(R.id.ll_view);
		// This needs both layouts already found. It attaches a global-layout listener that shifts
		// the whole view when the keyboard covers the input block.
		controlKeyboardLayout(mLlView, mRlInput);

		inviteMessgeDao = new InviteMessgeDao(this);
		// userDao is used by MyContactListener to save and delete contacts. inviteMessgeDao stores
		// friend invitations.
		userDao = new UserDao(this);
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mIbtnLogin = (ImageView) findViewById(R.id.ibtn_login);
		mEdtPassword = (EditText) findViewById(R.id.edt_pwd);
		mEdtUserName = (EditText) findViewById(R.id.edt_username);
		mIvLoginQQ = (ImageView) findViewById(R.id.iv_login_qq);
		mIvLoginWeiBo = (ImageView) findViewById(R.id.iv_login_weibo);
		mIvLoginWeiXin = (ImageView) findViewById(R.id.iv_login_weixin);
		mTvRegister = (TextView) findViewById(R.id.tv_register);
		mTvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
		mIvBack = (ImageView) findViewById(R.id.iv_back);

		// Pre-fills the field with the username that getUserByUsernameRequest stored after the
		// last successful login.
		if (LfyApplication.getInstance().getUserName() != null)
			mEdtUserName.setText(LfyApplication.getInstance().getUserName());
	}

	/** 控件 监听 */
	private void setListener() {
		// A tap on the background layout reaches onClick and hides the keyboard.
		mLlView.setOnClickListener(this);
		mIbtnLogin.setOnClickListener(this);
		mIvLoginQQ.setOnClickListener(this);
		mIvLoginWeiBo.setOnClickListener(this);
		mIvLoginWeiXin.setOnClickListener(this);
		mTvRegister.setOnClickListener(this);
		mTvForgetPassword.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.ll_view:
			hideKeyboard();
			break;

		case R.id.ibtn_login:
			// The sign-in event is recorded before userCheck validates the form, so it is counted
			// even when a field is empty.
			MobclickAgent.onProfileSignIn("userID");
			userCheck();

			break;

		case R.id.tv_register:
			// The "from" extra is forwarded so registration can return the user to the same
			// destination. The login screen closes.
			startActivity(new Intent(LfyLoginActivity.this, LfyRegisterActivity.class).putExtra("from", from));
			finish();
			break;

		case R.id.tv_forget_password:
			startActivity(new Intent(mContext, ForgetPasswordActivity.class));
			break;

		case R.id.iv_login_qq:

			/**
			 * 友盟账号统计,QQ自登陆
			 */
			MobclickAgent.onProfileSignIn("qq", "userID");

			// The three icons are disabled so a second tap cannot start a parallel authorization.
			// Every UMAuthListener outcome re-enables them.
			setThirdLoginEnabled(false);
			// third_login must be set before authorization, because thirdLogin reads it to choose
			// which profile fields to map. getUserByUsernameRequest later saves it to preferences.
			third_login = 3;
			pd.setMessage("请稍候...");
			pd.show();
			login(SHARE_MEDIA.QQ);
			break;

		case R.id.iv_login_weixin:

			/**
			 * 友盟账号统计,微信自登陆
			 */
			MobclickAgent.onProfileSignIn("wx", "userID");

			setThirdLoginEnabled(false);
			// The value 1 selects the WEIXIN field mapping in thirdLogin.
			third_login = 1;
			pd.setMessage("请稍候...");
			pd.show();
			login(SHARE_MEDIA.WEIXIN);
			break;

		case R.id.iv_login_weibo:

			/**
			 * 友盟账号统计,微博自登陆
			 */
			MobclickAgent.onProfileSignIn("wb", "userID");
			// The Weibo icon only shows a "not enabled" toast. third_login and the dialog are left
			// unchanged.
			Toast.makeText(mContext, "未启用", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}

	/**
	 * 第三方 授权需要是否 图标设置 功能： 如果在授权是，是否可以设置其他的点击效果，则设置为 enabled
	 * 
	 * @param enabled
	 */
	private void setThirdLoginEnabled(boolean enabled) {
		// The Weibo icon is toggled along with QQ and WEIXIN, even though its click only shows a
		// toast.
		mIvLoginQQ.setEnabled(enabled);
		mIvLoginWeiBo.setEnabled(enabled);
		mIvLoginWeiXin.setEnabled(enabled);
	}

	/**
	 * 功能：自动授权登陆 参数： platform 类型： QQ,WEIXIN,WEIBO
	 */
	private void login(SHARE_MEDIA platform) {

		// Each outcome dismisses the dialog and re-enables the icons. Only onComplete with a
		// non-empty uid continues, to getUserInfo.
		mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(LfyLoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {

				Toast.makeText(LfyLoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();

				pd.dismiss();
				setThirdLoginEnabled(true);
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				pd.dismiss();
				setThirdLoginEnabled(true);

				// An empty or missing uid stops the flow with a toast, and no profile request is
				// made.
				String uid = value.getString("uid");
				if (!TextUtils.isEmpty(uid)) {
					getUserInfo(platform);
				} else {
					Toast.makeText(LfyLoginActivity.this, "授权失败...", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				pd.dismiss();
				setThirdLoginEnabled(true);
				Toast.makeText(LfyLoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getUserInfo(SHARE_MEDIA platform) {
		mController.getPlatformInfo(LfyLoginActivity.this, platform, new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {

				// The profile is used only when the status is 200 and the map is non-null. Any
				// other combination is just logged.
				boolean statusOk = (status == 200) ? true : false;
				boolean hasInfo = (info == null) ? false : true;

				if (statusOk & hasInfo) {
					Log.i(TAG, info.toString());

					// A registration already in flight (isRegisterOtherUser is true) causes this
					// callback to be ignored, so a repeated profile callback does not post a
					// second registration.
					if (!isRegisterOtherUser)
						thirdLogin(info);
				} else {
					Log.i(TAG, "获取信息失败...");
				}
			}
		});
	}

	/**
	 * 功能：注册，进行第三方注册所获取的信息填充到注册信息中 参数： HashMap<String, Object> 类型： WEIXIN,etc...
	 */
	private void thirdLogin(Map<String, Object> map) {

		// The dialog is shown again because the authorization onComplete already dismissed it.
		setThirdLoginEnabled(true);
		if (!pd.isShowing()) {
			pd.setMessage("请稍候...");
			pd.show();
		}

		/**
		 * 微信第三方注册
		 */
		String upImagepath = null;
		String upSex = null;

		// WEIXIN profile keys are read here: headimgurl, sex, openid and nickname. A missing key
		// makes toString throw.
		if (third_login == 1) {
			// 将微信头像地址末尾的尺寸 0 替换为 132
			String img = map.get("headimgurl").toString();
			upImagepath = img.endsWith("0") ? img.substring(0, img.length() - 1) + "132" : img;

			// The WEIXIN sex value arrives as an Integer. 1 maps to "m", 2 maps to "f", and any
			// other value leaves upSex null.
			int sexValue = (Integer) map.get("sex");
			if (sexValue == 1) {
				upSex = "m";
			} else if (sexValue == 2) {
				upSex = "f";
			}

			ThirdLogin otherUser = new ThirdLogin();

			otherUser.setId(map.get("openid").toString());
			otherUser.setImagepath(upImagepath);
			otherUser.setNickname(map.get("nickname").toString());
			otherUser.setType("" + third_login);
			otherUser.setSex(upSex);
			// The ThirdLogin bean is sent as Gson JSON. The type is sent as a digit string, so
			// third_login 1 becomes "1".
			RegisterOtherUser("http://203.0.113.10/lfy-api/RegisterOtherUser/", LfyLoginActivity.toJson(otherUser));
		}
		/**
		 * 微博第三方注册
		 */
		else if (third_login == 2) {
			// 微博未启用，不做处理
		}
		/**
		 * QQ 第三方注册
		 */
		else if (third_login == 3) {

			upSex = null;

			// QQ reports gender as a Chinese label. Only the male and female labels map to "m" and
			// "f"; anything else leaves upSex null.
			String sex = map.get("gender").toString();
			if (sex.equals("男")) {
				upSex = "m";
			} else if (sex.equals("女")) {
				upSex = "f";
			}
			ThirdLogin otherUser = new ThirdLogin();

			otherUser.setId(map.get("openid").toString());
			// QQ uses different keys from WEIXIN: profile_image_url for the avatar and screen_name
			// for the nickname. The image URL is sent unchanged.
			otherUser.setImagepath(map.get("profile_image_url").toString());
			otherUser.setNickname(map.get("screen_name").toString());
			otherUser.setType("" + third_login);
			otherUser.setSex(upSex);
			RegisterOtherUser("http://203.0.113.10/lfy-api/RegisterOtherUser/", LfyLoginActivity.toJson(otherUser));
		}
		/**
		 * 其他
		 */
		else {
			// Reached for third_login 0, or for any value other than 1, 2 or 3.
			Toast.makeText(mContext, "第三方授权失败...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 功能：以第三方身份 进行 注册 参数：注册的url，所有注册信息 类型：
	 */
	private void RegisterOtherUser(String urlregisterOtherUser, String mThirdLogin) {

		Log.i(TAG, "<RegisterOtherUser>--<onResponse>--上传的JSon数据：  ThirdLoginJson = " + mThirdLogin);

		// The flag is set before the request is queued, so getUserInfo drops further profile
		// callbacks until this response or error clears it.
		isRegisterOtherUser = true;

		Type type = new TypeToken<BaseResult>() {
		}.getType();
		JsonListRequest<BaseResult> gsonRequest = new JsonListRequest<BaseResult>(mContext, Method.POST,
				urlregisterOtherUser, mThirdLogin, null, null, type, false, new Response.Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult arg0) {

						Log.i(TAG, "<RegisterOtherUser>--<onResponse>--服务器返回的JSon数据：  arg0 = " + arg0);

						String message = arg0.getMessage();
						int code = arg0.getCode();
						// On success, data holds the username the server assigned to the
						// third-party account. It becomes currentUsername.
						String data = (String) arg0.getData();

						Log.i(TAG, "<RegisterOtherUser>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						Log.i(TAG, "<RegisterOtherUser>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						Log.i(TAG, "<RegisterOtherUser>--<onResponse>--服务器返回的JSon数据：  data = " + data);

						if (code == 0) {
							if (data != null) {
								/**
								 * 第三方登录
								 */
								currentUsername = data;
								/**
								 * 默认密码
								 */
								currentPassword = CommonUtils.MD5("THIRD_PARTY_DEFAULT_PASSWORD");

								// token 请求进行中时不重复请求
								if (!hasGetTokenJson) {
									GetTokenJson mGetTokenJson = new GetTokenJson(ScreenUtils.getIMEI(mContext),
											ScreenUtils.getVersion(mContext), ScreenUtils.getMobileModelInfo(),
											ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext));
									// getTokenRequest sets hasGetTokenJson to true synchronously
									// before returning. The check just below therefore sees true
									// and leaves the dialog open for the token chain. When the
									// code is nonzero or data is null, the dialog is closed here
									// instead.
									getTokenRequest("http://203.0.113.10/lfy-api/AppGetToken/", mGetTokenJson);
								}
							}
						} else {
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						}
						isRegisterOtherUser = false;
						// 已转入 token 请求时由它关闭等待窗体
						if (!hasGetTokenJson) {
							pd.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

						// 自己捕捉错误信息
						NetworkResponse response = arg0.networkResponse;

						// networkResponse is null when no HTTP reply arrived, for example with no
						// connection. Otherwise the body is decoded with the charset from the
						// response headers, for logging only.
						if (response != null) {
							try {
								String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG, "<getTokenRequest>--<onErrorResponse> -- json = " + json);
								Log.i(TAG, "<getTokenRequest>--<onErrorResponse> -- response.data = " + response.data);
								Log.i(TAG, "<getTokenRequest>--<onErrorResponse> -- response.headers = "
										+ response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						// The error kind is found by matching the class name in
						// VolleyError.toString(), which starts with the exception's class name.
						// Kinds other than no-connection, server and timeout fall through to the
						// generic failure message.
						if (arg0 != null && arg0.toString().contains("com.android.volley.NoConnectionError")) {
							Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
									.show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.ServerError")) {
							Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable),
									Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.TimeoutError")) {
							Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}

						Log.i(TAG, "<RegisterOtherUser>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
						Log.i(TAG, "<RegisterOtherUser>--<onErrorResponse>--服务器请求失败： response = " + response);

						// Clearing the flag lets a later authorization post a new registration.
						isRegisterOtherUser = false;
						pd.dismiss();
					}
				});
		VolleyUtil.addRequest(gsonRequest);
	}

	/**
	 * 用户检查
	 */
	private void userCheck() {
		// The checks run in order: username, then password, then network. The first one that fails
		// reports the problem and no request is sent.
		if (mEdtUserName.getText().toString().trim().equals("")) {
			mEdtUserName.requestFocus();
			mEdtUserName.setError(getString(R.string.username_empty));
		} else if (mEdtPassword.getText().toString().trim().equals("")) {
			mEdtPassword.requestFocus();
			mEdtPassword.setError(getString(R.string.pwd_empty));
		} else if (!CommonUtils.isNetWorkConnected(mContext)) {
			Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
		} else {
			currentUsername = mEdtUserName.getText().toString().trim();
			// The password is trimmed and then hashed, so " abc " and "abc" give the same MD5.
			// Only the hash is kept, and the chat server receives that hash as the password.
			currentPassword = CommonUtils.MD5(mEdtPassword.getText().toString().trim());

			// A token request already in flight makes repeated taps here do nothing, so only one
			// chain starts.
			if (!hasGetTokenJson) {
				GetTokenJson mGetTokenJson = new GetTokenJson(ScreenUtils.getIMEI(mContext),
						ScreenUtils.getVersion(mContext), ScreenUtils.getMobileModelInfo(),
						ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext));
				getTokenRequest("http://203.0.113.10/lfy-api/AppGetToken/", mGetTokenJson);
			}
		}

	}

	/**
	 * 普通用户登录服务器
	 */
	public void login() {

		// progressShow is reset for every attempt, so the SDK callbacks act unless the user
		// cancels the dialog while the login is running.
		progressShow = true;

		/**
		 * 网络不可用
		 */
		if (!CommonUtils.isNetWorkConnected(LfyLoginActivity.this)) {
			// Each early return closes the dialog that getTokenRequest opened.
			pd.dismiss();
			Toast.makeText(LfyLoginActivity.this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		/**
		 * 本地账号为空
		 */
		if (TextUtils.isEmpty(currentUsername)) {
			pd.dismiss();
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		/**
		 * 本地密码为空
		 */
		if (TextUtils.isEmpty(currentPassword)) {
			pd.dismiss();
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;

		}

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The callback acts only if the dialog was not cancelled. On success it loads the
				// local groups and conversations, seeds the placeholder contacts and then requests
				// the user profile.
				if (progressShow) {
					try {
						// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();

						initializeContacts();
					} catch (Exception e) {
						// Any failure while loading groups, conversations or contacts undoes the
						// login: on the UI thread it logs out, clears the stored token and closes
						// the dialog. The return skips the profile request.
						e.printStackTrace();
						// 取好友或者群聊失败，不让进入主页面
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();

								// 退出登录
								DemoHXSDKHelper.getInstance().logout(true, null);
								LfyApplication.getInstance().writeTokenToSharedPreference(null);
								Toast.makeText(getApplicationContext(), R.string.login_failure_failed,
										Toast.LENGTH_LONG).show();
							}
						});
						return;
					}

					// 通过用户名获取用户信息

					GetUserJson mGetUserJson = new GetUserJson(currentToken, currentUsername);
					// currentToken was set in the token response before login() was called, so it
					// is never stale here within a single chain.
					getUserByUsernameRequest("http://203.0.113.10/lfy-api/getUserByUsername/", mGetUserJson);

				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(final int code, final String message) {
				// Every SDK error code produces the same "wrong username or password" toast.
				// Nothing is shown if the dialog was cancelled.
				if (progressShow) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getApplicationContext(), "登录失败:用户名或者密码错误", Toast.LENGTH_SHORT).show();

						}
					});
				}
			}
		});
	}

	/**
	 * 初始化联系人，主要是初始化好友、群聊中的所有人员
	 */
	private void initializeContacts() {
		// Seeds two placeholder entries, under the keys item_new_friends and item_groups.
		// saveInviteMsg looks up item_new_friends in the in-memory map, and getContactList
		// rebuilds both keys.
		Map<String, FriendsUser> userlist = new HashMap<String, FriendsUser>();
		// 添加user"申请与通知"
		FriendsUser newFriends = new FriendsUser();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		FriendsUser groupUser = new FriendsUser();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);
		// 存入内存
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
		// This replaces the in-memory contact list and the database copy. getContactList replaces
		// both again once the friend list arrives.
		sdkHelper.setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(LfyLoginActivity.this);
		List<FriendsUser> users = new ArrayList<FriendsUser>(userlist.values());
		dao.saveContactList(users);
	}

	/**
	 * 获取 token 请求
	 * 
	 * @param urlGetToken
	 *            请求地址
	 * @param mGetTokenJson
	 *            GetTokenJson
	 */
	private void getTokenRequest(String urlGetToken, GetTokenJson mGetTokenJson) {

		// The dialog text switches to the logging-in message. It is shown here so both the
		// password path and the third-party path display progress.
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();

		Log.i(TAG, "<getTokenRequest>--<onResponse>--上传的JSon数据：  GetTokenJson = " + mGetTokenJson);

		// The flag is set before the request is queued. Both listeners clear it, which re-enables
		// the guards in userCheck and RegisterOtherUser.
		hasGetTokenJson = true;

		Type type = new TypeToken<BaseResult>() {
		}.getType();
		JsonListRequest<BaseResult> gsonRequest = new JsonListRequest<BaseResult>(mContext, Method.POST, urlGetToken,
				mGetTokenJson.toString(), null, null, type, false, new Response.Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult arg0) {

						Log.i(TAG, "<getTokenRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = " + arg0);

						String message = arg0.getMessage();
						int code = arg0.getCode();
						String data = (String) arg0.getData();

						Log.i(TAG, "<getTokenRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						Log.i(TAG, "<getTokenRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						// Only whether a token arrived is logged; the token value itself is
						// masked.
						Log.i(TAG, "<getTokenRequest>--<onResponse>--服务器返回的JSon数据：  data = "
								+ (data != null ? "***" : null));

						if (code == 0) {
							if (data != null) {
								// The token is saved to preferences before login() runs.
								// getUserByUsernameRequest later builds the contact-list request
								// with LfyApplication.getToken().
								LfyApplication.getInstance().writeTokenToSharedPreference(data);
								currentToken = data;
								login();
							}
						} else {
							pd.dismiss();
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						}
						// The flag clears only after login() returns. login() only starts the
						// asynchronous SDK login, so the flag is already false while that login is
						// running.
						hasGetTokenJson = false;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

						// 自己捕捉错误信息
						NetworkResponse response = arg0.networkResponse;
						if (response != null) {
							try {
								String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG, "<getTokenRequest>--<onErrorResponse> -- json = " + json);
								Log.i(TAG, "<getTokenRequest>--<onErrorResponse> -- response.data = " + response.data);
								Log.i(TAG, "<getTokenRequest>--<onErrorResponse> -- response.headers = "
										+ response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						if (arg0 != null && arg0.toString().contains("com.android.volley.NoConnectionError")) {
							Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
									.show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.ServerError")) {
							Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable),
									Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.TimeoutError")) {
							Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}

						Log.i(TAG, "<getTokenRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
						Log.i(TAG, "<getTokenRequest>--<onErrorResponse>--服务器请求失败： response = " + response);

						hasGetTokenJson = false;
						pd.dismiss();
					}
				});
		VolleyUtil.addRequest(gsonRequest);
	}

	/**
	 * 返回 用户名 获取 用户信息 功能：客户端发送用户的 USERNAME， 然后服务器返回所有信息，之后可以用于聊天等；
	 * 描述：登陆成功一定是需要这个的信息的 最后才是进入 主界面 即：发送 用户名 ，返回 用户信息
	 */
	private void getUserByUsernameRequest(String urlGetUserByUsername, GetUserJson mGetUserJson) {

		Log.i(TAG, "<getUserByUsernameRequest>--<onResponse>--上传的JSon数据：  GetUserJson");

		Type type = new TypeToken<BaseResult<getUserByUsernameBean>>() {
		}.getType();
		JsonListRequest<BaseResult<getUserByUsernameBean>> gsonRequest = new JsonListRequest<BaseResult<getUserByUsernameBean>>(
				mContext, Method.POST, urlGetUserByUsername, mGetUserJson.toString(), null, null, type, false,
				new Response.Listener<BaseResult<getUserByUsernameBean>>() {
					@Override
					public void onResponse(BaseResult<getUserByUsernameBean> arg0) {

						Log.i(TAG, "<getUserByUsernameRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = " + arg0);

						String message = arg0.getMessage();
						int code = arg0.getCode();

						Log.i(TAG, "<getUserByUsernameRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						Log.i(TAG, "<getUserByUsernameRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);

						// Only code 0 with a non-null bean moves on to saving the profile and
						// loading contacts.
						if (code == 0) {

							getUserByUsernameBean data = arg0.getData();
							if (data != null) {

								/* 存储信息 */
								LfyApplication.getInstance().setUserName(currentUsername);
								// The stored password is the MD5 hash held in currentPassword, not
								// the typed text.
								LfyApplication.getInstance().setPassword(currentPassword);

								// The avatar and background URLs are built by joining the images
								// base path to the relative path the server returns, for example
								// the base path plus "a.png".
								HXPreferenceUtils.getInstance().setCurrentUserAvatar(
										"http://203.0.113.10/lfy-api/images/" + data.getImagepath());
								HXPreferenceUtils.getInstance().setCurrentUserSex(data.getSex());
								// A null nickname falls back to the username, so the SDK nick
								// update below always has a value to send.
								if (data.getNickname() != null) {
									HXPreferenceUtils.getInstance().setCurrentUserNick(data.getNickname());
								} else {
									HXPreferenceUtils.getInstance().setCurrentUserNick(data.getUsername());
								}
								HXPreferenceUtils.getInstance().setCurrentUserSignature(data.getSignature());
								HXPreferenceUtils.getInstance().setCurrentUserBackground(
										"http://203.0.113.10/lfy-api/images/" + data.getBackphoto());
								HXPreferenceUtils.getInstance().setCurrentUserMobile(data.getTelphone());

								// 环信相关操作
								HXPreferenceUtils.getInstance().setCurrentUserThreeLogin(third_login);

								// The chat nick update runs on its own thread and the login chain
								// does not wait for it. A failure is only logged.
								new Thread(new Runnable() {
									public void run() {
										updatenick = EMChatManager
												.getInstance()
												.updateCurrentUserNick(
														HXPreferenceUtils.getInstance().getCurrentUserNick());
										if (!updatenick) {
											Log.e("LoginActivity", HXPreferenceUtils.getInstance().getCurrentUserNick()
													+ "----update current user nick fail");
										}
									}
								}).start();

								// 然后再获取好友列表

								ContactListJson mContactListJson = new ContactListJson(LfyApplication.getInstance()
										.getUserName(), LfyApplication.getInstance().getToken());
								// The request uses the username and token held by LfyApplication
								// rather than this activity's fields. Both were written earlier in
								// the chain.
								getContactList("http://203.0.113.10/lfy-api/FriendsListByname/", mContactListJson);
							}
						} else {
							// A nonzero code undoes the login: the token is cleared, the chat
							// session is logged out and the dialog is closed, as in the error
							// listener.
							LfyApplication.getInstance().writeTokenToSharedPreference(null);
							DemoHXSDKHelper.getInstance().logout(true, null);
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							pd.dismiss();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

						// 自己捕捉错误信息
						NetworkResponse response = arg0.networkResponse;
						if (response != null) {
							try {
								String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG, "<getUserByUsernameRequest>--<onErrorResponse> -- json = " + json);
								Log.i(TAG, "<getUserByUsernameRequest>--<onErrorResponse> -- response.data = "
										+ response.data);
								Log.i(TAG, "<getUserByUsernameRequest>--<onErrorResponse> -- response.headers = "
										+ response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						if (arg0 != null && arg0.toString().contains("com.android.volley.NoConnectionError")) {
							Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
									.show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.ServerError")) {
							Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable),
									Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.TimeoutError")) {
							Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}

						Log.i(TAG, "<getUserByUsernameRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
						Log.i(TAG, "<getUserByUsernameRequest>--<onErrorResponse>--服务器请求失败： response = " + response);

						// A network failure here also undoes the token and the chat login, so a
						// half-finished login is not left behind.
						LfyApplication.getInstance().writeTokenToSharedPreference(null);
						DemoHXSDKHelper.getInstance().logout(true, null);

						pd.dismiss();
					}
				});
		VolleyUtil.addRequest(gsonRequest);
	}

	/**
	 * 弹出Intent消息
	 * 
	 * @param message
	 *            消息来源用户
	 * @param flag
	 *            0 好友请求，1 同意好友请求，2 申请加入群聊
	 */
	@SuppressLint("InlinedApi")
	public void showIntentActivityNotify(String message, int flag) {

		mBuilder = new NotificationCompat.Builder(this);
		String mes = "您有一条新的消息";
		// Flags 0, 1 and 2 pick the request, agreed and group-join texts. Any other flag keeps the
		// generic new-message text.
		if (flag == 0) {
			mes = "请求加你为好友";
		} else if (flag == 1) {
			mes = "同意了你的好友请求";
		} else if (flag == 2) {
			mes = "申请加入群聊";
		}
		// The text is the sender followed by the suffix. With message "user1" and flag 0, the
		// content is "user1" plus the friend-request suffix.
		mBuilder.setAutoCancel(true).setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(message + mes).setTicker(message + mes).setSmallIcon(R.drawable.lfy);

		Intent resultIntent = new Intent(this, NewFriendsMsgActivity.class);
		// SINGLE_TOP reuses NewFriendsMsgActivity when it is already on top instead of stacking
		// another copy.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		// The notification id is fixed at 101 and the PendingIntent uses request code 0 with
		// FLAG_UPDATE_CURRENT. A new invitation therefore replaces the previous notification
		// instead of adding another one.
		mNotificationManager.notify(101, mBuilder.build());
	}

	/**
	 * 保存提示新消息
	 * 
	 * @param msg InviteMessage
	 */
	private void notifyNewInviteMessage(InviteMessage msg, int flag) {
		// The message is saved before the tone and the notification, so NewFriendsMsgActivity can
		// find it when opened from the notification.
		saveInviteMsg(msg);
		// 提示有新消息
		HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(null);

		showIntentActivityNotify(msg.getFrom(), flag);
	}

	/**
	 * 保存邀请等msg
	 * 
	 * @param msg InviteMessage
	 */
	private void saveInviteMsg(InviteMessage msg) {
		// After saving, the code reads the item_new_friends entry from the in-memory contacts.
		// initializeContacts or getContactList must have seeded that entry first.
		inviteMessgeDao.saveMessage(msg);
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
		Map<String, FriendsUser> userlist = sdkHelper.getContactList();
		FriendsUser user = userlist.get("item_new_friends");
		if (user.getUnreadMsgCount() == 0)
			user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);
	}

	/**
	 * 获取联系人列表
	 * 
	 * @param urlgetContactList
	 *            请求地址
	 * @param mContactListJson
	 *            ContactListJson
	 */
	private void getContactList(String urlgetContactList, ContactListJson mContactListJson) {

		Log.i(TAG, "<loginRequest>--<onResponse>--上传的JSon数据：  LoginJson");

		// The friend list is parsed into BaseResult<List<Friends>>. This is the only request here
		// that passes true as the boolean argument to JsonListRequest.
		Type listType = new TypeToken<BaseResult<List<Friends>>>() {
		}.getType();
		JsonListRequest<BaseResult<List<Friends>>> gsonRequest = new JsonListRequest<BaseResult<List<Friends>>>(
				mContext, Method.POST, urlgetContactList, mContactListJson.toString(), null, null, listType, true,
				new Response.Listener<BaseResult<List<Friends>>>() {
					@Override
					public void onResponse(BaseResult<List<Friends>> arg0) {

						Log.i(TAG, "<loginRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = " + arg0);

						String message = arg0.getMessage();
						int code = arg0.getCode();
						List<Friends> data = arg0.getData();

						Log.i(TAG, "<loginRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						Log.i(TAG, "<loginRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						Log.i(TAG, "<loginRequest>--<onResponse>--服务器返回的JSon数据：  data = " + data);

						if (code == 0) {

							if (data != null) {

								// String resources are read through the SDK helper's application
								// context.
								Context context = HXSDKHelper.getInstance().getAppContext();

								/* 通讯录 */
								Map<String, FriendsUser> users = new HashMap<String, FriendsUser>();
								// 添加"申请与通知"
								FriendsUser newFriends = new FriendsUser();
								newFriends.setUsername("item_new_friends");
								String strChat = context.getString(R.string.Application_and_notify);
								newFriends.setNick(strChat);
								users.put("item_new_friends", newFriends);
								// 添加"群聊"
								FriendsUser groupUser = new FriendsUser();
								String strGroup = context.getString(R.string.group_chat);
								groupUser.setUsername("item_groups");
								groupUser.setNick(strGroup);
								groupUser.setHeader("");
								users.put("item_groups", groupUser);

								// Each friend is keyed by username with the same placeholders as
								// initializeContacts. A username that appears twice keeps the last
								// entry. The avatar is the images base path plus Fimage, and the
								// index header is set by setUserHeader.
								for (int i = 0; i < data.size(); i++) {
									/* 添加好友 */
									FriendsUser user = new FriendsUser();

									String nick = data.get(i).getFname();
									String avatar = "http://203.0.113.10/lfy-api/images/" + data.get(i).getFimage();
									String username = data.get(i).getFusername();

									user.setUsername(username);
									user.setNick(nick);
									user.setAvatar(avatar);

									LfyLoginActivity.setUserHeader(username, user);
									users.put(username, user);
									if (nick != null && !nick.equals(""))
										Log.i("nick", nick);
								}

								// 添加好友列表完成

								DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();

								// The rebuilt map replaces the in-memory contacts, and the same
								// users are then written to the database.
								sdkHelper.setContactList(users);
								// 存入db
								UserDao dao = new UserDao(mContext);
								List<FriendsUser> userList = new ArrayList<FriendsUser>(users.values());
								dao.saveContactList(userList);

								// 获取好友列表完成
								HXSDKHelper.getInstance().notifyContactsSyncListener(true);
								// 群组已同步时开始接收事件
								if (HXSDKHelper.getInstance().isGroupsSyncedWithServer()) {
									// Event delivery starts now only if groups are already synced.
									// Otherwise this call is left to the group sync.
									HXSDKHelper.getInstance().notifyForRecevingEvents();
								}

								((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager()
										.notifyContactInfosSyncListener(true);

								// Marks contacts as synced. This is called after the sync
								// listeners above have been notified.
								HXSDKHelper.getInstance().setisContactsSyncedWithServer();

								// The dialog is dismissed only while the activity is not finishing
								// and the dialog is still showing.
								if (!LfyLoginActivity.this.isFinishing() && pd.isShowing()) {
									pd.dismiss();
								}

								// 判断软键盘是否弹出
								if (CommonUtils.getKeyboardIsOpen(mContext)) {
									CommonUtils.hideKeyboard(mContext, mEdtUserName);
								}

								// Chooses the next screen from "from": "ChangeAvatar" opens
								// MyInformationActivity, "toCollectionActivity" opens
								// CollectionActivity, and "chat" or "sence" opens
								// ChatAllHistoryActivity. Any other value, or null, opens
								// MainActivity.
								if (LfyLoginActivity.this.from != null) {
									if (LfyLoginActivity.this.from.equals("ChangeAvatar")) {
										startActivity(new Intent(mContext, MyInformationActivity.class));
									} else if (LfyLoginActivity.this.from.equals("toCollectionActivity")) {
										startActivity(new Intent(mContext, CollectionActivity.class));
									} else if (LfyLoginActivity.this.from.equals("chat")) {
										Intent intent = new Intent(LfyLoginActivity.this, ChatAllHistoryActivity.class);
										startActivity(intent);
									} else if (LfyLoginActivity.this.from.equals("sence")) {
										Intent intent = new Intent(LfyLoginActivity.this, ChatAllHistoryActivity.class);
										startActivity(intent);
									} else {
										startActivity(new Intent(mContext, MainActivity.class));
									}
								} else {
									startActivity(new Intent(mContext, MainActivity.class));
								}
								finish();
								Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
								// 注册一个监听联系人变化的listener
								EMContactManager.getInstance().setContactListener(new MyContactListener());
								// The contact listener and the app-inited mark are set only after
								// a full successful sync, so invitation callbacks find the contact
								// map already populated.
								EMChat.getInstance().setAppInited();

							}
						} else {
							// A nonzero code from the friend list ends the login the same way as a
							// failed profile lookup.
							pd.dismiss();
							LfyApplication.getInstance().writeTokenToSharedPreference(null);
							DemoHXSDKHelper.getInstance().logout(true, null);
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

						// 自己捕捉错误信息
						NetworkResponse response = arg0.networkResponse;
						if (response != null) {
							try {
								String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG, "<loginRequest>--<onErrorResponse> -- json = " + json);
								Log.i(TAG, "<loginRequest>--<onErrorResponse> -- response.data = " + response.data);
								Log.i(TAG, "<loginRequest>--<onErrorResponse> -- response.headers = "
										+ response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						if (arg0 != null && arg0.toString().contains("com.android.volley.NoConnectionError")) {
							Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
									.show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.ServerError")) {
							Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable),
									Toast.LENGTH_SHORT).show();
						} else if (arg0 != null && arg0.toString().contains("com.android.volley.TimeoutError")) {
							Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}

						Log.i(TAG, "<loginRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
						Log.i(TAG, "<loginRequest>--<onErrorResponse>--服务器请求失败： response = " + response);

						// A network error on the friend list also clears the token and logs out of
						// chat, so the next attempt starts from scratch.
						LfyApplication.getInstance().writeTokenToSharedPreference(null);
						DemoHXSDKHelper.getInstance().logout(true, null);

						pd.dismiss();

					}
				});
		VolleyUtil.addRequest(gsonRequest);
	}

	/**
	 * 根据昵称或用户名设置用户的首字母 header
	 */
	private static void setUserHeader(String username, FriendsUser user) {
		// The index letter comes from the nick when it is non-empty, otherwise from the username.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}

		// The item_new_friends placeholder always gets an empty header, whatever its nick.
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// HanziToPinyin converts the first character, and the first letter of its first
			// token's target is upper-cased. If that letter falls outside a–z after lower-casing,
			// for example "_", the header becomes "#".
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * 设置用户属性
	 * 
	 * @param username
	 * @return
	 */
	FriendsUser setUserHead(String username) {
		// The rule is the same as setUserHeader, applied to a new user. A new user has only a
		// username, so the header always comes from the username.
		String headerName;
		FriendsUser user = new FriendsUser();
		user.setUsername(username);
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
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
		return user;
	}

	/**
	 * Gson引入方式的调用
	 * 
	 * @param object
	 *            需要转换为json字符串的对象
	 * @return String
	 */
	public static String toJson(Object object) {
		// A new Gson instance is created on each call. The object's fields are serialized by
		// reflection.
		return new Gson().toJson(object);
	}

	private void controlKeyboardLayout(final View root, final View scrollToView) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// rect receives the part of the window left visible. With the keyboard open, its
				// bottom sits above the root view's bottom.
				Rect rect = new Rect();
				// 获取root在窗体的可视区域
				root.getWindowVisibleDisplayFrame(rect);
				// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
				int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
				// 若不可视区域高度大于50，则键盘显示
				if (rootInvisibleHeight > 50) {
					// 获取scrollToView在窗体的坐标
					int[] location = new int[2];
					scrollToView.getLocationInWindow(location);
					// 计算root滚动高度，使scrollToView在可见区域的底部
					int scrollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
					// A result of 0 means the view is already aligned, and the scroll call is
					// skipped.
					if (scrollHeight != 0) {
						root.scrollTo(0, scrollHeight);
					}
				} else {
					// 键盘隐藏
					root.scrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * 
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// The keyboard is hidden only when the window is not in SOFT_INPUT_STATE_HIDDEN and some
		// view has focus. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 监听机制：主要是为了监听联系人的变化，包括删除，添加，邀请
	 */
	public class MyContactListener implements EMContactListener {

		/**
		 * Runs after registration in getContactList. The added usernames are merged into the
		 * shared in-memory contact map.
		 */
		@Override
		public void onContactAdded(List<String> usernameList) {

			Map<String, FriendsUser> localUsers = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
			Map<String, FriendsUser> toAddUsers = new HashMap<String, FriendsUser>();
			FriendsUser user;
			for (String username : usernameList) {
				user = setUserHead(username);
				// 添加好友时可能会回调added方法两次
				if (!localUsers.containsKey(username)) {
					// The database write is skipped for a username that is already known. The
					// in-memory entry is still replaced through putAll below.
					userDao.saveContact(user);
				}
				toAddUsers.put(username, user);
			}
			// The new entries hold only a username and header. They overwrite any existing entry
			// with the same username.
			localUsers.putAll(toAddUsers);
		}

		@Override
		public void onContactDeleted(final List<String> usernameList) {
			// 被删除
			Map<String, FriendsUser> localUsers = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
			// Each removed user is taken out of memory, the contact table and the stored
			// invitations.
			for (String username : usernameList) {
				localUsers.remove(username);
				userDao.deleteContact(username);
				inviteMessgeDao.deleteMessage(username);
			}
			// Toasts and finish() must run on the UI thread. An open chat with any removed user is
			// closed, with a toast naming that user.
			runOnUiThread(new Runnable() {
				public void run() {
					// 如果正在与此用户的聊天页面
					String removedText = getResources().getString(R.string.have_you_removed);
					if (ChatActivity.activityInstance != null
							&& usernameList.contains(ChatActivity.activityInstance.getToChatUsername())) {
						Toast.makeText(LfyLoginActivity.this,
								ChatActivity.activityInstance.getToChatUsername() + removedText, Toast.LENGTH_LONG).show();
						ChatActivity.activityInstance.finish();
					}
				}
			});
		}

		@Override
		public void onContactInvited(String username, String reason) {

			// 接到邀请的消息，如果不处理(同意或拒绝)，掉线后，服务器会自动再发过来，所以客户端不需要重复提醒
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();

			// Earlier person-to-person invitations from the same user are deleted, so only the
			// newest one is kept. Group invitations have a non-null groupId and are left alone.
			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getGroupId() == null && inviteMessage.getFrom().equals(username)) {
					inviteMessgeDao.deleteMessage(username);
				}
			}
			// 自己封装的javabean
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			msg.setTime(System.currentTimeMillis());
			msg.setReason(reason);
			Log.d(TAG, username + "请求加你为好友,reason: " + reason);
			// 设置相应status
			msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
			// Flag 0 gives the friend-request notification text.
			notifyNewInviteMessage(msg, 0);

		}

		@Override
		public void onContactAgreed(String username) {

			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
			for (InviteMessage inviteMessage : msgs) {
				// Any stored message from this user, including a group one, suppresses the agreed
				// notice entirely.
				if (inviteMessage.getFrom().equals(username)) {
					return;
				}
			}
			// 自己封装的javabean
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			msg.setTime(System.currentTimeMillis());
			Log.d(TAG, username + "同意了你的好友请求");
			msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
			// Flag 1 gives the "agreed to your request" notification text.
			notifyNewInviteMessage(msg, 1);

		}

		@Override
		public void onContactRefused(String username) {
			// 被拒绝时只记录日志，未做其他处理
			Log.d(username, username + "拒绝了你的好友请求");
		}

	}

}
