/*
 * Drives a forgotten-password screen in two server steps: the user asks for an SMS code for a
 * mobile number, then submits that code with a new password. Clicks go through onClick to
 * getPhoneCode or updatePasswordVerify, which check the fields locally, show the shared progress
 * dialog and pass a JSON body to verifyMobile or updatePassword. Those two methods queue a POST
 * through VolleyUtil, and both the response and the error callback dismiss that same dialog. An
 * accepted code request starts a 60-second TimeCount that locks the get-code button, and an
 * accepted reset opens the login screen and closes this one.
 */
package com.synolix.lfy.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.R;
import com.synolix.lfy.action.ForgetMobileGetCodeJson;
import com.synolix.lfy.action.ForgetMobileJson;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.net.JsonListRequest;
import com.synolix.lfy.net.VolleyUtil;
import com.synolix.lfy.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mIvBack;
	private EditText mEdtMobile;
	private EditText mEdtCode;
	private EditText mEdtPassword;
	private RelativeLayout mRlGetCode;
	private RelativeLayout mRlSubmit;
	private TextView mTvGetCode;
	private ImageView mIvGetCode;

	/**
	 * A single dialog serves both requests: it is shown just before a request is queued and
	 * dismissed in its callbacks.
	 */
	private ProgressDialog pd;
	/**
	 * Stays null until the server first accepts a code request, and is cancelled in onDestroy so
	 * no further ticks update this activity's views.
	 */
	private TimeCount time;
	/**
	 * Set in onCreate before initView, which needs it to build the dialog.
	 */
	private Context mContext;
	private static String TAG="ForgetPasswordActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(R.layout.activity_forget_password);

		// initView must follow setContentView because findViewById reads from that layout, and
		// setListener needs the views that initView assigns.
		initView();
		setListener();

	}

	@Override
	protected void onDestroy() {
		// Only a successful code request creates the timer, so it may still be null here.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	private void initView() {
		mEdtMobile = (EditText) findViewById(R.id.edt_mobile);
		mEdtCode = (EditText) findViewById(R.id.edt_captcha);
		mEdtPassword = (EditText) findViewById(R.id.edt_pwd);
		mRlGetCode = (RelativeLayout) findViewById(R.id.rl_get_captcha);
		mRlSubmit = (RelativeLayout) findViewById(R.id.rl_submit);
		mTvGetCode = (TextView) findViewById(R.id.tv_get_captcha);
		mIvGetCode = (ImageView) findViewById(R.id.iv_get_captcha);

		mIvBack = (ImageView) findViewById(R.id.iv_back);
		pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		// Touching outside the dialog does not close it, so the user waits for the request's
		// callback.
		pd.setCanceledOnTouchOutside(false);
	}

	private void setListener(){
		mRlGetCode.setOnClickListener(this);
		mRlSubmit.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Dispatches by view id for the three views registered in setListener; any other id does
		// nothing.
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_get_captcha:
			getPhoneCode();
			break;
		case R.id.rl_submit:
			updatePasswordVerify();
			break;
		}
	}

	/**
	 * Checks run in order (empty, then CommonUtils.isMobileNum format, then connectivity), and the
	 * first one that fails shows a toast and sends nothing. Because of trim, a field holding only
	 * spaces counts as empty.
	 */
	private void getPhoneCode() {
		String phoneNum = mEdtMobile.getText().toString().trim();
		if("".equals(phoneNum)){
			Toast.makeText(mContext, getString(R.string.mobile_null), Toast.LENGTH_SHORT).show();
		}else if(!CommonUtils.isMobileNum(phoneNum)){
			Toast.makeText(mContext, getString(R.string.mobile_invalid), Toast.LENGTH_SHORT).show();
		}else{
			if(CommonUtils.isNetWorkConnected(mContext)){
				pd.setMessage("正在发送...");
				pd.show();
				ForgetMobileGetCodeJson mForgetMobileGetCodeJson=new ForgetMobileGetCodeJson(phoneNum);
				verifyMobile("http://203.0.113.10/lfy-api/SmsSend/",mForgetMobileGetCodeJson);
			}else{
				Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			}
		} 
	}

	/**
	 * Uses the same phone checks as getPhoneCode, then requires a code and a password of at least
	 * 6 characters after trimming: "abc12" (5) is rejected and "abc123" passes. The body carries
	 * CommonUtils.MD5(password) rather than the typed text.
	 */
	private void updatePasswordVerify() {
		String phoneNum = mEdtMobile.getText().toString().trim();
		String code = mEdtCode.getText().toString().trim();
		String password = mEdtPassword.getText().toString().trim();
		if("".equals(phoneNum)){
			Toast.makeText(mContext, getString(R.string.mobile_null), Toast.LENGTH_SHORT).show();
		}else if(!CommonUtils.isMobileNum(phoneNum)){
			Toast.makeText(mContext, getString(R.string.mobile_invalid), Toast.LENGTH_SHORT).show();
		}else if(code.equals("")){
			Toast.makeText(mContext, getString(R.string.code_null), Toast.LENGTH_SHORT).show();
		}else if(password.equals("")){
			Toast.makeText(mContext, "密码不能为空！", Toast.LENGTH_SHORT).show();
		}else if(password.length()<6){
			Toast.makeText(mContext, "密码长度不能少于6位！", Toast.LENGTH_SHORT).show();
		}else{
			if(CommonUtils.isNetWorkConnected(mContext)){
				pd.setMessage("正在修改...");
				pd.show();
				ForgetMobileJson mForgetMobileJson=new ForgetMobileJson(code, phoneNum, CommonUtils.MD5(password));
				updatePassword("http://203.0.113.10/lfy-api/ForgetPassword", mForgetMobileJson);
			}else{
				Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			}
		} 
	}


	//验证码计时
	class TimeCount extends CountDownTimer{

		/**
		 * verifyMobile builds it with 60000 ms in total and a 1000 ms interval, so onTick runs
		 * about once a second.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mTvGetCode.setText("获取验证码");
			mIvGetCode.setImageResource(R.drawable.forget_password_captcha_isinput);
			mRlGetCode.setClickable(true);
			mTvGetCode.setTextColor(getResources().getColor(R.color.background_blue));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Keeps the button disabled while counting and shows whole seconds left, using integer
			// division: for example, 59400 ms / 1000 gives 59.
			mRlGetCode.setClickable(false);
			mIvGetCode.setImageResource(R.drawable.forget_password_captcha_notinput);
			mTvGetCode.setText("重新获取" + millisUntilFinished / 1000);  
			mTvGetCode.setTextColor(Color.WHITE);
		}
	}

	/**
	 * The TypeToken tells JsonListRequest to parse the reply into BaseResult. Code 0 means the
	 * server accepted the request and starts the countdown; any other code only shows the server's
	 * message.
	 */
	private void verifyMobile(String url,ForgetMobileGetCodeJson mForgetMobileGetCodeJson){

		Type type = new TypeToken<BaseResult>(){}.getType();

		final JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(mContext, Request.Method.POST,
				url, mForgetMobileGetCodeJson.toString(), null, null, type, false, new Response.Listener<BaseResult>() {

					@Override
					public void onResponse(BaseResult arg0) {
						Log.i(TAG, "<verifyMobile>--<onResponse>--服务器返回的JSon数据： arg0 = "+arg0);

						String message = arg0.getMessage();
						int code = arg0.getCode();
						Log.i(TAG, "<verifyMobile>--<onResponse>--服务器返回的JSon数据：  message = "+message);
						Log.i(TAG, "<verifyMobile>--<onResponse>--服务器返回的JSon数据：  code = "+code);
						if(code==0){
							// The new timer replaces whatever time held, and this stored timer is
							// the one onDestroy cancels.
							time = new TimeCount(60000, 1000);
							time.start();			
						}else{
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

						// When the server sent a body, it is decoded with the charset from its
						// headers and logged, for diagnosis only.
						NetworkResponse response = arg0.networkResponse;
						if (response != null) 
						{
							try {
								String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG, "<verifyMobile>--<onErrorResponse> -- json = "+json);

								Log.i(TAG, "<verifyMobile>--<onErrorResponse> -- response.data = "+response.data);
								Log.i(TAG, "<verifyMobile>--<onErrorResponse> -- response.headers = "+response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						// The error kind is found by matching the error's toString against Volley
						// class names: for example, a TimeoutError gets the time-out toast, and
						// any kind that does not match falls back to request_fail.
						if(arg0!=null && arg0.toString().contains("com.android.volley.NoConnectionError")){
							Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
						}else if(arg0!=null && arg0.toString().contains("com.android.volley.ServerError")){
							Toast.makeText(mContext,getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
						}else if(arg0!=null && arg0.toString().contains("com.android.volley.TimeoutError")){
							Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}

						Log.i(TAG, "<verifyMobile>--<onErrorResponse>--服务器请求失败： arg0 = "+arg0);
						Log.i(TAG, "<verifyMobile>--<onErrorResponse>--服务器请求失败： response = "+response);
						pd.dismiss();
					}
				});
		// The request is only queued here and its callbacks run later, so the dialog is dismissed
		// inside them and not in this method.
		VolleyUtil.addRequest(request);
	}
	/**
	 * Request setup and error handling match verifyMobile. Code 0 shows the server's message,
	 * opens LfyLoginActivity and finishes this screen; any other code shows the message and leaves
	 * the form filled in for another try.
	 */
	private void updatePassword(String url, ForgetMobileJson mForgetMobileJson){

		Type type = new TypeToken<BaseResult>(){}.getType();

		final JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(mContext, Request.Method.POST,
				url, mForgetMobileJson.toString(), null, null, type, false, new Response.Listener<BaseResult>() {

					@Override
					public void onResponse(BaseResult arg0) {
						Log.i(TAG, "<updatePassword>--<onResponse>--服务器返回的JSon数据： arg0 = "+arg0);

						String message = arg0.getMessage();
						int code = arg0.getCode();
						Log.i(TAG, "<updatePassword>--<onResponse>--服务器返回的JSon数据：  message = "+message);
						Log.i(TAG, "<updatePassword>--<onResponse>--服务器返回的JSon数据：  code = "+code);
						if(code==0){
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
							startActivity(new Intent(mContext, LfyLoginActivity.class));
							finish();
						}else{
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

						NetworkResponse response = arg0.networkResponse;
						if (response != null) 
						{
							try {
								String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
								Log.i(TAG, "<updatePassword>--<onErrorResponse> -- json = "+json);

								Log.i(TAG, "<updatePassword>--<onErrorResponse> -- response.data = "+response.data);
								Log.i(TAG, "<updatePassword>--<onErrorResponse> -- response.headers = "+response.headers);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						// Uses the same toString matching as verifyMobile to choose which toast to
						// show.
						if(arg0!=null && arg0.toString().contains("com.android.volley.NoConnectionError")){
							Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
						}else if(arg0!=null && arg0.toString().contains("com.android.volley.ServerError")){
							Toast.makeText(mContext,getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
						}else if(arg0!=null && arg0.toString().contains("com.android.volley.TimeoutError")){
							Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}

						Log.i(TAG, "<updatePassword>--<onErrorResponse>--服务器请求失败： arg0 = "+arg0);
						Log.i(TAG, "<updatePassword>--<onErrorResponse>--服务器请求失败： response = "+response);
						pd.dismiss();
					}
				});
		VolleyUtil.addRequest(request);
	}

}
