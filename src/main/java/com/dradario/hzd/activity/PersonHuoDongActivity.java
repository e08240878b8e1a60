/*
 * Shows two lists in one frame, one for joined activities and one for collected ones, and lets two
 * buttons switch between them. onCreate inflates the layout, initView looks up the buttons, and
 * initData finds or creates both fragments and makes this activity the click listener. onClick
 * then hides one fragment and shows the other. Both fragments stay added to R.id.frame the whole
 * time, so switching only changes which one is visible.
 */
package com.dradario.hzd.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;
import com.dradario.hzd.fragment.HuodongCollectFragment;
import com.dradario.hzd.fragment.HuodongJoinFragment;

/**
 * 
 * @Description: 个人活动主页面
 */
public class PersonHuoDongActivity extends BaseFragmentActivity implements View.OnClickListener{
	private Button join_tuangou_bt, collect_tuangou_bt;
	private FragmentManager fragmentManager;
	HuodongJoinFragment joinHuodong_fg;
	HuodongCollectFragment collectHuodong_fg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personhuodong);
		initView();
		initData();
	}
	private void initView() {
		join_tuangou_bt = (Button) findViewById(R.id.join_tuangou_bt);
		collect_tuangou_bt = (Button) findViewById(R.id.collect_tuangou_bt);
	}
	
	private void initData() {
		initTopBarForLeft("我的活动");
		fragmentManager = getSupportFragmentManager();
		// Fragments are looked up by tag first, so when the activity is recreated the instances
		// that FragmentManager restored are reused instead of a second pair being stacked into the
		// frame.
		joinHuodong_fg = (HuodongJoinFragment) fragmentManager.findFragmentByTag("joinHuodong_fg");
		collectHuodong_fg = (HuodongCollectFragment) fragmentManager.findFragmentByTag("collectHuodong_fg");
		// If either fragment is missing, both are created again. The collect fragment is added and
		// then hidden before the join fragment is added, so the join list is the one shown first.
		if (joinHuodong_fg == null || collectHuodong_fg == null) {
			joinHuodong_fg = new HuodongJoinFragment();
			collectHuodong_fg = new HuodongCollectFragment();
			fragmentManager.beginTransaction().add(R.id.frame, collectHuodong_fg, "collectHuodong_fg").commit();
			fragmentManager.beginTransaction().hide(collectHuodong_fg).commit();
			fragmentManager.beginTransaction().add(R.id.frame, joinHuodong_fg, "joinHuodong_fg").commit();
		}
		join_tuangou_bt.setOnClickListener(this);
		collect_tuangou_bt.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Each tap hides one fragment and shows the other in a single committed transaction, so
		// the frame never shows both at once. The tapped button gets the first colour and the
		// other button gets the second.
		switch (v.getId()) {
		case R.id.join_tuangou_bt:
			join_tuangou_bt.setTextColor(Color.parseColor("#FFB402"));
			collect_tuangou_bt.setTextColor(Color.parseColor("#322C2C"));
			transaction.hide(collectHuodong_fg);
			transaction.show(joinHuodong_fg);
			transaction.commit();
			break;
		case R.id.collect_tuangou_bt:
			collect_tuangou_bt.setTextColor(Color.parseColor("#FFB402"));
			join_tuangou_bt.setTextColor(Color.parseColor("#322C2C"));
			transaction.hide(joinHuodong_fg);
			transaction.show(collectHuodong_fg);
			transaction.commit();
			break;
		default:
			break;
		}
	}
}
