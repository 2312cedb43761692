/*
 * Static helpers that look up contacts in the chat SDK helper's contact list, show avatars, group
 * images and the profile background through Picasso with fallback drawables, set nicknames on
 * TextViews and save contacts. Image paths from the local database or the server are relative
 * names appended to a fixed image base URL, while contact and current-user avatars are loaded as
 * given. getUserByUsernameRequest fetches one user's image path with a POST through
 * JsonListRequest and Volley, and it loads the image into the view when the reply arrives.
 */
package com.synolix.lfy.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.utils.HXPreferenceUtils;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.action.GetUserJson;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.bean.getUserByUsernameBean;
import com.synolix.lfy.db.UserDao;
import com.synolix.lfy.domain.FriendsUser;
import com.synolix.lfy.net.JsonListRequest;
import com.synolix.lfy.net.VolleyUtil;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;

public class UserUtils {
	
	/**
	 * 获取好友user信息
	 * @param username
	 * @return
	 */
	public static FriendsUser getUserInfo(String username){
		// Contacts are keyed by username; an unknown username gets a fresh FriendsUser, so this
		// method never returns null.
		FriendsUser user = ((DemoHXSDKHelper)HXSDKHelper.getInstance()).getContactList().get(username);
		if(user == null){
			user = new FriendsUser(username);
		}
		
		// An empty nickname is replaced by the username, so views always have text to show.
		if(user != null){
			//demo没有这些数据，临时填充
			if(TextUtils.isEmpty(user.getNick()))
				user.setNick(username);
		}
		return user;
	}

	/**
	 * 设置头像
	 * @param context
	 * @param imageView
	 * @param groupid
	 */
    public static void setCurrentGroupAvatar(Context context, ImageView imageView,String groupid){
        UserDao userDao = new UserDao(context);
        // A null group avatar from UserDao shows the default group drawable; otherwise the
        // placeholder shows until the download finishes.
        if(userDao.getGroupAvatar(groupid) != null){
			Picasso.with(context).load("http://203.0.113.10/lfy-api/images/" + userDao.getGroupAvatar(groupid))
                    .placeholder(R.drawable.default_group_avatar)
                    .into(imageView);
        }else {
			Picasso.with(context).load(R.drawable.default_group_avatar).into(imageView);
        }
    }
	/**
	 * 设置头像
	 * @param context
	 * @param imageView
	 * @param imagePath
	 */
    public static void setCurrentImagePath(Context context, ImageView imageView,String imagePath){
        if(imagePath != null){
			// imagePath is a name relative to the server image folder, unlike in
			// setCurrentFullImagePath, which loads its argument as is.
			Picasso.with(context).load("http://203.0.113.10/lfy-api/images/" + imagePath)
					.placeholder(R.drawable.default_avatar)
					.into(imageView);
        }else {
			Picasso.with(context).load(R.drawable.default_avatar).into(imageView);
        }
    }

	/**
	 * 设置头像显示全
	 * @param context
	 * @param imageView
	 * @param imagePath
	 */
	public static void setCurrentFullImagePath(Context context, ImageView imageView,String imagePath){
		if(imagePath != null){
			Picasso.with(context).load(imagePath)
					.placeholder(R.drawable.default_avatar)
					.into(imageView);
		}else {
			Picasso.with(context).load(R.drawable.default_avatar).into(imageView);
		}
	}

	/**
	 * 设置用户头像
	 * @param context
	 * @param username
	 * @param imageView
	 */
	public static void setUserAvatar(Context context, String username, ImageView imageView){
		
		FriendsUser user = getUserInfo(username);
		// getUserInfo never returns null, so only a missing avatar falls back to the default
		// drawable.
		if(user != null && user.getAvatar() != null){
			Picasso.with(context).load(user.getAvatar()).placeholder(R.drawable.default_avatar).into(imageView);
		}else{
			Picasso.with(context).load(R.drawable.default_avatar).into(imageView);
		}
	}
	
	/**
	 * 设置当前用户头像
	 */
	public static void setCurrentUserAvatar(Context context, ImageView imageView){
		if(HXPreferenceUtils.getInstance().getCurrentUserAvatar() != null){
			Picasso.with(context).load(HXPreferenceUtils.getInstance().getCurrentUserAvatar()).placeholder(R.drawable.default_avatar).into(imageView);
		}else{
			Picasso.with(context).load(R.drawable.default_avatar).into(imageView);
		}
		
	}
	
	/**
	 * 设置当前用户背景
	 * @param context
	 * @param imageView
	 */
	public static void setCurrentUserBackground(Context context, ImageView imageView){
		if(HXPreferenceUtils.getInstance().getCurrentUserBackground() != null){
			Picasso.with(context).load(HXPreferenceUtils.getInstance().getCurrentUserBackground()).placeholder(R.drawable.me_img).into(imageView);
		}else{
			Picasso.with(context).load(R.drawable.me_img).into(imageView);
		}
		
	}
	
	/**
	 * 设置用户昵称
	 */
	public static void setUserNick(String username,TextView textView){
		
		FriendsUser user = getUserInfo(username);
		// Because getUserInfo never returns null, the nickname (filled with the username when
		// empty) is what gets set.
		if(user != null){
			textView.setText(user.getNick());
		}else{
			textView.setText(username);
		}
	}
	
	/**
	 * 设置当前用户昵称
	 */
	public static void setCurrentUserNick(TextView textView){
		// The profile manager must return a user here, because its nickname is read whenever
		// textView is non-null.
		FriendsUser user = ((DemoHXSDKHelper)HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo();
		if(textView != null){
			textView.setText(user.getNick());
		}
	}

	/**
	 * 保存或更新某个用户
	 * @param newUser
	 */
	public static void saveUserInfo(FriendsUser newUser){
		if (newUser == null || newUser.getUsername() == null) {
			return;
		}
		((DemoHXSDKHelper)HXSDKHelper.getInstance()).saveContact(newUser);
	}



    /**
     * 根据用户名获取用户头像请求
     *
     * @param username 用户名
     */
    public static void getUserByUsernameRequest(final Context context, String username,final ImageView imageView) {
        LfyApplication application = LfyApplication.getInstance();
        // The stored token and the username are wrapped in GetUserJson, and its toString output
        // becomes the POST body.
        String token = application.getToken();
        GetUserJson getuserJson = new GetUserJson(token, username);
        // The anonymous TypeToken subclass keeps the full generic type
        // BaseResult<getUserByUsernameBean>, which Gson needs in order to build the nested data
        // object.
        Type type = new TypeToken<BaseResult<getUserByUsernameBean>>() {
        }.getType();
        // Key and class are null and isLogin is false, so no Cookie header is added, and the token
        // travels only in the body and the data header.
        JsonListRequest<BaseResult<getUserByUsernameBean>> jsonRequest = new JsonListRequest<BaseResult<getUserByUsernameBean>>(context, Request.Method.POST, "http://203.0.113.10/lfy-api/getUserByUsername/", getuserJson.toString(), null, null,
                type, false,
                new Response.Listener<BaseResult<getUserByUsernameBean>>() {
                    @Override
                    public void onResponse(BaseResult<getUserByUsernameBean> response) {
                        // Only code 0 with non-null data changes the view; any other reply leaves
                        // the current image in place.
                        if (response.getCode() == 0) {
                            getUserByUsernameBean data = response.getData();

                            if (data != null) {
                                String imagePath = data.getImagepath();
                                if(imagePath != null){
                                    Log.i("imagePath",imagePath);
                                    Picasso.with(context).load("http://203.0.113.10/lfy-api/images/" + imagePath)
                                            .placeholder(R.drawable.default_avatar)
                                            .into(imageView);
                                }else {
                                    Picasso.with(context).load(R.drawable.default_avatar).into(imageView);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // Network and parse errors are ignored, so the view keeps whatever it showed before.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleyUtil.addRequest(jsonRequest);
    }
}
