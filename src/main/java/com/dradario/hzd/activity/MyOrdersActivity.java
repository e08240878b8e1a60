/*
 * Shows a seller's store orders on four titled pages: all, awaiting service, refund and closed.
 * The adapter receives the titles and fragments in matching order, so the nth title labels the nth
 * fragment. The adapter is built with this activity and is not kept in a field.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;
import com.dradario.hzd.fragment.MyAllOrdersFragment;
import com.dradario.hzd.fragment.MyClosedOrdersFragment;
import com.dradario.hzd.fragment.MyMoneyBackOrderFragment;
import com.dradario.hzd.fragment.MyUnServerOrdersFragment;
import com.dradario.hzd.views.adapter.OrdersPagerAdapter;

/**
 * 店铺订单管理（卖家）
 */
public class MyOrdersActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
		initTopBarForLeft("订单管理");
		new OrdersPagerAdapter(this, new String[] { "全部", "待服务", "退款", "已关闭" },
				MyAllOrdersFragment.newInstance(), MyUnServerOrdersFragment.newInstance(),
				MyMoneyBackOrderFragment.newInstance(), MyClosedOrdersFragment.newInstance());
	}
}
