/*
 * Registers an account through a chain of callbacks. The form is validated, then a POST registers
 * the user, and a second POST exchanges device details for a token. The chat SDK then logs in with
 * the same username and MD5 password, and a third POST fetches the profile, which is saved to
 * preferences before control passes to the mobile-number screen. Each step starts only from the
 * previous step's success callback, so the order is fixed. Three hasSend flags mark a request in
 * flight and are cleared in both of its callbacks, and progressShow is cleared when the user
 * cancels the dialog, which stops the chat login callbacks. Failure paths dismiss the shared
 * dialog pd.
 */
package com.synolix.lfy.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.action.GetTokenJson;
import com.synolix.lfy.action.GetUserJson;
import com.synolix.lfy.action.RegisterJson;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.bean.getUserByUsernameBean;
import com.synolix.lfy.db.UserDao;
import com.synolix.lfy.domain.FriendsUser;
import com.synolix.lfy.net.JsonListRequest;
import com.synolix.lfy.net.VolleyUtil;
import com.synolix.lfy.utils.CommonUtils;
import com.synolix.lfy.utils.ScreenUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LfyRegisterActivity extends BaseActivity implements View.OnClickListener{
	private static String TAG = "LfyRegisterActivity";
	private EditText mEdtUserName;
	private EditText mEdtPassword;
	private EditText mEdtRePassword;
	private ImageView mIvRegister;
	private TextView mTvBackToLogin;
	private ImageView mIvBack;
	/**
	 * Request body for the register call, rebuilt on every register() call from the current form
	 * values.
	 */
	private RegisterJson mRegisterJson;
	private Context mContext;
	/**
	 * Trimmed username, captured only when the register request is actually sent; reused for chat
	 * login, the profile lookup and stored credentials.
	 */
	private String username;
	/**
	 * MD5 of the trimmed password, never the plain text; the chat login, stored credentials and
	 * the next screen all receive this hash.
	 */
	private String password;
	/**
	 * One progress dialog shared by every step of the chain, from the register tap to the final
	 * hand-off.
	 */
	private ProgressDialog pd;
	/**
	 * True while an attempt is live; the dialog's cancel listener sets it false, and the chat
	 * login callbacks then return without doing anything.
	 */
	private boolean progressShow;
	private boolean updatenick;
	/**
	 * Token from the token response, sent with the profile lookup after chat login succeeds.
	 */
	private String currentToken;
	/**
	 * Each hasSend flag is set when its request is queued and reset in both its success and error
	 * callbacks, so the same call is not queued twice at once.
	 */
	private boolean hasSendJson = false;
	private boolean hasSendTokenJson = false;
	private boolean hasSendGetUserJson = false;
	/**
	 * Intent extra forwarded unchanged to the mobile-number screen; it becomes null if the
	 * launching intent lacks it, despite this empty initial value.
	 */
	private String from = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_lfy_register);
		// Views must be bound before setListener attaches click handlers to them.
		initView();
		setListener();
	}
	private void setListener() {
		mIvRegister.setOnClickListener(this);
		mTvBackToLogin.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
	}
	private void initView() {
		// setCanceledOnTouchOutside(false) means the dialog can only be cancelled with the back
		// key, once userCheck makes it cancelable.
		pd = new ProgressDialog(LfyRegisterActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setCanceledOnTouchOutside(false);
		from = getIntent().getStringExtra("from");
		mEdtUserName = (EditText) findViewById(R.id.edt_username);
		mEdtPassword = (EditText) findViewById(R.id.edt_pwd);
		mEdtRePassword = (EditText) findViewById(R.id.edt_re_pwd);
		mIvRegister = (ImageView) findViewById(R.id.iv_register);
		mTvBackToLogin = (TextView) findViewById(R.id.tv_back_to_login);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_register:
			userCheck();
			break;
		case R.id.tv_back_to_login:
			// Opens the login screen but leaves this activity on the back stack.
			Intent intent = new Intent(mContext, LfyLoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Configures the dialog, then checks the fields in order and stops at the first failure by
	 * focusing that field and setting an error on it; all values are trimmed first.
	 */
	private void userCheck() {
		// Reset on every attempt so an earlier cancel does not silence the new chain.
		progressShow = true;
		pd.setCancelable(true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage("正在注册...");
		if (mEdtUserName.getText().toString().trim().equals("")) {
			mEdtUserName.requestFocus();
			mEdtUserName.setError(getString(R.string.username_empty));
		}else if (mEdtPassword.getText().toString().trim().equals("")) {
			mEdtPassword.requestFocus();
			mEdtPassword.setError(getString(R.string.pwd_empty));
		}else if (mEdtRePassword.getText().toString().trim().equals("")) {
			mEdtRePassword.requestFocus();
			mEdtRePassword.setError(getString(R.string.pwd_empty));
			
		}else if (mEdtPassword.getText().toString().trim().length() < 6) {
			mEdtPassword.requestFocus();
			mEdtPassword.setError("密码至少为6位！");
			
		}else if (!mEdtRePassword.getText().toString().trim().equals(mEdtPassword.getText().toString().trim())) {
			mEdtRePassword.requestFocus();
			mEdtRePassword.setError(getString(R.string.register_pwd_different));
			
		}else {
			// 判断网络是否畅通
			if (!CommonUtils.isNetWorkConnected(mContext)) {
				Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
						.show();
			} else {
				// The request is only queued here; its response comes back later on the main
				// thread, so the dialog is already showing when any callback runs.
				register();
				pd.show();
			}
		}
		
	}
	
	/**
	 * Passes the MD5 hash, not the typed password, along with the username and the from extra.
	 */
	private void registerMobile() {
		startActivity(new Intent(mContext, LfyRegisterMobileActivity.class).
				putExtra("username", mEdtUserName.getText().toString().trim()).
				putExtra("password", CommonUtils.MD5(mEdtPassword.getText().toString().trim())).
				putExtra("from", from));
		// Finishing means back from the mobile screen does not return to this form.
		finish();
	}
	
	private void register() {
		// 上传的JSon对象
		mRegisterJson = new RegisterJson(mEdtUserName.getText().toString().trim(), CommonUtils.MD5(mEdtPassword.getText().toString().trim()), null);
		
		// While a register request is in flight, another tap rebuilds the JSON but sends nothing.
		if(!hasSendJson) {
			username = mEdtUserName.getText().toString().trim();
			password = CommonUtils.MD5(mEdtPassword.getText().toString().trim());
			registerRequest("http://203.0.113.10/lfy-api/RegisterUser/", mRegisterJson);
		}
	}
	
	private void registerRequest(String registerUrl, RegisterJson mRegisterJson) {
		Log.i(TAG, "<registerRequest>--<onResponse>--上传的JSon数据：  LoginJson");
		// Set before queueing, so a tap that comes before the response is ignored by register().
		hasSendJson = true;
		Type type = new TypeToken<BaseResult>() {}.getType();
		JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(mContext, 
				Method.POST,
				registerUrl,
				mRegisterJson.toString(),
				null, 
				null, 
				type, 
				false, 
				new Response.Listener<BaseResult>() {

					@Override
					public void onResponse(BaseResult result) {
						Log.i(TAG, "<registerRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = " + result);
						String message = result.getMessage();
						int code = result.getCode();
						Log.i(TAG, "<registerRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						Log.i(TAG, "<registerRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						// Code 0 is success; the dialog stays open because the token and login
						// steps follow.
						if(code == 0) {
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							// The token request is skipped if one is already pending from an
							// earlier success.
							if (!hasSendTokenJson) {
								GetTokenJson mGetTokenJson = new GetTokenJson(ScreenUtils.getIMEI(mContext), 
										ScreenUtils.getVersion(mContext), 
										ScreenUtils.getMobileModelInfo(), 
										ScreenUtils.getScreenWidth(mContext), 
										ScreenUtils.getScreenHeight(mContext));
								getTokenRequest("http://203.0.113.10/lfy-api/AppGetToken/", mGetTokenJson);
							}
						}else {
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							pd.dismiss();
						}
						
						// Cleared for both outcomes so the user can submit again.
						hasSendJson = false;
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// The response body is decoded with the charset from its headers and used
						// only for logging.
						NetworkResponse response = arg0.networkResponse;
		                if( response != null ) {
		                    try {
		                        String json = new String( response.data,
		                                HttpHeaderParser.parseCharset(response.headers));
		                        Log.i(TAG, "<registerRequest>--<onErrorResponse> -- json = " + json);
		                        Log.i(TAG, "<registerRequest>--<onErrorResponse> -- response.data = " + response.data);
		                        Log.i(TAG, "<registerRequest>--<onErrorResponse> -- response.headers = " + response.headers);
		                    } catch (UnsupportedEncodingException e) {
		                        e.printStackTrace();
		                    }
		                }
		                // The error type is matched by its class name in toString(), and the first
		                // match wins; a TimeoutError, for example, fails the first two checks and
		                // gets the timeout message.
		                if (arg0 != null && arg0.toString().contains("com.android.volley.NoConnectionError")) {
		    				Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
		    			}else if (arg0 != null && arg0.toString().contains("com.android.volley.ServerError")) {
		    				Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
		    			}else if (arg0 != null && arg0.toString().contains("com.android.volley.TimeoutError")) {
		    				Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
		    			}else {
		    				Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
		    			}  
	    				
		                Log.i(TAG, "<registerRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
		                Log.i(TAG, "<registerRequest>--<onErrorResponse>--服务器请求失败： response = " + response);
						// The flag and dialog are reset so the form can be resubmitted after any
						// network failure.
						hasSendJson = false;
						pd.dismiss();
					}
				});
		VolleyUtil.addRequest(request);
	}
	 /**
     * 登录
     */
    public void login() {
        // Called only after the token is stored; it repeats the network and credential checks
        // because username and password come from register(), not from the form.
        if (!CommonUtils.isNetWorkConnected(this)) {
            pd.dismiss();
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (TextUtils.isEmpty(username)) {
            pd.dismiss();
            Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            pd.dismiss();
            Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
 
        
        // The same dialog now shows the login message instead of the registering message.
        pd.setMessage(getString(R.string.Is_landing));
        
        // 调用sdk登陆方法登陆聊天服务器
        EMChatManager.getInstance().login(username, password, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The user cancelled the dialog, so the rest of the chain is abandoned.
                if (!progressShow) {
                    return;
                }
                // The profile lookup is queued before the local data loads; the hand-off to the
                // next screen waits for its response.
                if (!hasSendGetUserJson) {
					GetUserJson mGetUserJson = new GetUserJson(currentToken, username);
					getUserByUsernameRequest("http://203.0.113.10/lfy-api/getUserByUsername/", mGetUserJson);
				}
                
                // A failure loading groups, conversations or contacts logs the chat session out
                // and reports a login failure.
                try {
					EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    initializeContacts();
				} catch (Exception e) {
					e.printStackTrace();
				    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            DemoHXSDKHelper.getInstance().logout(true,null);
                            Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
                        }
                    });
				}
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                // The cancelled check also applies here; otherwise the SDK's error text is
                // replaced with a fixed wrong-credentials message.
                if (!progressShow) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), "登录失败:用户名或者密码错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    /**
     * Builds two placeholder contact entries, one for requests and notifications and one for group
     * chats, keyed by the same fixed ids as their usernames. They are set in the SDK helper's
     * memory and then persisted through UserDao.
     */
    private void initializeContacts() {
    	//获取设置contactlist
        Map<String, FriendsUser> userlist = new HashMap<String, FriendsUser>();
        // 添加user"申请与通知"
        FriendsUser newFriends = new FriendsUser();
        newFriends.setUsername("item_new_friends");
        String strChat = getResources().getString(R.string.Application_and_notify);
        newFriends.setNick(strChat);

        // Map keys equal the usernames, so entries can be looked up by username.
        userlist.put("item_new_friends", newFriends);
        // 添加"群聊"
        FriendsUser groupUser = new FriendsUser();
        String strGroup = getResources().getString(R.string.group_chat);
        groupUser.setUsername("item_groups");
        groupUser.setNick(strGroup);
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);

        // 存入内存
        ((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
        // 存入db
        UserDao dao = new UserDao(mContext);
        // The DAO takes a list, so the map values are copied into one.
        List<FriendsUser> users = new ArrayList<FriendsUser>(userlist.values());
        dao.saveContactList(users);
    }
    
	/**
	 * Sends device identity, app version, model and screen size; a successful response carries the
	 * token as a string in data.
	 */
	private void getTokenRequest(String getTokenUrl, GetTokenJson mGetTokenJson) {
		Log.i(TAG, "<getTokenRequest>--<onResponse>--上传的JSon数据：  GetTokenJson = " + mGetTokenJson);
		// Set before queueing so a repeated register success cannot send a second token request.
		hasSendTokenJson = true;
		Type type = new TypeToken<BaseResult>() {}.getType();
		JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(mContext, 
				Method.POST,
				getTokenUrl,
				mGetTokenJson.toString(),
				null, 
				null, 
				type, 
				false, 
				new Response.Listener<BaseResult>() {

					@Override
					public void onResponse(BaseResult result) {
						Log.i(TAG, "<getTokenRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = " + result);
						String message = result.getMessage();
						int code = result.getCode();
						String data = (String) result.getData();
						Log.i(TAG, "<getTokenRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						Log.i(TAG, "<getTokenRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						// the token itself is not written to the log
						Log.i(TAG, "<getTokenRequest>--<onResponse>--服务器返回的JSon数据：  data = " + (data != null ? "***" : null));
						// Login proceeds only when the code is 0 and data is present.
						if(code == 0) {
							if (data != null) {
								// The token is both persisted through the application object and
								// kept in memory for the profile lookup.
								LfyApplication.getInstance().writeTokenToSharedPreference(data);
								currentToken = data;
								login();
							}
						}else {
							// A failed token step logs the chat SDK out before reporting the
							// failure.
							DemoHXSDKHelper.getInstance().logout(true,null);
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							pd.dismiss();
						}
						hasSendTokenJson = false;
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						NetworkResponse response = arg0.networkResponse;
		                if( response != null ) {
		                    try {
		                        String json = new String( response.data,
		                                HttpHeaderParser.parseCharset(response.headers));
		                        Log.i(TAG, "<getTokenRequest>--<onErrorResponse> -- json = " + json);
		                        Log.i(TAG, "<getTokenRequest>--<onErrorResponse> -- response.data = " + response.data);
		                        Log.i(TAG, "<getTokenRequest>--<onErrorResponse> -- response.headers = " + response.headers);
		                    } catch (UnsupportedEncodingException e) {
		                        e.printStackTrace();
		                    }
		                }
		                if (arg0 != null && arg0.toString().contains("com.android.volley.NoConnectionError")) {
		    				Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
		    			}else if (arg0 != null && arg0.toString().contains("com.android.volley.ServerError")) {
		    				Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
		    			}else if (arg0 != null && arg0.toString().contains("com.android.volley.TimeoutError")) {
		    				Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
		    			}else {
		    				Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
		    			}  
		                Log.i(TAG, "<getTokenRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
		                Log.i(TAG, "<getTokenRequest>--<onErrorResponse>--服务器请求失败： response = " + response);
						// The error path also logs the chat SDK out, matching the non-zero-code
						// branch.
						DemoHXSDKHelper.getInstance().logout(true,null);
						pd.dismiss();
						hasSendTokenJson = false;
					}
				});
		VolleyUtil.addRequest(request);
	}     

	/**
	 * Final step: fetches the profile, stores credentials and profile fields, then hands off to
	 * the mobile-number screen.
	 */
	private void getUserByUsernameRequest(String getUserByUsername,
			GetUserJson mGetUserJson) {
		Log.i(TAG, "<getUserByUsernameRequest>--<onResponse>--上传的JSon数据：  GetUserJson");
		hasSendGetUserJson = true;
		// The nested TypeToken lets getData() return the profile bean instead of an untyped value.
		Type type = new TypeToken<BaseResult<getUserByUsernameBean>>() {}.getType();
		JsonListRequest<BaseResult<getUserByUsernameBean>> request = new JsonListRequest<BaseResult<getUserByUsernameBean>>(mContext, 
				Method.POST,
				getUserByUsername,
				mGetUserJson.toString(),
				null, 
				null, 
				type, 
				false, 
				new Response.Listener<BaseResult<getUserByUsernameBean>>() {

					@Override
					public void onResponse(BaseResult<getUserByUsernameBean> result) {
						Log.i(TAG, "<getUserByUsernameRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = " + result);
						String message = result.getMessage();
						int code = result.getCode();
						Log.i(TAG, "<getUserByUsernameRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						Log.i(TAG, "<getUserByUsernameRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						if(code == 0) {
							getUserByUsernameBean data = result.getData();
							// If data is missing, nothing is saved and there is no hand-off; the
							// dialog is still dismissed below.
							if (data != null) {
								// 登陆成功，保存用户名密码
				                LfyApplication.getInstance().setUserName(username);
				                LfyApplication.getInstance().setPassword(password);
				                // The avatar and background values are stored as the server's
				                // image directory followed by the returned file path.
				                HXPreferenceUtils.getInstance().setCurrentUserAvatar("http://203.0.113.10/lfy-api/images/" + data.getImagepath());
				                HXPreferenceUtils.getInstance().setCurrentUserSex(data.getSex());
				                // A null nickname falls back to the username, so the stored nick
				                // is not null unless the username is too.
				                if(data.getNickname() != null){
				                	HXPreferenceUtils.getInstance().setCurrentUserNick(data.getNickname());
				                }else{
				                	HXPreferenceUtils.getInstance().setCurrentUserNick(data.getUsername());
				                }
				                HXPreferenceUtils.getInstance().setCurrentUserSignature(data.getSignature());
				                HXPreferenceUtils.getInstance().setCurrentUserBackground("http://203.0.113.10/lfy-api/images/" + data.getBackphoto());
				                HXPreferenceUtils.getInstance().setCurrentUserMobile(data.getTelphone());
				                // The nick update is a blocking SDK call, so it runs on its own
				                // thread; the hand-off does not wait for it.
				                new Thread(new Runnable() {
				                    public void run() {
				                        // 更新聊天服务器上的昵称
				                        updatenick = EMChatManager.getInstance().updateCurrentUserNick(HXPreferenceUtils.getInstance().getCurrentUserNick());
				                        if (!updatenick) {
				                            Log.e("LoginActivity", HXPreferenceUtils.getInstance().getCurrentUserNick() + "----update current user nick fail");
				                        }
				                    }
				                }).start();
				                // Avoids dismissing a dialog whose activity is already finishing.
				                if (!LfyRegisterActivity.this.isFinishing() && pd.isShowing()) {
				                    pd.dismiss();
				                }
				                
				                Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
								// Finishes this activity, so this must remain the last step of the
								// success path.
								registerMobile();
							}
						}else {
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							DemoHXSDKHelper.getInstance().logout(true,null);
							
						}
						
						
						// Runs for every response, including a code-0 response with no data.
						pd.dismiss();
						hasSendGetUserJson = false;
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						NetworkResponse response = arg0.networkResponse;
		                if( response != null ) {
		                    try {
		                        String json = new String( response.data,
		                                HttpHeaderParser.parseCharset(response.headers));
		                        Log.i(TAG, "<getUserByUsernameRequest>--<onErrorResponse> -- json = " + json);
		                        Log.i(TAG, "<getUserByUsernameRequest>--<onErrorResponse> -- response.data = " + response.data);
		                        Log.i(TAG, "<getUserByUsernameRequest>--<onErrorResponse> -- response.headers = " + response.headers);
		                    } catch (UnsupportedEncodingException e) {
		                        e.printStackTrace();
		                    }
		                }
		                if (arg0 != null && arg0.toString().contains("com.android.volley.NoConnectionError")) {
		    				Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
		    			}else if (arg0 != null && arg0.toString().contains("com.android.volley.ServerError")) {
		    				Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
		    			}else if (arg0 != null && arg0.toString().contains("com.android.volley.TimeoutError")) {
		    				Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
		    			}else {
		    				Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
		    			}  
		                Log.i(TAG, "<getUserByUsernameRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + arg0);
		                Log.i(TAG, "<getUserByUsernameRequest>--<onErrorResponse>--服务器请求失败： response = " + response);
						// As in the token step, a failed profile request logs the chat session
						// out.
						DemoHXSDKHelper.getInstance().logout(true,null);
						pd.dismiss();
						hasSendGetUserJson = false;
					}
				});
		VolleyUtil.addRequest(request);
	} 
}
