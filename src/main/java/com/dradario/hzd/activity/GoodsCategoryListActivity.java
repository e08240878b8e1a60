/*
 * Lists the merchant's goods categories, loads them from the server when the screen opens, and
 * lets the user add a new one through a dialog. Each request puts the endpoint, its parameters and
 * the user's token into a JSON object. That object is encrypted through ClientEncryptionPolicy and
 * posted together with the session id and IV. Each HTTP callback passes the raw reply to mHandler,
 * and the message's what code names the request and its outcome. mHandler parses the reply,
 * changes all_goods_categorys in place and refreshes the adapter that shares that list; the
 * adapter is given mHandler as well.
 */
package com.dradario.hzd.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.GoodsCategory;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.GoodsCategoryAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         功能：商户后台--商品分类
 * 
 */
public class GoodsCategoryListActivity extends BaseFragmentActivity{
	/**
	 * Set to true after each successful add, edit or delete; being static, it outlives this
	 * activity, and nothing here sets it back to false.
	 */
	public static boolean isNeedUpdata = false;
	private ListView goods_category_lv;
	private GoodsCategoryAdapter adapter;
	private Button add_goods_category_bt;
	/**
	 * The adapter holds this same list, so the handler must change it in place and then call
	 * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<GoodsCategory> all_goods_categorys;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodscategorylist);
		// The list has to exist before the adapter that wraps it is built.
		all_goods_categorys = new ArrayList<GoodsCategory>();
		adapter = new GoodsCategoryAdapter(this, all_goods_categorys,mHandler);
		// initView must run before initData, because initData sets the adapter and listener on the
		// views that initView finds.
		initView();
		initData();
		// Case 101 only appends and never clears, so fetching a second time would add every
		// category again.
		getAllGoodsCategoryInfos();
	}
	
	private void initView(){
		goods_category_lv = (ListView)findViewById(R.id.goods_category_lv);
		add_goods_category_bt = (Button)findViewById(R.id.add_goods_category_bt);
	}
	
	private void initData(){
		initTopBarForLeft("分类管理");
		goods_category_lv.setAdapter(adapter);
		add_goods_category_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AddGoodsCategoryDialog(GoodsCategoryListActivity.this).show();
			}
		});
	}
	/*
	 * 添加分类
	 */
	public void addGoodsCategory(String Category_name){
		// Builds the same encrypted envelope as getAllGoodsCategoryInfos; only the endpoint and
		// the name field differ.
		HashMap<String, String> map = new HashMap<String, String>(); 
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/s_category_edit");
			json.put("name", Category_name);
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			// The encrypted JSON is URL-encoded as UTF-8 before it goes into the form field.
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A success reply reaches the handler as 109 and a failure as 110. The progress bar was
		// already shown by the dialog, and handleMessage hides it.
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/s_category_edit", map, null, new HttpReturn() {
			
			@Override
			public void SuccessReturn(String result) {
				LogUtil.e("ME",result);
				Message message = mHandler.obtainMessage();
				message.what = 109;
				message.obj = result;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void FailReturn(String result) {
				LogUtil.e("ME",result);
				Message message = mHandler.obtainMessage();
				message.what = 110;
				message.obj = result;
				mHandler.sendMessage(message);
			}
		});
	}
	/*
	 * 获取所有可用分类
	 */
	public void getAllGoodsCategoryInfos(){
		// Hidden again by handleMessage when the reply arrives.
		showProgressBar(true, "加载中...");
		HashMap<String, String> map = new HashMap<String, String>(); 
		JSONObject json = new JSONObject();
		try {
			json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/s_category");
			json.put("page", "1");
			// Page 1 with a page size of Integer.MAX_VALUE, sent as the string "2147483647", so a
			// single request asks for every category.
			json.put("pagesize", String.valueOf(Integer.MAX_VALUE));
			json.put("token", HzdApplication.getInstance().getUsers().getToken());
			String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
			map.put("security_session_id", HzdApplication.getSession_id());
			map.put("data", edata1);
			map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A success reply reaches the handler as 101 and a failure as 102.
		HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/s_category", map, null, new HttpReturn() {
			
			@Override
			public void SuccessReturn(String result) {
				LogUtil.e("ME","获得全部类别>"+result);
				Message message = mHandler.obtainMessage();
				message.obj = result;
				message.what = 101;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void FailReturn(String result) {
				LogUtil.e("ME","获得全部类别>"+result);
				Message message = mHandler.obtainMessage();
				message.obj = result;
				message.what = 102;
				mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * The window is sized and centred in onCreate, after the content view is set.
	 */
	public class AddGoodsCategoryDialog extends Dialog{
		Context context;
		public AddGoodsCategoryDialog(Context context) {
			super(context,R.style.loadingDialogStyle);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_addgoodscategory, null);
			setContentView(layout);
			final EditText add_goods_category_et = (EditText)layout.findViewById(R.id.add_goods_category_et);
			Button add_goods_category_bt = (Button)layout.findViewById(R.id.add_goods_category_bt);
			add_goods_category_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// getText().toString() does not return null, so the check below amounts to an
					// emptiness test after trimming; for example, "  " trims to "" and shows the
					// toast.
					String add_goods_category = add_goods_category_et.getText().toString().trim();
					if(add_goods_category!=null&&!add_goods_category.equals("")){
						// The dialog closes before the progress bar appears and the add request is
						// sent.
						dismiss();
						showProgressBar(true, "加载中...");
						addGoodsCategory(add_goods_category);
					}else{
						showToast("分类名称不能为空");
					}
					
				}
			});
			
			
			Window dialogWindow = this.getWindow();
			WindowManager m = dialogWindow.getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
			dialogWindow.setGravity(Gravity.CENTER);
			// Integer division happens before the multiplication. On a 1920-pixel-high screen,
			// 1920/16 is 120, and times 5 that gives 600.
			p.height = (int) (d.getHeight() / 16 * 5); // 高度设置为屏幕的5/16
			// On a 1080-pixel-wide screen, 1080/6 is 180, and times 5 that gives 900.
			p.width = (int) (d.getWidth() / 6 * 5); // 宽度设置为屏幕的5/6
			dialogWindow.setAttributes(p);
			this.setCanceledOnTouchOutside(true);
		}
		
	}

	/**
	 * A Handler built with no arguments is tied to the looper of the thread that creates the
	 * activity, so the list is changed on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Every message hides the progress bar first, including codes that fall to default.
			showProgressBar(false);
			switch (msg.what) {
			// 获取分类列表成功
			case 101:
				try {
					String all_goods_category_str = (String) msg.obj;
					JSONObject json = new JSONObject(all_goods_category_str);
					// optInt gives 0 when status is missing, which falls to the last branch. The
					// other cases use getInt, which throws, and their catch shows a toast.
					int status = json.optInt("status");
					// When shakeHandCheck accepts the status, a toast is shown and the method
					// returns before anything in data is read.
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
						return;
					}
					if (status == 1) {
						JSONObject data = json.getJSONObject("data");
						JSONArray category_list = data.getJSONArray("category_list");
						for (int i = 0; i < category_list.length(); i++) {
							// Each entry must have category_id and name; getInt or getString
							// throws when either is missing.
							JSONObject categoryJson = (JSONObject) category_list.get(i);
							int category_id = categoryJson.getInt("category_id");
							String name = categoryJson.getString("name");
							GoodsCategory goodCategory = new GoodsCategory(category_id, name, false);
							all_goods_categorys.add(goodCategory);
						}
						
						adapter.notifyDataSetChanged();
					}else if(status == -1){
						// Status -1 opens the re-login dialog and leaves the list as it is.
						HzdApplication.showReloginDialog(GoodsCategoryListActivity.this, true);
					} else {
						JSONObject data = json.getJSONObject("data");
						// optString returns an empty string when text is missing, so the toast is
						// still shown.
						String text = data.optString("text");
						showToast(text);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 102:
				// A failure reply's text is shown to the user as it arrived.
				String all_goods_category_fail_str = (String) msg.obj;
				showToast(all_goods_category_fail_str);
				break;
			// 修改分类成功，arg1 为列表位置
			case 107:
				try {
					// arg1 must be a valid index into all_goods_categorys. Only JSONException is
					// caught here.
					int positon = msg.arg1;
					String add_category_result = (String)msg.obj;
					JSONObject json = new JSONObject(add_category_result);
					int status = json.getInt("status");
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
						return;
					}
					if(status==1){
						JSONObject data = json.getJSONObject("data");
						String name = data.getString("name");
						int category_id = data.getInt("category_id");
						GoodsCategory goodCategory = new GoodsCategory(category_id, name, false);
						// Replaces the entry at that index with the id and name from the server's
						// reply, passing false as the third argument.
						all_goods_categorys.set(positon, goodCategory);
						adapter.notifyDataSetChanged();
						isNeedUpdata = true;
						
					}else if(status==-1){
						HzdApplication.showReloginDialog(GoodsCategoryListActivity.this, true);
					}else{
						JSONObject data = json.getJSONObject("data");
						String text = data.getString("text");
						showToast(text);
					}
				} catch (JSONException e) {
					showToast("网络异常");
				}
			break;
			case 108:
				// Failure text for code 108, shown as it arrived.
				String alert_false_result = (String)msg.obj;
				showToast(alert_false_result);
				break;
			// 添加分类成功
			case 109:
				try {
					String add_category_result = (String)msg.obj;
					JSONObject json = new JSONObject(add_category_result);
					int status = json.getInt("status");
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
						return;
					}
					if(status==1){
						JSONObject data = json.getJSONObject("data");
						String name = data.getString("name");
						int category_id = data.getInt("category_id");
						GoodsCategory goodCategory = new GoodsCategory(category_id, name, false);
						// A new category goes at the end of the list, after those loaded by case
						// 101.
						all_goods_categorys.add(goodCategory);
						adapter.notifyDataSetChanged();
						isNeedUpdata = true;
					}else if(status==-1){
						HzdApplication.showReloginDialog(GoodsCategoryListActivity.this, true);
					}else{
						JSONObject data = json.getJSONObject("data");
						String text = data.getString("text");
						showToast(text);
					}
				} catch (JSONException e) {
					showToast("网络异常");
				}
			break;
			case 110:
				// Failure text for an add request, shown as it arrived.
				String add_false_result = (String)msg.obj;
				showToast(add_false_result);
				break;
			case 112:
				// Failure text for code 112, shown as it arrived.
				String delete_false_result = (String)msg.obj;
				showToast(delete_false_result);
				break;
			// 删除分类成功，arg1 为列表位置
			case 111:
				try {
					String delete_category_result = (String)msg.obj;
					int position = msg.arg1;
					JSONObject json = new JSONObject(delete_category_result);
					int status = json.getInt("status");
					if (PublicUtils.shakeHandCheck(status)) {
						showToast("请求数据中...");
						return;
					}
					if(status == 1){
						// position is an int, so remove drops the element at that index rather
						// than a matching object.
						all_goods_categorys.remove(position);
						adapter.notifyDataSetChanged();
						showToast("删除成功");
						isNeedUpdata = true;
					}else if(status==-1){
						HzdApplication.showReloginDialog(GoodsCategoryListActivity.this, true);
					}else{
						JSONObject data = json.getJSONObject("data");
						String text = data.getString("text");
						showToast(text);
					}
				} catch (JSONException e) {
					showToast("网络异常");
				}
				break;
			default:
				break;
			}
		};
	};
}
