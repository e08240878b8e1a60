/*
 * Shows the buyer's own orders on five titled pages: all, unpaid, awaiting service, awaiting
 * review and refund. It reuses activity_orders and OrdersPagerAdapter from the seller's screen.
 * Titles and fragments are passed in matching order, so adding a page means adding a title and a
 * fragment at the same position.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;
import com.dradario.hzd.fragment.PersonalAllOrdersFragment;
import com.dradario.hzd.fragment.PersonalMoneyBackFragment;
import com.dradario.hzd.fragment.PersonalUnContentOrdersFragment;
import com.dradario.hzd.fragment.PersonalUnServerOrdersFragment;
import com.dradario.hzd.fragment.PersonalUnpayOrderFragment;
import com.dradario.hzd.views.adapter.OrdersPagerAdapter;

/**
 * 我的订单（买家）
 */
public class PersonCenterOrdersActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
		initTopBarForLeft("我的订单");
		new OrdersPagerAdapter(this, new String[] { "全部", "待付款", "待服务", "待评价", "退款" },
				PersonalAllOrdersFragment.newInstance(), PersonalUnpayOrderFragment.newInstance(),
				PersonalUnServerOrdersFragment.newInstance(), PersonalUnContentOrdersFragment.newInstance(),
				PersonalMoneyBackFragment.newInstance());
	}
}
