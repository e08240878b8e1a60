/*
 * Shows the first of the entrance acts as an image and links two tiles to the detail screens of
 * the first two acts. getData sends a post with no parameters. Its callbacks pass the raw reply to
 * mHandler as 101 on success or 102 on failure. The handler then parses the reply, loads the image
 * and attaches the tile listeners. The back method closes the screen, and afterhuodong opens the
 * list of past acts.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.ActSimpleInfo;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuoDongActivity extends BaseFragmentActivity {
	/**
	 * These tiles have no click listener until a successful reply sets one.
	 */
	private View view1_v,view2_v;
	private ImageView huodong_img_iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong);
		initView();
		initData();
	}

	private void initView() {
		huodong_img_iv=(ImageView) findViewById(R.id.huodong_img_iv);
		view1_v=findViewById(R.id.view1_v);
		view2_v=findViewById(R.id.view2_v);
		
	}

	private void initData() {
		getData();
	}

	public void back(View view) {
		finish();
	}

	public void afterhuodong(View view) {
		Intent intent = new Intent(HuoDongActivity.this,
				HuodongPastListActivity.class);
		startActivity(intent);
	}
	public void getData(){
		showProgressBar(true, "加载中...");
		// No form map is sent, so this request carries no token or encrypted payload.
		HttpUtil.PostNORequest("http://203.0.113.10:8084/nv/activity/entrance", null, null, new HttpReturn() {
			
			@Override
			public void SuccessReturn(String result) {
				LogUtil.e("ME", "首页活动数据="+result);
				Message message = mHandler.obtainMessage();
				message.what = 101;
				message.obj = result;
				mHandler.sendMessage(message);
				
			}
			
			@Override
			public void FailReturn(String result) {
				Message message = mHandler.obtainMessage();
				message.what = 102;
				message.obj = result;
				mHandler.sendMessage(message);
			}
		});	
	}
	
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The progress bar shown in getData is hidden before either code is handled.
			showProgressBar(false);
			switch (msg.what) {
			case 101:
				JSONObject jsonObject;
				try {
					String result = (String) msg.obj;
					jsonObject = new JSONObject(result);
					// getInt throws when status is missing, and the catch below only prints the
					// stack trace.
					int status = jsonObject.getInt("status");
					if(status == 1){
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");;
						JSONArray acts_array = jsonObject2.getJSONArray("acts");
						ArrayList<ActSimpleInfo> actsinfos = new ArrayList<ActSimpleInfo>();
						for (int i = 0; i < acts_array.length(); i++) {
							JSONObject act_json = (JSONObject) acts_array.get(i);
							ActSimpleInfo info = new ActSimpleInfo();
							// optInt gives 0 when activity_id is missing, so the act is still
							// added to the list.
							info.setActivity_id(act_json.optInt("activity_id"));
							info.setImg(act_json.optString("img"));
							actsinfos.add(info);
						}
						// Only the first act's image is displayed, even when several acts are
						// returned.
						if (!actsinfos.isEmpty()) {
							ActSimpleInfo simpleInfo = actsinfos.get(0);
							
							ImageLoader.getInstance().displayImage(simpleInfo.getImg(), huodong_img_iv,HzdApplication.options);
						}
						// A tile gets its click listener only after a status 1 reply that loaded an
						// act for it; it opens the first or second of the loaded acts.
						if (actsinfos.size() > 0) view1_v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(HuoDongActivity.this, HuoDongDetailsActivity.class);
								intent.putExtra("activity_id", actsinfos.get(0).getActivity_id());
								startActivity(intent);
							}
						});
						if (actsinfos.size() > 1) view2_v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(HuoDongActivity.this, HuoDongDetailsActivity.class);
								intent.putExtra("activity_id",actsinfos.get(1).getActivity_id());
								startActivity(intent);
							}
						});
						
					}else {
						// Any status other than 1 reads data.text; getString throws when text is
						// missing, and the catch only prints the trace.
						JSONObject data = jsonObject.getJSONObject("data");
						showToast(data.getString("text"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 102:
				// A failure reply's text is shown as it arrived.
				String result_fail = (String) msg.obj;
				showToast(result_fail);
				break;
			default:
				break;

			}
		}
	};
}
