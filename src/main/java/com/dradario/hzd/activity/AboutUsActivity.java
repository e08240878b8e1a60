/*
 * Shows the activity_aboutus layout under a top bar set up by initTopBarForLeft with the title
 * 关于我们.
 */
package com.dradario.hzd.activity;

import android.os.Bundle;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.R;

public class AboutUsActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initTopBarForLeft("关于我们");
	}
}
