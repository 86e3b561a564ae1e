/*
 * Lets the user search job posts on the square, by typed keywords or by tapped label buttons, and
 * shows the results in one list backed by one of two adapters picked by two radio buttons.
 * searchSquare builds the keyword string, posts a paged request and fills the selected tab's
 * adapter from the reply. A fresh search (search key, search button, pull-to-refresh or tab
 * change) restarts at page 0, and reaching the list's bottom loads the next page. The fields
 * pageIndex, isLastPage, mLoading and mSearchCount allow one page request at a time and drop
 * replies of outdated searches. The label panel and the result panel swap visibility, and back
 * leaves the results before it closes the screen.
 */
package com.example.secretchat.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.EngageAdapter;
import com.example.secretchat.adapter.GoAwayAdapter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.Plaza;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.DensityUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.FlowLayout;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * String.isEmpty, used in searchSquare, needs API level 9, the level this annotation names.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SearchActivity extends SwipeBackActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private TextView mRollbackBut;
	private LinearLayout mActionBut;
	private RadioButton engageRb;
	private RadioButton goAwayRb;
	private ListView mListView;
	private Button searchBtn;
	private EditText searchEdit;
	private RelativeLayout labelLayout,listviewLayout;
	private EngageAdapter mEngageAdapter;
	private GoAwayAdapter mGoAwayAdapter;
	private TextView empty;
	private SwipeRefreshLayout swipe;
	private RelativeLayout mWholeRl; 
	private LinearLayout mWholeLl;

	private FlowLayout skill;
	private FlowLayout product;
	private FlowLayout design;
	private FlowLayout motion;
	private FlowLayout market;
	private FlowLayout function;
	private FlowLayout finance;
	/**
	 * Labels tapped on, in tap order; joined with "-" into the keywords only when the search box
	 * is blank. It can hold the same text twice, since two labels can share a text, and remove
	 * drops one occurrence.
	 */
	private ArrayList<String> choose = new ArrayList<String>();
	/**
	 * Both values are sent as the "type" request parameter and also pick which adapter shows and
	 * receives rows.
	 */
	private final int TYPE_PIN = 1;
	private final int TYPE_GOAWAY = 0;
	private int type = TYPE_PIN;
	/**
	 * Next page to request; it starts at 0 and advances only when a full page of PAGE_SIZE rows
	 * arrives.
	 */
	private int pageIndex = 0;
	private final int PAGE_SIZE = 10;
	/**
	 * Set once a page comes back short or empty; it stops load-more until the next fresh search.
	 */
	private boolean isLastPage = false;
	/**
	 * Time in ms of the last "no more data" toast.
	 */
	private long lastToast = 0;
	// 一页请求未回时为 true，其间不再加载下一页
	private boolean mLoading = false;
	// 每次新搜索加一；回复只在仍是最新搜索时才用
	private int mSearchCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setActionBarLayout(R.layout.actionbar_layout_search);
		initView();
		initListener();
		showLabels();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private InputMethodManager imm = null;
	/**
	 * 
	* @Title: searchSquare
	* @Description: 按关键词搜索广场数据
	* @param clear 是否清空原有数据
	* @param istoast 关键词为空时是否提示
	 */
	private void searchSquare(final boolean clear,boolean istoast){
		// A fresh search restarts paging at page 0 and lifts the last-page stop; loading more
		// (clear false) keeps both. It also outdates a search still in flight, whose reply is
		// then dropped, while loading more waits for the reply in flight.
		if(clear){
			isLastPage = false;
			pageIndex = 0;
			mSearchCount++;
			mLoading = false;
		}
		if(mLoading){
			return;
		}
		if(isLastPage){
			// The toast is throttled: hitting the bottom at t=1000 and again at t=3000 shows one
			// toast, since 2000 is not over 2500.
			long cur = System.currentTimeMillis();
			if(cur - lastToast > 2500){
				Toaster.showShort(getApplicationContext(), "没有更多数据了");
				lastToast = cur;
			}
			return;
		}
		String search = searchEdit.getText().toString().trim();
		StringBuilder strBuilder = new StringBuilder();
		// Typed text wins and the labels are ignored; with a blank box, choose ["Java","PHP"]
		// gives "Java-PHP".
		if(!search.isEmpty()){
			strBuilder.append(search);
		}else{
			final int length = choose.size();
			for(int i = 0 ; i < length; ++i){
				String temp = choose.get(i);
				if(i != 0){
					strBuilder.append("-");
				}
				strBuilder.append(temp);
			}
		}
		final String keywords = strBuilder.toString();
		// Empty only when the box is blank and no label is tapped. It returns before mLoading is
		// set, so no request goes out and no flag stays set; tab changes pass istoast false and
		// stay silent here.
		if(keywords == null || "".equals(keywords)){//若为空
			if(istoast){
				Toaster.showShort(getApplicationContext(), "请选择或输入职位关键词");
			}
			return ;
		}
		RequestParams params = new RequestParams();
		// The user is read from the application's static field; tel, token and the current time go
		// with every request.
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("page", pageIndex);
		params.put("size", PAGE_SIZE);
		params.put("index", 0);
		params.put("type", type);
		params.put("search", keywords);
		// The result panel is shown before the reply arrives.
		labelLayout.setVisibility(View.INVISIBLE);
		listviewLayout.setVisibility(View.VISIBLE);
		// count records which search this request belongs to, so every callback can compare it
		// with mSearchCount.
		mLoading = true;
		final int count = mSearchCount;
		SecretChatRestClient.post("app/square/searchSquare.php", params, new SecretChatBaseJsonHttpResponseHandler<Plaza, String>() {

			@Override
			public void onSuccess(JsonRet<Plaza> response){
				// A reply from an outdated search is ignored: search A runs with count 1, a tab
				// change makes mSearchCount 2, and A's reply (1 ≠ 2) returns here.
				if(count != mSearchCount){
					return;
				}
				Plaza plaza = response.getData();
				// An empty page sets the empty-view text; a fresh search also empties the selected
				// tab so that the text shows, while an empty load-more page keeps the rows shown.
				// Either marks the last page.
				List<Job> list = plaza.getJobs();
				if(list == null || list.size() == 0){
					isLastPage = true;
					empty.setText("没有搜索到含：\n"+"\""+keywords+"\"\n"+"的相关内容");
					if(clear){
						clearSelectedTab();
					}
				}else{
					// The reply is of the latest search, so the tab selected now is the one it
					// searched.
					switch (SearchActivity.this.type) {
					case TYPE_PIN: 
						if(clear){
							mEngageAdapter.clear();
						}
						mEngageAdapter.addAll(list);
						mEngageAdapter.notifyDataSetChanged();
						break;
					case TYPE_GOAWAY:
						if(clear){
							mGoAwayAdapter.clear();
						}
						mGoAwayAdapter.addAll(list);
						mGoAwayAdapter.notifyDataSetChanged();
						break;
					}
					// Ten rows move pageIndex from 0 to 1 for the next scroll; seven rows mark the
					// last page.
					if(list.size() >= PAGE_SIZE){
						pageIndex ++;
					}else{
						isLastPage = true;
					}
				}
			}

			@Override
			public void onFailure(JsonRet<String> errorResponse) {
				// Stale failures are dropped like stale successes; a failed fresh search empties
				// the selected tab so the empty view shows.
				if(count != mSearchCount){
					return;
				}
				Toaster.showShort(getApplicationContext(), errorResponse.getMessage()+"");
				if(clear){
					clearSelectedTab();
				}
			}
			
			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<Plaza>>() {}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>() {}.getType();
			}
			
			@Override
			public void onStart(){
				super.onStart();
				// 请求开始时，显示刷新指示器
				swipe.setRefreshing(true);
			}
			
			@Override
			public void onResponse(){
				super.onResponse();
				// Only the latest search clears mLoading, because a newer request may still be in
				// flight when an outdated one answers.
				if(count == mSearchCount){
					mLoading = false;
				}
				// 刷新完成时，指示器旋转消失
				swipe.setRefreshing(false);
			}
		});
	}
	

	
	/** Empties the adapter of the tab selected now. */
	private void clearSelectedTab() {
		if(type == TYPE_PIN){
			mEngageAdapter.clear();
		}else if(type == TYPE_GOAWAY){
			mGoAwayAdapter.clear();
		}
	}

	/**
	 * Fills each of the seven label groups with toggle buttons, one button per string in its
	 * array.
	 */
	private void showLabels() {
		FlowLayout.LayoutParams btpParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
		btpParams.leftMargin = 15;
		btpParams.rightMargin = 10;
		btpParams.topMargin = 15;
		
		String skillContent[] = {"Java","PHP","C++","C","Android","iOS","技术经理","技术总监","架构师","CTO"};
		showRecruit(skill,skillContent);
		
		String productContent[] = {"产品经理","游戏策划","产品总监"};
		showRecruit(product,productContent);
		
		String designContent[] = {"设计总监"};
		showRecruit(design,designContent);
		
		String motionContent[] = {"数据运营","数据运营","运营总监","COO"};
		showRecruit(motion,motionContent);
		
		String marketContent[] = {"市场策划","市场推广","市场总监","销售总监","采购经理"};
		showRecruit(market,marketContent);
		
		String functionContent[] = {"行政","出纳"};
		showRecruit(function,functionContent);
		
		String financeContent[] = {"融资","并购","风控"};
		showRecruit(finance,financeContent);
	}


	/**
	 * Every button shares one LayoutParams object, with margins converted from dp to px.
	 */
	private void showRecruit(FlowLayout kinds,String recruitContent[]) {
		FlowLayout.LayoutParams btpParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
		btpParams.leftMargin = dip2px(8);
		btpParams.rightMargin = dip2px(2);
		btpParams.topMargin = dip2px(8);
		
		final Button[] button = new Button[recruitContent.length];
		for(int i = 0 ;i < recruitContent.length;i++) {
			button[i] = new Button(this);
			button[i].setText(recruitContent[i]);
			button[i].setLayoutParams(btpParams);
			button[i].setBackgroundResource(R.drawable.button_labels);
			button[i].setMinHeight(0);
			button[i].setMinimumHeight(0);
			button[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			button[i].setPadding(dip2px(8), dip2px(10), dip2px(8), dip2px(10));
			button[i].setTextColor(getResources().getColor(R.color.cyan_backdrop));
			kinds.addView(button[i]);
		}
		
		// tag_first holds the button's index in the array, and tag_second stays true while the
		// button is unselected. A first tap on "Java" switches to the selected style, sets the tag
		// false and adds "Java" to choose; a second tap reverses this. Tapping starts no search.
		for(int i = 0; i < button.length;++i){
			button[i].setTag(R.id.tag_first, i);
			button[i].setTag(R.id.tag_second, true);
			button[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag(R.id.tag_first);
					Boolean isclick = (Boolean) v.getTag(R.id.tag_second);
					String text = button[index].getText().toString();
					if(isclick){
						button[index].setBackgroundResource(R.drawable.button_lables_change);
						button[index].setTextColor(getResources().getColor(R.color.white));
						button[index].setTag(R.id.tag_second, false);
						choose.add(text);
					}else {
						button[index].setBackgroundResource(R.drawable.button_labels);
						button[index].setTextColor(getResources().getColor(R.color.cyan_backdrop));
						button[index].setTag(R.id.tag_second, true);
						choose.remove(text);
					}
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		// Only the rollback view is handled; clicks on the search area of the action bar fall
		// through to default.
		switch (v.getId()) {
		case R.id.id_action_rollback:
			onBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Both adapters start empty. The list starts on the engage adapter, with labels shown and
	 * results hidden.
	 */
	private void initView() {
		engageRb = (RadioButton) findViewById(R.id.id_search_engage_rb);
		goAwayRb = (RadioButton) findViewById(R.id.id_search_go_away_rb);

		skill = (FlowLayout) findViewById(R.id.recruit_skill);
		product = (FlowLayout) findViewById(R.id.recruit_product);
		design = (FlowLayout) findViewById(R.id.recruit_design);
		motion = (FlowLayout) findViewById(R.id.recruit_motion);
		market = (FlowLayout) findViewById(R.id.recruit_market);
		function = (FlowLayout) findViewById(R.id.recruit_function);
		finance = (FlowLayout) findViewById(R.id.recruit_finance);
		
		searchBtn = (Button) findViewById(R.id.btn_search);
		searchEdit = (EditText) findViewById(R.id.edit_search);
		labelLayout = (RelativeLayout) findViewById(R.id.search_label_layout);
		listviewLayout = (RelativeLayout) findViewById(R.id.listview_layout);
		mListView = (ListView) findViewById(R.id.search_result_listview);
		mEngageAdapter = new EngageAdapter(this, new ArrayList<Job>());
		mGoAwayAdapter = new GoAwayAdapter(this, new ArrayList<Job>());
		empty = (TextView) findViewById(R.id.search_empty);
		//listview下拉刷新
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_search);
		swipe.setColorSchemeColors(getResources().getColor(R.color.cyan_backdrop),
				getResources().getColor(R.color.cyan_backdrop),
				getResources().getColor(R.color.cyan_backdrop),
				getResources().getColor(R.color.cyan_backdrop));
		// The empty TextView shows whenever the current adapter has no rows, which is why empty
		// results and failed fresh searches clear the tab.
		mListView.setEmptyView(empty);
		mListView.setAdapter(mEngageAdapter);
		labelLayout.setVisibility(View.VISIBLE);
		listviewLayout.setVisibility(View.GONE);
	}

	private void initListener() {
		engageRb.setOnCheckedChangeListener(this);
		goAwayRb.setOnCheckedChangeListener(this);
		// Checking after the listener is set runs onCheckedChanged when the state changes. With no
		// keywords yet, that search returns with no request and no toast.
		engageRb.setChecked(true);
		
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// The search action starts a fresh search and hides the keyboard; returning false
				// leaves the default editor handling in place.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					searchSquare(true,true);
					Utils.hideSoftInput(searchEdit);
				}
				return false;
			}
		});
		
		//监听edittext
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Blanking the text returns to the label panel; typed text does not switch panels
				// until a search runs.
				String text = searchEdit.getText().toString().trim();
				if("".equals(text)){
					labelLayout.setVisibility(View.VISIBLE);
					listviewLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchSquare(true,true);
			}
		});
		
		//下拉刷新数据
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				searchSquare(true,true);
			}			
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
			    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			        // 判断滚动到底部
			        if (view.getLastVisiblePosition() == (view.getCount() - 1)){
			        	View v = view.getChildAt(view.getChildCount() - 1);
			            // The list counts as scrolled to its end when the last child's bottom is
			            // within 10 px of the list's inner bottom; only then is the next page
			            // loaded.
			            if (v != null && v.getBottom() <= view.getBottom() - view.getPaddingBottom() + 10){
			            	searchSquare(false,true);
			            }
			        }
			    }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * Replaces the action bar content with a custom view filling its width and height, and routes
	 * its search and rollback views to onClick. Without an action bar it does nothing.
	 */
	public void setActionBarLayout(int layoutId) {
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(layoutId, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

			actionBar.setCustomView(v, layout);

			mActionBut = (LinearLayout) v.findViewById(R.id.id_actionbar_search);
			mRollbackBut = (TextView) v.findViewById(R.id.id_action_rollback);
			mActionBut.setOnClickListener(this);
			mRollbackBut.setOnClickListener(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		// Only the newly checked button acts, so one tab change runs one search. type is set first
		// so the reply lands in the matching adapter, and the fresh search outdates the other
		// tab's reply.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.id_search_engage_rb:
				type = TYPE_PIN;
				mListView.setAdapter(mEngageAdapter);
				searchSquare(true,false);
				break;
			case R.id.id_search_go_away_rb:
				type = TYPE_GOAWAY;
				mListView.setAdapter(mGoAwayAdapter);
				searchSquare(true,false);
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here and handled by onBack.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void onBack(){
		// From the results, back returns to the labels; from the labels, it hides the keyboard and
		// closes the screen.
		boolean isChoose = labelLayout.getVisibility() == View.VISIBLE ? true : false;
		if(!isChoose){
			labelLayout.setVisibility(View.VISIBLE);
			listviewLayout.setVisibility(View.GONE);
		}else{
			Utils.hideSoftInput(searchEdit);
			finish();
		}
	}
	/**
	 * 
	* @Title: dip2px
	* @Description: 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	* @param dpValue dp 值
	* @return int 对应的像素值
	 */
	private int dip2px(int dpValue) {
		return DensityUtils.dip2px(this, dpValue);
	}
}
