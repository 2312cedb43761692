/*
 * Lists the scenes of category 1 read from the local database and opens SceneDetailsActivity for
 * the one tapped. onActivityCreated does all the setup: it queries SQLiteDom, turns each child
 * into a map in mList, and hands mList to SceneTypeAdapter. It also registers an item listener
 * that reads those maps back. The search icon is hidden but still wired to open SearchActivity.
 */
package com.synolix.lfy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synolix.lfy.R;
import com.synolix.lfy.activity.SceneDetailsActivity;
import com.synolix.lfy.activity.SearchActivity;
import com.synolix.lfy.adapter.SceneTypeAdapter;
import com.synolix.lfy.bean.Child;
import com.synolix.lfy.db.SQLiteDom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SceneFragment extends Fragment implements View.OnClickListener{
	
	private RelativeLayout mRlDownload;
	private ListView mLvHaveDownloaded;
	private SceneTypeAdapter sceneTypeAdapter;
	/**
	 * Owned here and handed to the adapter, which serves its maps back through getItem; holds one
	 * map per child.
	 */
	private ArrayList<HashMap<String,Object>> mList = new ArrayList<HashMap<String,Object>>();
	private SQLiteDom sqliteDom = null;
	/**
	 * Always 1 and sent to the details screen as an extra, while the query below uses a literal 1,
	 * so the two must change together.
	 */
	private Integer categroyId;
	private ImageView mIvSearch;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_conversation_scene, container,
				false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRlDownload = (RelativeLayout) getView().findViewById(R.id.rl_download_Ibtn);
		// Shows a toast on each ACTION_DOWN; returning false leaves the touch unconsumed, so the
		// view's normal touch handling still runs.
		mRlDownload.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Toast.makeText(getActivity(), "已下载", Toast.LENGTH_LONG).show();
				}
                return false;
			}
        });
		
		mLvHaveDownloaded = (ListView) getView().findViewById(R.id.lv_have_downloaded);
		
		categroyId = 1;	//设置已下载的场景的categroyId为1
		
		mLvHaveDownloaded = (ListView) getView().findViewById(R.id.lv_have_downloaded);
		sqliteDom = new SQLiteDom();
		// Each child becomes a map with keys "text" (name) and "id". The click handler reads those
		// same keys and casts "id" to Integer. An empty result gives an empty list. The list is
		// emptied first, as a view made again (e.g. back from the back stack) reads them again.
		mList.clear();
		List<Child> childs = sqliteDom.getChildByCategroyId(1);	//获取categroyId为1的所有child
		for(int i=0;i<childs.size();i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("text", childs.get(i).getChildName());
			map.put("id", childs.get(i).getChildId());
			mList.add(map);
		}
		Log.d("tag", "mList.size = " + mList.size());
		sceneTypeAdapter = new SceneTypeAdapter(getActivity(), mList);
		mLvHaveDownloaded.setAdapter(sceneTypeAdapter);
		
		sceneTypeAdapter.setAdapterListener(new SceneTypeAdapter.SceneTypeAdapterListener() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(getActivity(), SceneDetailsActivity.class);
				intent.putExtra("childId", (Integer)sceneTypeAdapter.getItem(position).get("id"));
				intent.putExtra("from", "detail");
				intent.putExtra("categroyId", categroyId);	//告诉SceneDetailsActivity我的categroyId为1
				intent.putExtra("title", sceneTypeAdapter.getItem(position).get("text").toString());
				startActivity(intent);
			}
		});
		mIvSearch = (ImageView) getView().findViewById(R.id.iv_search);
		// Hidden, so search cannot be reached from here unless the icon is made visible; its
		// listener stays attached.
		mIvSearch.setVisibility(View.GONE);
		mIvSearch.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			//点击放大镜后进行场景查询
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		}
	}
	
}
