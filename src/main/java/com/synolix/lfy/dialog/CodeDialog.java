/*
 * Shows a dialog card for one user: nickname, username, a sex icon, a QR code built from the
 * username, and an avatar. The constructor only stores the values. The views are built in init,
 * which onCreate calls, so the content exists only once the dialog is first created. After filling
 * the views, init widens the dialog window to a share of the screen width.
 */
package com.synolix.lfy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.utils.UserUtils;
import com.karics.library.zxing.encode.CodeCreator;

/**
 * <br>类描述:个人二维码弹出的对话框
 */
public class CodeDialog extends Dialog{

	/**
	 * Used for inflating, resources and avatar loading; kept from the constructor because init
	 * runs later, from onCreate.
	 */
	private Context context;
	private String username,nickname,sex;
	
	public CodeDialog(Context context,String username,String nickname,String sex) {
		super(context);
		this.context = context;
	    this.username = username;
	    this.nickname = nickname;
	    this.sex = sex;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	
	/**
	 * Inflates the layout, fills it from the stored fields and sizes the window; the sex icon is
	 * hidden for a null sex or any value other than "m" or "f".
	 */
	public void init(){
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_code, null);
		setContentView(view);
		
		TextView tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
		TextView tvUsername = (TextView) view.findViewById(R.id.tv_username);
		ImageView mIvSex = (ImageView) view.findViewById(R.id.iv_sex);
		ImageView mIvCode = (ImageView) view.findViewById(R.id.iv_code);
		ImageView mIvAvatar = (ImageView) view.findViewById(R.id.iv_personal_img);
		
		tvNickname.setText(nickname);
		tvUsername.setText(username);
		if(sex != null){
			if (sex.equals("m")) {
				mIvSex.setImageResource(R.drawable.me_sex);
			} else if (sex.equals("f")) {
				mIvSex.setImageResource(R.drawable.sex_girl);
			} else {
				mIvSex.setVisibility(View.GONE);
			}
		}else{
			mIvSex.setVisibility(View.GONE);
		}

		// The QR code encodes the username string; on a WriterException the stack trace is printed
		// and the code image stays empty while the rest of the dialog still shows.
		try {
			Bitmap qrCodeBitmap = CodeCreator.createQRCode(username);
			mIvCode.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		//加载头像
		if (LfyApplication.getInstance().getUserName().equals(username)) {
			UserUtils.setCurrentUserAvatar(context, mIvAvatar);
		}else{
			// Any other user's avatar is looked up by username.
			UserUtils.setUserAvatar(context, username, mIvAvatar);
		}
		
		
		Window dialogWindow = getWindow(); 
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// For example, a 1080-pixel-wide screen gives a dialog 864 pixels wide; the height is left
		// as the window had it.
		lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
		dialogWindow.setAttributes(lp); 
	}
}
