/*
 * Screen for choosing a conversation mode, with three tap targets served by one click listener.
 * The help icon sets three stored preference values to null and confirms with a toast. The
 * rl_one_mobile row always opens OneMobileActivity. The rl_all_mobile row opens the chat history
 * when logged in, and the login screen otherwise.
 */
package com.synolix.lfy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.applib.utils.HXPreferenceUtils;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.R;
import com.synolix.lfy.activity.ChatAllHistoryActivity;
import com.synolix.lfy.activity.LfyLoginActivity;
import com.synolix.lfy.activity.OneMobileActivity;

public class ConversationModeFragment  extends Fragment implements View.OnClickListener{
	
	private ImageView mIvHelp;
	private RelativeLayout mRlOneMobile,mRlAllMobile;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_conversation_conversation_mode, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are found through the activity, which works only once the fragment's view is
		// attached, so this must run after onCreateView.
		mIvHelp = (ImageView) getActivity().findViewById(R.id.iv_help);
		mRlOneMobile = (RelativeLayout) getActivity().findViewById(R.id.rl_one_mobile);
		mRlAllMobile = (RelativeLayout) getActivity().findViewById(R.id.rl_all_mobile);
		
		mIvHelp.setOnClickListener(this);
		mRlOneMobile.setOnClickListener(this);
		mRlAllMobile.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_help:
			//每次点击都打开功能引导页的开关
			HXPreferenceUtils.getInstance().setCurrentUserONE(null);
			HXPreferenceUtils.getInstance().setCurrentUserTwo(null);
			HXPreferenceUtils.getInstance().setCurrentUserThree(null);
			Toast.makeText(getActivity(),"功能引导页已开启！" , Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_one_mobile:
			// No login check is made for this row.
			Intent intent = new Intent(getActivity(),OneMobileActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_all_mobile:
			//判断是否已登录
			if (DemoHXSDKHelper.getInstance().isLogined()) {//已登录 ，进入聊天界面
				Intent allmobile = new Intent(getActivity(),ChatAllHistoryActivity.class);
				startActivity(allmobile);
			}else{//跳转登录
				// The "from" extra is "chat" here, where the phrase list sends "collection".
				startActivity(new Intent(getActivity(), LfyLoginActivity.class).putExtra("from", "chat"));
			}
			break;
		}
	}
}
