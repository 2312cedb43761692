/*
 * Shows a search screen with a row of preset tags and a text box. Pressing the search button hides
 * the history area and the tag row, trims the input and classifies it through
 * PublicArithmetic.isWhat, then queries SQLiteDom through a Chinese or an English path and logs
 * each result's Chinese text. The field chOrEn carries the classification from the check into the
 * switch, and page is reset to 1 before each query. The cancel control removes the preset tags
 * from the tag view, and the back control closes the screen.
 */
package com.synolix.lfy.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synolix.lfy.R;
import com.synolix.lfy.bean.Words;
import com.synolix.lfy.db.SQLiteDom;
import com.synolix.lfy.tagview.widget.Tag;
import com.synolix.lfy.tagview.widget.TagListView;
import com.synolix.lfy.tagview.widget.TagListView.OnTagClickListener;
import com.synolix.lfy.tagview.widget.TagView;
import com.synolix.lfy.utils.PublicArithmetic;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnClickListener{

	Context mContext;
	private EditText mEdtSearch;
	
	private ImageView mIvBack;
	private Button mBtnSearch;
	private TextView mTvClear;
	private RelativeLayout mRlHistory;
	private ListView mLvTranslateHistory; 	// 搜索历史记录ListView

	private TagListView mTagListView;
	/**
	 * onCreate fills this list once through setUpData, before handing it to the tag view. The
	 * cancel handler removes these same objects from the view but leaves this list intact.
	 */
	private final List<Tag> mTags = new ArrayList<Tag>();
	private static String TAG = "ChineseEnglishFragment";
	private final String[] titles = new String[] {"饭店", "打车", "怎么走"};
	
	private int page;
	private SQLiteDom sqliteDom = new SQLiteDom();				// 数据库操作类,用于查询单词内容
	/**
	 * Holds the last code returned by isWhat. It is reassigned only for non-empty input, and the
	 * switch in searchWordsBystrWords reads it right after.
	 */
	private Integer chOrEn = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        mContext = this;
        setContentView(R.layout.activity_search);
        mEdtSearch = (EditText) findViewById(R.id.edt_search);
        mTagListView = (TagListView) findViewById(R.id.tagview);
        // The tags must be built before setTags; otherwise the view would be given an empty list.
        setUpData();
        mTagListView.setTags(mTags);
	    mTagListView.setOnTagClickListener( new OnTagClickListener() {
	    	
				@Override
				public void onTagClick(TagView tagview, Tag tag) {
					Toast.makeText(SearchActivity.this, tag.getTitle().toString(), Toast.LENGTH_LONG).show();
				}});
        // initView has to run before setListener, because setListener dereferences the views that
        // initView looks up.
        initView();
        setListener();
    }
    
    private void initView(){
    	mIvBack = (ImageView) findViewById(R.id.iv_back);
    	mBtnSearch = (Button) findViewById(R.id.btn_search);
    	mTvClear = (TextView) findViewById(R.id.tv_search_cancel);
    	mRlHistory = (RelativeLayout) findViewById(R.id.rl_search_history);
    	mLvTranslateHistory = (ListView) findViewById(R.id.lv_history);
    }
    
    private void setListener(){
    	mBtnSearch.setOnClickListener(this);
    	mIvBack.setOnClickListener(this);
    	mTvClear.setOnClickListener(this);
    }
    
    private void setUpData() {
		for (int i = 0; i < titles.length; i++) {
			Tag tag = new Tag();
			tag.setId(i);
			// Each tag takes its index in titles as its id, so the three presets carry ids 0, 1
			// and 2.
			tag.setChecked(true);
			tag.setTitle(titles[i]);
			mTags.add(tag);
		}
	}
    
    /**
	 * 更具字符串查找数据库，中文或英文
	 */
	public List searchWordsBystrWords(String strWords){
		List searchWords = null;
		// Trimming and classification happen only for non-empty text; for example "  taxi "
		// becomes "taxi" before isWhat sees it.
		if(!"".equals(strWords) && strWords != null){ 
			strWords = strWords.trim();
			PublicArithmetic pa = new PublicArithmetic();				//中英文检查
			chOrEn = pa.isWhat(strWords);
		}
		
		if(!"".equals(strWords) && strWords != null){
			// Codes 0 and 3 go to the Chinese lookup and codes 1 and 2 to the English one. Any
			// other code leaves searchWords null, which is also the result for empty input.
			switch (chOrEn) {

			case 0:		//中文
				searchWords = searchByChinese(strWords);
				break;
			case 1:		//英文
				searchWords = searchByEnglish(strWords);
				break;
			case 3:	//中文
				searchWords = searchByChinese(strWords);
				break;
			case 2:		//英文
				searchWords = searchByEnglish(strWords);
				break;
			default:
				break;
			}
		}
		
		return searchWords;
	}
	
	public List searchByChinese(String strWords){
		List searchWords = null;
		// page is reset to 1 so that every new search starts from the first page of results.
		page = 1;
		// The text goes in the first argument with the other two null, while the English path
		// passes it second.
		searchWords = sqliteDom.getSimilarResult(strWords, null,null, page);
		
		return searchWords;
	}
	/**
	 * 更具字符串查找数据库，英文
	 * @param strWords
	 * @return
	 */
	public List searchByEnglish(String strWords){
		List searchWords = null;
		page = 1;
		// Here the text is the second argument, the first is null and the third is an empty
		// string, mirroring searchByChinese.
		searchWords = sqliteDom.getSimilarResult(null, strWords,"", page);
		
		return searchWords;
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_search:
			String queryEditString = mEdtSearch.getText().toString();
			if ((queryEditString != null) & (!queryEditString.equals(""))) {
				// 本地数据库搜索
				mRlHistory.setVisibility(View.GONE);
				mTagListView.setVisibility(View.GONE);
				List wordsSearch = searchWordsBystrWords(queryEditString);
				
				if (wordsSearch != null) {
					// Each result is cast to Words and only its Chinese field is logged; nothing
					// is placed on screen here.
					for(int i = 0; i < wordsSearch.size(); i++){
						
						Words words = (Words) wordsSearch.get(i);
						
						Log.i("caijiajun",words.getChinese());
						 
					}
				}
				
			} else {
				Toast.makeText(mContext, "请输入搜索内容！", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.tv_search_cancel:
			// Only the view's tags are removed; mTags keeps its entries.
			for(int i=0;i<mTags.size();i++){
				mTagListView.removeTag(mTags.get(i));
			}
			break;
		default:
			break;
		}
	}
}
