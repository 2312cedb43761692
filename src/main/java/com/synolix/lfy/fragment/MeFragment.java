/*
 * Shows a user profile page: a header filled from stored user preferences, rows that open other
 * screens, and a bottom share panel backed by the Umeng social service. onActivityCreated first
 * configures sharing by registering platform handlers and then one share content per platform on
 * mController. It then finds the views, fills the header according to login state, and makes this
 * fragment the click listener. onResume fills the header again each time the page returns. Tapping
 * the share row opens the popup, whose buttons call share() with one platform, and SSO results for
 * that service come back through onActivityResult.
 */
package com.synolix.lfy.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.applib.utils.HXPreferenceUtils;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.R;
import com.synolix.lfy.activity.AboutActivity;
import com.synolix.lfy.activity.CollectionActivity;
import com.synolix.lfy.activity.LfyLoginActivity;
import com.synolix.lfy.activity.LfySettingActivity;
import com.synolix.lfy.activity.MyInformationActivity;
import com.synolix.lfy.activity.ProductPresentationActivity;
import com.synolix.lfy.constants.Constant;
import com.synolix.lfy.utils.CommonUtils;
import com.synolix.lfy.utils.UserUtils;
import com.synolix.lfy.view.MyPopupWindow;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class MeFragment extends Fragment implements View.OnClickListener {
	
	private ImageView mIvSetting;
	private RelativeLayout mRlCollection;
	private ImageView mIvUserlog;
	private RelativeLayout mRlAbout;
	/**
	 * Null until the first tap on the share row; showPopupWindow builds it once and reuses it, so
	 * initPop wires the panel's buttons only once.
	 */
	private MyPopupWindow popWindow;
	private ImageView mIvSex;
	/**
	 * Taken from the activity's system service in onActivityCreated; showPopupWindow inflates the
	 * panel with it, so the panel cannot be shown before that point.
	 */
	private LayoutInflater layoutInflater;
	private RelativeLayout mRlDownload;
	private RelativeLayout mRlEvent;
	private RelativeLayout mRlExtension;
	private RelativeLayout mRlShare;
	private ImageView mIvMeImg;
	private TextView mTvUsername;
	private TextView mTvSignature;
	
	//分享要用到的变量
	private TextView mTvCancel;
	private LinearLayout mLlFriends;
	private LinearLayout mLlQQ;
	private LinearLayout mLlQQZone;
	private LinearLayout mLlWeibo;
	private LinearLayout mLlWeixin;
	/**
	 * One social service, fetched from the factory by the key shown. configPlatforms registers
	 * handlers and contents on it, share() posts through it, and onActivityResult reads its SSO
	 * handlers back, so all three rely on this same instance.
	 */
	private UMSocialService mController = 
		UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Target link given to every share content and to the QQ handler; changing it changes where
	 * each shared post points.
	 */
	private String shareUrl = "https://www.baidu.com/";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_conversation_me, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before the views are looked up; the image and every handler it creates need
		// getActivity(), which is available once the activity exists.
		this.configPlatforms(); // 设置分享需要的参数
		layoutInflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIvSetting = (ImageView)getView().findViewById(R.id.iv_setting);
		mIvUserlog = (ImageView) getView().findViewById(R.id.iv_userlog);
		mIvSex = (ImageView)getView().findViewById(R.id.iv_sex);
		mIvMeImg = (ImageView)getView().findViewById(R.id.iv_me_img);
		mRlCollection = (RelativeLayout)getView().findViewById(R.id.rl_me_collect);
		mRlAbout = (RelativeLayout)getView().findViewById(R.id.rl_me_about);
		mTvUsername = (TextView)getView().findViewById(R.id.tv_username);
		mTvSignature = (TextView)getView().findViewById(R.id.sss);
		mRlDownload = (RelativeLayout)getView().findViewById(R.id.rl_me_download);
		mRlEvent = (RelativeLayout)getView().findViewById(R.id.rl_me_event);
		mRlExtension = (RelativeLayout)getView().findViewById(R.id.rl_me_extension);
		mRlShare = (RelativeLayout)getView().findViewById(R.id.rl_me_share);
		
		// The row is hidden here, so the listener that setListener attaches to it only fires if
		// the row is made visible.
		mRlShare.setVisibility(View.GONE);
		
		// When logged in, the avatar is set and the stored nick and signature are shown only if
		// non-null, so a null keeps the layout's text. When logged out, the sex icon is hidden and
		// two default texts are shown.
		if(DemoHXSDKHelper.getInstance().isLogined()){
			UserUtils.setCurrentUserAvatar(getActivity(), mIvUserlog);
			if(HXPreferenceUtils.getInstance().getCurrentUserNick() != null){
				mTvUsername.setText(HXPreferenceUtils.getInstance().getCurrentUserNick());
			}
			if(HXPreferenceUtils.getInstance().getCurrentUserSignature() != null){
				mTvSignature.setText(HXPreferenceUtils.getInstance().getCurrentUserSignature());
			}
			// Sex "m" or "f" chooses an icon; for example "f" makes the icon visible with
			// sex_girl, while any other value is first made visible and then hidden in the else
			// branch, and null hides it too.
			if(HXPreferenceUtils.getInstance().getCurrentUserSex() != null){
				mIvSex.setVisibility(View.VISIBLE);
				if(HXPreferenceUtils.getInstance().getCurrentUserSex().equals("m")){
					mIvSex.setImageResource(R.drawable.me_sex);
				}else if(HXPreferenceUtils.getInstance().getCurrentUserSex().equals("f")){
					mIvSex.setImageResource(R.drawable.sex_girl);
				}else{
					mIvSex.setVisibility(View.GONE);
				}
			}else{
				mIvSex.setVisibility(View.GONE);
			}
		}else{
			mIvSex.setVisibility(View.GONE);
			mTvUsername.setText("未登录");
			mTvSignature.setText("个性签名");
		}
		// Attached last, after every view field is assigned, because onClick starts activities
		// from these views.
		setListener();
	}
	/**
	 * 设置分享需要的参数
	 * */
	private void configPlatforms(){
		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		this.addQQQZonePlatform(); // 添加QQ和空间
		this.addWXPlatform();
		this.setShareContent();
	}
	
	private void setListener() {
		mIvSetting.setOnClickListener(this);
		mIvUserlog.setOnClickListener(this);
		mRlCollection.setOnClickListener(this);
		mRlAbout.setOnClickListener(this);
		mRlDownload.setOnClickListener(this);
		mRlEvent.setOnClickListener(this);
		mRlExtension.setOnClickListener(this);
		mRlShare.setOnClickListener(this);
	}
	
	/**
	 * Dispatches on view id. The collection and avatar entries need a login; when logged out they
	 * open the login screen with a "from" extra and show a toast. The event and extension rows
	 * only show a toast, download opens ProductPresentationActivity and also toasts, and unlisted
	 * ids do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_me_collect:
				if(DemoHXSDKHelper.getInstance().isLogined()){
					startActivity(new Intent(getActivity(), CollectionActivity.class));
				}else{
					// The "from" extra tells the login screen where the user was heading:
					// "toCollectionActivity" here, "ChangeAvatar" for the avatar.
					startActivity(new Intent(getActivity(), LfyLoginActivity.class).putExtra("from", "toCollectionActivity"));
					Toast.makeText(getActivity(), "您未登录，请登录...", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.iv_setting:
				Intent intent = new Intent(getActivity(), LfySettingActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_userlog:
				if(DemoHXSDKHelper.getInstance().isLogined()){
					startActivity(new Intent(getActivity(), MyInformationActivity.class));
				}else{
					startActivity(new Intent(getActivity(), LfyLoginActivity.class).putExtra("from", "ChangeAvatar"));
					Toast.makeText(getActivity(), "您未登录，请登录...", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rl_me_download:
				startActivity(new Intent(getActivity(), ProductPresentationActivity.class));
				Toast.makeText(getActivity(), "未启用...", Toast.LENGTH_SHORT).show();
				break;
			case R.id.rl_me_event:
				Toast.makeText(getActivity(), "未启用...", Toast.LENGTH_SHORT).show();
				break;
			case R.id.rl_me_extension:
				Toast.makeText(getActivity(), "未启用...", Toast.LENGTH_SHORT).show();
				break;
			case R.id.rl_me_share:
				showPopupWindow(mRlShare);
				break;
			case R.id.rl_me_about:
				startActivity(new Intent(getActivity(), AboutActivity.class));
				break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Background and avatar are refreshed whatever the login state, unlike onActivityCreated,
		// which sets the avatar only when logged in.
		UserUtils.setCurrentUserBackground(getActivity(), mIvMeImg);
		UserUtils.setCurrentUserAvatar(getActivity(), mIvUserlog);
		// Repeats the header logic of onActivityCreated on every resume, so values stored while
		// another activity was in front appear on return. One difference: a null signature resets
		// to the default text here, while onActivityCreated leaves the existing text.
		if(DemoHXSDKHelper.getInstance().isLogined()){
			if(HXPreferenceUtils.getInstance().getCurrentUserNick() != null){
				mTvUsername.setText(HXPreferenceUtils.getInstance().getCurrentUserNick());
			}
			if(HXPreferenceUtils.getInstance().getCurrentUserSignature() != null){
				mTvSignature.setText(HXPreferenceUtils.getInstance().getCurrentUserSignature());
			}else{
				mTvSignature.setText("个性签名");
			}
			if(HXPreferenceUtils.getInstance().getCurrentUserSex() != null){
				mIvSex.setVisibility(View.VISIBLE);
				if(HXPreferenceUtils.getInstance().getCurrentUserSex().equals("m")){
					mIvSex.setImageResource(R.drawable.me_sex);
				}else if(HXPreferenceUtils.getInstance().getCurrentUserSex().equals("f")){
					mIvSex.setImageResource(R.drawable.sex_girl);
				}else{
					mIvSex.setVisibility(View.GONE);
				}
			}else{
				mIvSex.setVisibility(View.GONE);
			}
		}else{
			mIvSex.setVisibility(View.GONE);
			mTvUsername.setText("未登录");
			mTvSignature.setText("个性签名");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Builds the share panel on the first call only. Every call then reapplies the window
	 * settings, dims the activity to alpha 0.8, and shows the panel. The OnDismiss callback sets
	 * alpha back to 1.0, so the dim and the restore must stay paired or the screen stays dimmed.
	 */
	private void showPopupWindow(View parent) {
		if (popWindow == null) {
			// Null root: the inflated view belongs to the popup, not to any parent layout.
			View view = layoutInflater.inflate(R.layout.popupwindow_share, null);
			popWindow = new MyPopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, new MyPopupWindow.OnDismiss() {
						@Override
						public void onDismiss() {// 恢复屏幕背景
							CommonUtils.backgroundAlpha(getActivity(), 1.0f);
						}
					});
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		// 使其聚集
		popWindow.setFocusable(true);
		// 设置允许在外点击消失
		popWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会破坏真正的背景
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置屏幕背景
		CommonUtils.backgroundAlpha(getActivity(), 0.8f);
		// parent only supplies the window; Gravity.BOTTOM with offsets 0,0 places the panel at the
		// window's bottom edge.
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 初始化PopupWindow
	 */
	public void initPop(View view) {
		mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		
		mLlFriends = (LinearLayout)view.findViewById(R.id.ll_friends);
		mLlQQ = (LinearLayout)view.findViewById(R.id.ll_qq);
		mLlQQZone = (LinearLayout)view.findViewById(R.id.ll_qq_zone);
		mLlWeibo = (LinearLayout)view.findViewById(R.id.ll_weibo);
		mLlWeixin = (LinearLayout)view.findViewById(R.id.ll_weixin);

		// 取消
		mTvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		// 微信朋友圈
		mLlFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		});
		// QQ
		mLlQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(SHARE_MEDIA.QQ);
			}
		});
		// QQZone
		mLlQQZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(SHARE_MEDIA.QZONE);
			}
		});
		// Weibo
		mLlWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)  {
				share(SHARE_MEDIA.SINA);
			}
		});
		// 微信
		mLlWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(SHARE_MEDIA.WEIXIN);
			}
		});
	}
	/**
	 * 设置社交分享内容
	 * */
	private void setShareContent(){
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		UMImage localImage = new UMImage(getActivity(), R.drawable.lfy);
		String title = "龙翻译";
		String content = "由中科院自动化所、浙江大学及浙大网新集团联合推出，提供实时优质的口语翻译服务，让您体验准确、通顺、优雅的口语翻译，同时提供同机传译、双语聊天等社交聊天功能。";

		//微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(shareUrl);
		weixinContent.setShareMedia(localImage);
		mController.setShareMedia(weixinContent);
		// 微信圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		circleMedia.setTitle(title);
		circleMedia.setTargetUrl(shareUrl);
		circleMedia.setShareImage(localImage);
		mController.setShareMedia(circleMedia);
		// QZone
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTargetUrl(shareUrl);
		qzone.setTitle(title);
		qzone.setShareImage(localImage);
		mController.setShareMedia(qzone);
		// QQ
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(title);
		qqShareContent.setTargetUrl(shareUrl);
		qqShareContent.setShareImage(localImage);
		mController.setShareMedia(qqShareContent);
		// sina
		SinaShareContent sinaContent = new SinaShareContent(shareUrl);
		sinaContent.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能，新浪微博");
		mController.setShareMedia(sinaContent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	/**
	 * 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
	 * */
	private void addQQQZonePlatform(){
		String appId = Constant.QQ_APP_ID;
		String appKey = Constant.QQ_APP_KEY;
		//参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), appId, appKey);
		qqSsoHandler.setTargetUrl(shareUrl);
		qqSsoHandler.addToSocialSDK();

		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		// 注意：在微信授权的时候，必须传递appSecret
		String appId = Constant.WEIXIN_APP_ID;
		String appSecret = Constant.WEIXIN_APP_SECRET;
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(getActivity(),appId,appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),appId,appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	/**
	 * Posts the content registered for shareMedia and reports progress by toast: a toast on start,
	 * success on code 200, otherwise failure with the code. Code -101 appends an explanatory text;
	 * any other code, for example 500, shows "分享失败[500] " with an empty message.
	 */
	public void  share(SHARE_MEDIA shareMedia){
		mController.postShare(getActivity(), shareMedia, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				Toast.makeText(getActivity(), "开始分享.", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				if(eCode == 200){
					Toast.makeText(getActivity(), "分享成功.", Toast.LENGTH_SHORT).show();
				}else{
					String eMsg = "";
					if(eCode == -101){
						eMsg = "没有授权";
					}
					Toast.makeText(getActivity(), "分享失败["+eCode+"] " + eMsg,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
