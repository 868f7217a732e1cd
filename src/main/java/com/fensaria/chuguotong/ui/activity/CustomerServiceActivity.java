/*
 * Shows a title bar with a back action above a list of three fixed rows, each pairing a name with
 * a phone number. initView builds a SimpleAdapter over the maps returned by getData and binds each
 * map's "name" and "num" values to the two text views of the abroad_cs_item row layout.
 */
package com.fensaria.chuguotong.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.ui.view.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerServiceActivity extends BaseActivity{

	private ListView mListView;
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.abroad_cs_activity);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		mActionBar=(ActionBar) findViewById(R.id.actionbar_cover);
		mActionBar.setBackActVisible();
		mActionBar.setTitle(getResources().getString(R.string.abrode_close_help_button));
		mActionBar.setBackAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView=(ListView) findViewById(R.id.abroad_cs_list);
		// The key array and the view-id array are matched by position, so "name" fills
		// abroad_cs_name and "num" fills abroad_cs_num; a new field must go into both arrays at
		// the same index.
		SimpleAdapter adapter=new SimpleAdapter(CustomerServiceActivity.this, getData(), R.layout.abroad_cs_item, new String[]{"name","num"}, new int[]{R.id.abroad_cs_name,R.id.abroad_cs_num});
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Builds a new list on each call, and rows appear in the order they are added here.
	 */
	public List<Map<String, Object>> getData(){
	     
	    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("name", "中国移动");
	    map.put("num","10086");
	    list.add(map);

	    map = new HashMap<String, Object>();
	    map.put("name", "中国联通");
	    map.put("num", "10010");
	    list.add(map);

	    map = new HashMap<String, Object>();
	    map.put("name", "中国电信");
	    map.put("num", "10000");
	    list.add(map);
	    
	    return list;
	} 

	@Override
	protected void unRegisterObserver() {
		
	}

}
