/*
 * Shows a paged list of Chinese phrases with English translations for one category, read from a
 * local database by the childId in the activity's intent. Rows are kept in mList as maps with keys
 * "text" and "translation", which the adapter shows and every row callback reads back. getList
 * appends one page of rows: pull-down clears the list and reloads page 1, and pull-up asks for the
 * next page. Both pulls are refused with a toast when there is no network. Row callbacks forward,
 * speak, copy or show a translation full screen.
 */
package com.synolix.lfy.fragment;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.R;
import com.synolix.lfy.activity.ForwardMessageActivity;
import com.synolix.lfy.activity.FullScrenActivity;
import com.synolix.lfy.activity.LfyLoginActivity;
import com.synolix.lfy.adapter.SceneDetailsAdapter;
import com.synolix.lfy.bean.Words;
import com.synolix.lfy.db.SQLiteDom;
import com.synolix.lfy.utils.CommonUtils;
import com.synolix.lfy.utils.TTSPlayer;
import com.synolix.pulltorefresh.PullToRefreshBase;
import com.synolix.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChineseEnglishFragment extends Fragment {
	private static String TAG = "ChineseEnglishFragment"; 
	private ListView mLvChineseEnglish;
	private SceneDetailsAdapter mSceneDetailsAdapter;
	private PullToRefreshListView mPullListView;
	private SQLiteDom sqliteDom = null;
    /**
     * childId selects the rows to query and is 0 when the intent has no such extra; page is only
     * used for the first load.
     */
    private int childId,page = 1;
    private String title;
    /**
     * Raw result of the last query; each element is cast to Words.
     */
    private List listWords = null;
    private ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
    /**
     * Both start true; a pull-down resets both before querying, and getList hands them to the list
     * view after any pull.
     */
    private boolean hasMoreData = true, hasData = true;
    /**
     * Set by the refresh listener before getList runs and cleared by getList once the pull is
     * finished; getList reads them to decide whether to clear the list and whether to touch the
     * adapter.
     */
    private boolean isPullDownRefreshing,isPullUpRefreshing;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chinese_english, container, false);
	}
	
	@Override
	@SuppressLint("ResourceAsColor")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		sqliteDom = new SQLiteDom();
		childId = getActivity().getIntent().getIntExtra("childId", 0);
		title = getActivity().getIntent().getStringExtra("title");
		
		mPullListView = (PullToRefreshListView) getActivity().findViewById(R.id.lv_chinese_english);
		// More rows are loaded by pulling up, not by scrolling to the end.
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		mLvChineseEnglish = mPullListView.getRefreshableView();
		mLvChineseEnglish.setDivider(null);//顺道去掉ListView的分割线 	
		Log.i(TAG, title);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without network the pull is ended at once and the list keeps its rows.
				if(!CommonUtils.isNetWorkConnected(getActivity())){
					Toast.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
					mPullListView.onPullDownRefreshComplete();
				}else{
					isPullDownRefreshing = true;//正在刷新
					// The flag must be set before getList so that it clears the old rows and
					// finishes the pull.
					getList(1);//page
					setLastUpdateTime();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!CommonUtils.isNetWorkConnected(getActivity())){
					Toast.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
					mPullListView.onPullUpRefreshComplete();
				}else{
					isPullUpRefreshing = true;
					// The page after those loaded, a part page counted whole: 40 rows give 3, 26 give 3.
					int nPage = ((mList.size() + 39) / 20);
					getList(nPage);//page
				}
			}
		});

		// Update the LastUpdatedLabel
		setLastUpdateTime();
		// This first load runs before the adapter exists. It works only because both refresh flags
		// are still false, so getList skips the adapter calls and the adapter picks up the filled
		// mList when it is created.
		getList(page);
		mSceneDetailsAdapter = new SceneDetailsAdapter(getActivity(), mList);
		mLvChineseEnglish.setAdapter(mSceneDetailsAdapter);
		
		mSceneDetailsAdapter.setAdapterListener(new SceneDetailsAdapter.SceneDetailsAdapterListener() {
			
			@Override
			public void onTranspondClick(int position) {
				if (DemoHXSDKHelper.getInstance().isLogined()) {//已登录
					Intent intent = new Intent(getActivity(),ForwardMessageActivity.class);
                    // Passes both the original text and the translation of that row to the
                    // forwarding screen.
                    intent.putExtra("forward_msg_content", mSceneDetailsAdapter.getItem(position).get("text").toString());
                    intent.putExtra("translate", mSceneDetailsAdapter.getItem(position).get("translation").toString());
                    startActivity(intent);
				}else{//未登录
					Toast.makeText(getActivity(), "您未登录，请登录...",Toast.LENGTH_SHORT).show();
					// Not logged in: the user is sent to log in instead of forwarding, with "from"
					// set to "collection".
					startActivity(new Intent(getActivity(), LfyLoginActivity.class).putExtra("from", "collection"));
				}
			}
			
			@Override
			public void onPlayerTranslationClick(int position) {
				if (CommonUtils.isNetWorkConnected(getActivity())) {
	                   String synText = mSceneDetailsAdapter.getItem(position).get("translation").toString();
	                   // Empty translations are not sent to the speech player.
	                   if (synText.length() > 0) {
	                           TTSPlayer.getInstance().TTSPlay(synText);
	                   }
	           } else {
	                   Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_LONG).show();
	           }
			}
			
			@Override
			public void onOtherClick(int position) {
				
			}
			
			@Override
			public void onItemClick(int position) {
				mSceneDetailsAdapter.changeImageVisible(position);
				mSceneDetailsAdapter.notifyDataSetChanged();
				// When the last row is tapped, the list is moved to select it.
				if (position == (mSceneDetailsAdapter.getCount() - 1)) {
					mLvChineseEnglish.setSelection(position);
				}
			}
			
			@Override
			public void onCopyClick(int position) {
				ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		        // The clipboard gets the original and the translation on two lines.
		        cmb.setText(mSceneDetailsAdapter.getItem(position).get("text").toString()+"\n"+ mSceneDetailsAdapter.getItem(position).get("translation").toString());
		        Toast.makeText(getActivity(), "已复制", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onCollectClick(int position) {
				
			}
			
			@Override
			public void onFullClick(int position) {
				startActivity(new Intent(getActivity(), FullScrenActivity.class).putExtra("translate", mSceneDetailsAdapter.getItem(position).get("translation").toString()));
			}
		});
	}
	
	/**
	 * 设置上次刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}
	/**
	 * 格式化输出时间
	 * @param time
	 * @return
	 */
	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; any other millisecond time is shown as month-day
		// hour:minute in the default time zone.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));

	}
	
	/**
	 * Queries one page for childId and appends each Words row to mList as a map. An empty page
	 * shows a no-result toast and marks that no more data exists; hasData then stays true only if
	 * earlier rows remain. For example, a pull-up past 20 loaded rows that finds nothing gives
	 * hasMoreData false and hasData true, while a pull-down that finds nothing leaves the list
	 * empty and hasData false.
	 */
	public void getList(int page) {// 查询并填充数据
		// Clearing happens before the query, so a pull-down replaces the rows instead of adding
		// page 1 again.
		if(isPullDownRefreshing){			
			mList.clear();
			hasMoreData = true;
			hasData = true;
		}
		// The first two query arguments are null; only childId and page vary here.
		listWords = sqliteDom.getSimilarResult(null,null, Integer.valueOf(childId), page);
		int size = listWords.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				HashMap<String,Object> map = new HashMap<String, Object>();
				Words words = (Words) listWords.get(i);
				map.put("text", words.getChinese());
				map.put("translation", words.getEnglish());
				mList.add(map);
			}
		} else {
			Toast.makeText(getActivity(), "无结果", Toast.LENGTH_LONG).show();
			hasMoreData = false;
			hasData = !mList.isEmpty();
		}
		// Both complete calls run whichever way the user pulled, and both flags are cleared, so
		// the next pull starts fresh.
		if (isPullDownRefreshing||isPullUpRefreshing) {
			mSceneDetailsAdapter.notifyDataSetChanged();
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasMoreData);
			mPullListView.setHasData(hasData);
			isPullDownRefreshing = false;
			isPullUpRefreshing = false;
		}
	}
}
