/*
 * Provides the screen for adding a service item: the user picks a picture from the gallery or
 * camera, fills in name, price and description, and chooses a category from a drop-down whose
 * entries come from the server. All three requests (list categories, add a category, add a
 * service) build the same envelope: a JSON object with target_api and the user's token is
 * encrypted by ClientEncryptionPolicy, URL-encoded, and posted with the session id and iv. Each
 * HttpReturn callback only forwards the raw response string to mHandler under a message code
 * (101/102, 1/0, 109/110), and the handler parses it and updates the UI. The category list, the
 * selected category id and the chosen picture file with its rotation are fields shared between the
 * listeners, the result callback and the handler.
 */
package com.dradario.hzd.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.GoodsCategory;
import com.dradario.hzd.utils.FileUtil;
import com.dradario.hzd.utils.HttpReturn;
import com.dradario.hzd.utils.HttpUtil;
import com.dradario.hzd.utils.ImageUtil;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.adapter.GoodsCategorySimpleAdapter;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGoodsActivity extends BaseFragmentActivity {

		  /**
		   * Root view inflated in onCreate; the photo chooser popup is anchored to its bottom
		   * edge.
		   */
		  private View layout_view;
		  private ImageView goodspic_iv;
		  /**
		   * Thumbnail of the last picture picked; stays null until a pick succeeds, and submission
		   * is refused while it is null or zero-length.
		   */
		  private File myFile;
		  /**
		   * Rotation of the picked picture: read from the file for camera shots, reset to 0 for
		   * gallery picks, and sent as a string.
		   */
		  private int degree;
		  private Button goods_addcommit_bt;
		  private EditText goods_name_et,goods_price_et,goods_desc_et;
		  /**
		   * Set to "addgoods" plus the current millis on each gallery or camera click, so every
		   * pick gets a fresh file name that onActivityResult rebuilds.
		   */
		  private String localImageID;
		  private TextView goods_category_tv;
		  private View intelligenceContentView;
		  private LinearLayout intelligence_menu_rl;
		  private ListView intelligence_menu_lv;
		  private PopupWindow categoryPopuWindow;
		  /**
		   * Id of the selected category as a string; filled with the first category when the list
		   * loads or by a tap in the drop-down, and null until then, which blocks submission.
		   */
		  private String goods_categoryId;
		  /**
		   * Created lazily by openPopuWindow, so it is null until the drop-down is first opened.
		   */
		  private GoodsCategorySimpleAdapter goodsCategoryPopAdapter;
		  /**
		   * Single list backing the drop-down adapter; the handler only appends to it (cases 101
		   * and 1), and nothing in this class removes entries.
		   */
		  private ArrayList<GoodsCategory> all_goods_categorys;
		  /**
		   * Static flag set to true after a category or a service is added successfully; this
		   * class never sets it back to false.
		   */
		  public static boolean isNeedUpdata = false;
		  
		@SuppressWarnings("deprecation")
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		    layout_view = getLayoutInflater().inflate(R.layout.activity_addgoods, null);
		    setContentView(layout_view);
		    // The list must exist before the category request goes out, because its response is
		    // appended to it on the handler.
		    all_goods_categorys = new ArrayList<GoodsCategory>();
		    initView();
		    initData();
		    // Every handler message hides the progress bar first, so it stays up until the
		    // category response or failure arrives.
		    showProgressBar(true,"加载中...");
		    getAllGoodsCategoryInfos();
		}

		private void initView() {
			goodspic_iv=(ImageView) findViewById(R.id.goodspic_iv);
			goods_name_et=(EditText) findViewById(R.id.goods_name_et);
			goods_price_et=(EditText) findViewById(R.id.goods_price_et);
			goods_desc_et=(EditText) findViewById(R.id.goods_desc_et);
			goods_addcommit_bt=(Button) findViewById(R.id.goods_addcommit_bt);
			goods_category_tv=(TextView) findViewById(R.id.goods_category_tv);
		}

		private void initData() {
			initTopBarForLeft("添加服务");
			goodspic_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicPop();
				}
			});
			goods_category_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPopuWindow(goods_category_tv);
				}
			});
			// Checks run in a fixed order (name, price, description, category, picture) on trimmed
			// text, and the first empty one shows its toast and stops; e.g. name "Tea" with a
			// price of only spaces yields the price toast.
			goods_addcommit_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String goods_name=goods_name_et.getText().toString().trim();
					String goods_price=goods_price_et.getText().toString().trim();
					String goods_desc=goods_desc_et.getText().toString().trim();
					if(goods_name!=null&&!goods_name.equals("")){
						if(goods_price!=null&&!goods_price.equals("")){
							if(goods_desc!=null&&!goods_desc.equals("")){
								if(goods_categoryId!=null&&!goods_categoryId.equals("")){
									// A zero-length file counts as no picture, as does null.
									if(myFile!=null&&myFile.length()!=0){
										showProgressBar(true,"加载中...");
										// The description goes first because add_Goods takes
										// summary, price, name in that order.
										add_Goods(goods_desc, goods_price, goods_name, goods_categoryId, String.valueOf(degree), myFile);
									}else {
										showToast("未上传服务图片");
									}
								}else {
									showToast("未选择服务分类");
								}
							}else {
								showToast("未填写服务描述");
							}
						}else {
							showToast("未填写服务价格");
						}
					}else {
						showToast("未填写服务名称");
					}
				}
			});
		}
		private void showPicPop() {
			View popView = getLayoutInflater().inflate(R.layout.pop_choose_photo, null);
			Button photostore_bt=(Button) popView.findViewById(R.id.photostore_bt);
			Button takephoto_bt=(Button) popView.findViewById(R.id.takephoto_bt);
			Button cancel_bt=(Button) popView.findViewById(R.id.cancel_bt);
			// The popup spans the full window width and wraps its height; focusable so the buttons
			// receive input.
			final PopupWindow pop=new PopupWindow(popView, PixelUtil.getWindowWid(this), ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setContentView(popView);
			pop.setFocusable(true);
			pop.setBackgroundDrawable(new ColorDrawable(0xffdfdfdf));
			pop.showAtLocation(layout_view, Gravity.BOTTOM, 0, 0);
			photostore_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Gallery path: request code 400, and the picked Uri is later copied to a file
					// named from this id.
					localImageID = "addgoods"+System.currentTimeMillis();
					Intent intent = new Intent();  
		    		intent.setType("image/*");  
		    		intent.setAction(Intent.ACTION_GET_CONTENT); 
		    		intent.putExtra("outputX", 256);
		     		intent.putExtra("outputY", 256);
		    		AddGoodsActivity.this.startActivityForResult(intent, 400);
		    		pop.dismiss();
				}
			});
			takephoto_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The camera writes to FileUtil.APP_DIR/localImageID.png via EXTRA_OUTPUT, and
					// request code 300 reads that same path back.
					localImageID = "addgoods"+System.currentTimeMillis();
					String PHOTO_NAME=localImageID+".png";
					Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,  
                            Uri.fromFile(new File(FileUtil.APP_DIR + File.separator + PHOTO_NAME)));  
                    AddGoodsActivity.this.startActivityForResult(intent, 300); 
					pop.dismiss();
				}
			});
			cancel_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
		}
		/**
		 * Only RESULT_OK is handled; a cancelled pick leaves myFile and degree as they were.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			if(resultCode==RESULT_OK){
				if (requestCode==300) {
					// The path must match the one passed as EXTRA_OUTPUT in the camera click,
					// since both derive from localImageID.
					File file = new File(FileUtil.APP_DIR, localImageID+".png");
    			// A zero-length file means the camera wrote nothing, so the previous picture is
    			// kept.
    			if(file!=null&&file.length()>0){
   					// The rotation is read from the camera file before toThumbnail replaces
   					// myFile. It is sent to the server as the "degree" field.
   					degree=ImageUtil.readPictureDegree(file.getAbsolutePath()); 
   					myFile = FileUtil.toThumbnail(file);
       		    	LogUtil.e("ME","图片选择角度"+degree);
       				FileUtil.File2ImageView(myFile,goodspic_iv);
    			}
				}else if(requestCode==400){
					   Uri uri=data.getData();
		                // Copies the gallery content into a local file so it can be thumbnailed
		                // and uploaded like a camera shot.
		                File file=FileUtil.Uri2file(this, uri, localImageID+".png");
		                if(file!=null){
		                    LogUtil.e("Picinfo", file.getName());
		 	                myFile = FileUtil.toThumbnail(file);
		 	                // Gallery picks are sent with rotation 0, overwriting any angle left
		 	                // by an earlier camera shot.
		 	                degree=0;
		                    FileUtil.File2ImageView(myFile, goodspic_iv);
		                }	
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * Receives every network callback; handleMessage runs on the looper this Handler was
		 * created on, so views are touched from there and never from the callbacks.
		 */
		private Handler mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				showProgressBar(false);
				switch (msg.what) {
				// Response to adding a category: shakeHandCheck is tested first, then status 1 is
				// success, -1 asks for a new login, and anything else shows data.text.
				case 1://添加商品分类成功
					try {
						String add_category_result=(String) msg.obj;
						JSONObject json=new JSONObject(add_category_result);
		                // getInt throws when "status" is missing, and that JSONException is
		                // caught below, where a failure toast is shown to the user.
		                int status=json.getInt("status");
		                if(PublicUtils.shakeHandCheck(status)){
		                	showToast("请求数据中...");   
		                }else if(status == 1){
		                	JSONObject data=json.getJSONObject("data");
		                	String name=data.getString("name");
		                	int category_id=data.getInt("category_id");
		                	GoodsCategory goodCategory=new GoodsCategory(category_id,name,false);
		                	// The new category is appended and shown in the drop-down but is not
		                	// selected; goods_categoryId keeps its old value.
		                	all_goods_categorys.add(goodCategory);
		                	// Reached only through the dialog opened from the drop-down footer, so
		                	// the adapter already exists here.
		                	goodsCategoryPopAdapter.notifyDataSetChanged();
		                	isNeedUpdata=true;
		                }else if(status == -1){
			 				HzdApplication.showReloginDialog(AddGoodsActivity.this, true);
			 			}else{
		                	JSONObject data=json.getJSONObject("data");
		        		    String text=data.getString("text");
		            		showToast(text);
		                }
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("添加服务分类失败");
					}
					break;
				// Transport failure: the raw failure string from HttpUtil is shown as-is.
				case 0://添加商品分类失败
					String add_false_result=(String) msg.obj;
            		showToast(add_false_result);
					break;
				case 101:
					try {
						String all_goods_category_str=(String) msg.obj;
						JSONObject json=new JSONObject(all_goods_category_str);
		                // optInt gives 0 for a missing status instead of throwing, unlike case 1.
		                int status=json.optInt("status");
		                if(PublicUtils.shakeHandCheck(status)){
		                	showToast("请求数据中...");   
		                }else if(status == 1){
		                	JSONObject data=json.getJSONObject("data");
		                	JSONArray category_list=data.getJSONArray("category_list");
		                	for (int i = 0; i < category_list.length(); i++) {
		                		JSONObject categoryJson=(JSONObject) category_list.get(i);
		                		int category_id=categoryJson.getInt("category_id");
		                		String name=categoryJson.getString("name");
		                		GoodsCategory goodCategory=new GoodsCategory(category_id,name,false);
		        				all_goods_categorys.add(goodCategory);
							}
		                	// Preselects the first entry; e.g. a response listing ids 3 "A" and 7
		                	// "B" sets goods_categoryId to "3" and the label to "A".
		                	if (all_goods_categorys.size()>0) {
		                		//默认选择第一个
		                		goods_categoryId=String.valueOf(all_goods_categorys.get(0).getCategory_id());
		        				goods_category_tv.setText(all_goods_categorys.get(0).getName());
							}
		                	// The adapter may not exist yet if the drop-down has never been
		                	// opened; when it is built later it reads the same list.
		                	if (goodsCategoryPopAdapter!=null) {
								goodsCategoryPopAdapter.notifyDataSetChanged();
							}
		                }else if(status == -1){
			 				HzdApplication.showReloginDialog(AddGoodsActivity.this, true);
			 			}else{
		                	JSONObject data=json.getJSONObject("data");
			 		        String text= data.optString("text");
			            	showToast(text);
		                }
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 102:
					String category_fail=(String) msg.obj;
            		showToast(category_fail);
					break;
				case 109://添加商品成功
					try {
						String addgoods_result=(String) msg.obj;
						JSONObject json=new JSONObject(addgoods_result);
		                // The default of -1 routes a response without status to the relogin
		                // dialog.
		                int status=json.optInt("status",-1);
		                if(PublicUtils.shakeHandCheck(status)){
		                	showToast("请求数据中...");   
		                }else if(status == 1){
		                	// The result is unused, but a missing data object throws here and
		                	// shows the failure toast instead of reporting success.
		                	json.getJSONObject("data");
		                	showToast("添加商品成功");
		                	isNeedUpdata=true;
		        			// Closing the screen follows the success toast; isNeedUpdata is
		        			// already true by then.
		        			finish();
		                }else if(status == -1){
			 				HzdApplication.showReloginDialog(AddGoodsActivity.this, true);
			 			}else{
		                	JSONObject data=json.getJSONObject("data");
			 		        String text= data.optString("text","");
			            	showToast(text);
		                }
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("添加服务失败");
					}
					break;
				// Upload failure: shows the failure string and keeps the form, so the user can
				// submit again.
				case 110://添加商品失败
					String addgoods_false_result=(String) msg.obj;
            		showToast(addgoods_false_result);
					break;
				default:
					break;
				}
			}; 
    	};  
		/**
		 * Fetches all categories in one page; pagesize is Integer.MAX_VALUE sent as the string
		 * "2147483647".
		 */
		public void getAllGoodsCategoryInfos(){
			showProgressBar(true,"加载中...");
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject json = new JSONObject();
			try {
			    json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/s_category");
			    json.put("page", "1");
			    json.put("pagesize", String.valueOf(Integer.MAX_VALUE));
			    json.put("token", HzdApplication.getInstance().getUsers().getToken());
			    // The JSON is encrypted, then URL-encoded; the iv sent beside it is read from the
			    // same policy singleton after encrypting.
			    String edata = ClientEncryptionPolicy.getInstance().encrypt(json);
			    String edata1 = URLEncoder.encode(edata, "utf-8");
			    map.put("security_session_id", HzdApplication.getSession_id());
			    map.put("data",edata1);
			    map.put("iv",ClientEncryptionPolicy.getInstance().getIV());
			} catch (Exception e) {
			    e.printStackTrace();
			}
			// Null file map: a plain form post carrying only the encrypted envelope.
			HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/s_category", map, null, new HttpReturn() {

				@Override
				public void SuccessReturn(String result) {
					LogUtil.e("ME", "获得全部类别>"+result);
					Message message=mHandler.obtainMessage();
					message.obj=result;
					message.what=101;
					mHandler.sendMessage(message);
				}

				@Override
				public void FailReturn(String result) {
					LogUtil.e("ME", "获得全部类别>"+result);
					Message message=mHandler.obtainMessage();
					message.obj=result;
					message.what=102;
					mHandler.sendMessage(message);
				}
			});
		}
		/**
		 * Same envelope as the category list request, carrying only the new name; the response
		 * reaches the handler as code 1 or 0.
		 */
		public void addGoodsCategory(String Category_name){
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject json = new JSONObject();
			try {
			    json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/s_category_edit");
			    json.put("name", Category_name);
			    json.put("token", HzdApplication.getInstance().getUsers().getToken());
			    String edata = ClientEncryptionPolicy.getInstance().encrypt(json);
			    String edata1 = URLEncoder.encode(edata, "utf-8");
			    map.put("security_session_id", HzdApplication.getSession_id());
			    map.put("data",edata1);
			    map.put("iv",ClientEncryptionPolicy.getInstance().getIV());
			} catch (Exception e) {
			    e.printStackTrace();
			}
			HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/s_category_edit", map, null, new HttpReturn() {

				@Override
				public void SuccessReturn(String result) {
					LogUtil.e("ME", result);
					Message message=mHandler.obtainMessage();
					message.what=1;
					message.obj=result;
					mHandler.sendMessage(message);
				}

				@Override
				public void FailReturn(String result) {
					LogUtil.e("ME", result);
					Message message=mHandler.obtainMessage();
					message.what=0;
					message.obj=result;
					mHandler.sendMessage(message);
				}
			});
		}
		/**
		 * 添加服务(商品)
		 * @param summary  商品描述
		 * @param price    商品价格
		 * @param service_name     商品名称
		 * @param category  商品分类
		 * @param degree   图片方向
		 * @param file      图片文件
		 */
		public void add_Goods(String summary, String price, String service_name, String category, String degree, File file){
			// Every form field travels inside the encrypted JSON; only the picture goes outside
			// it.
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject json = new JSONObject();
			try {
			    json.put("target_api", "http://203.0.113.10:8084/e/v/personal/smgr/service_edit");
			    json.put("summary", summary);
			    json.put("price", price);
			    json.put("service_name", service_name);
			    json.put("category_id", category);
			    json.put("degree", degree);
			    json.put("token", HzdApplication.getInstance().getUsers().getToken());
			    String edata = ClientEncryptionPolicy.getInstance().encrypt(json);
			    String edata1 = URLEncoder.encode(edata, "utf-8");
			    map.put("security_session_id", HzdApplication.getSession_id());
			    map.put("data",edata1);
			    map.put("iv",ClientEncryptionPolicy.getInstance().getIV());
			} catch (Exception e) {
			    e.printStackTrace();
			}
			HashMap<String, File> files = new HashMap<String,File>();
		    // The picture is attached under the part name "img", apart from the encrypted data
		    // field.
		    files.put("img", file);
		    HttpUtil.PostRequest("http://203.0.113.10:8084/e/v/personal/smgr/service_edit", map, files, new HttpReturn() {

				@Override
				public void SuccessReturn(String result) {
					LogUtil.e("ME", result);
					Message message=mHandler.obtainMessage();
					message.obj=result;
					message.what=109;
					mHandler.sendMessage(message);
				}

				@Override
				public void FailReturn(String result) {
					LogUtil.e("ME", result);
					Message message=mHandler.obtainMessage();
					message.obj=result;
					message.what=110;
					mHandler.sendMessage(message);
				}
			});
		}
		/**
		 * Builds the drop-down once and reuses it on later calls; its width is the anchor's
		 * measured width at the first opening.
		 */
		private void openPopuWindow(View parent) { 
			if(categoryPopuWindow==null){
				intelligenceContentView = LayoutInflater.from(this).inflate(R.layout.pop_goodscategory_simple_layout, null);
				categoryPopuWindow = new PopupWindow(intelligenceContentView);
				categoryPopuWindow.setWidth(parent.getMeasuredWidth());
				LogUtil.e("ME", "宽度"+parent.getMeasuredWidth());
				categoryPopuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);	
				intelligence_menu_rl = (LinearLayout) intelligenceContentView.findViewById(R.id.classify_menu_rl);
				intelligence_menu_lv = (ListView) intelligenceContentView.findViewById(R.id.intelligence_menu_lv);
				// The adapter wraps the shared list itself, so appends from the handler show up
				// after notifyDataSetChanged.
				goodsCategoryPopAdapter = new GoodsCategorySimpleAdapter(AddGoodsActivity.this,all_goods_categorys);
				View add_goodscategory=getLayoutInflater().inflate(R.layout.goodscategory_add_layout, null);
				add_goodscategory.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						categoryPopuWindow.dismiss();
						new AddGoodsCategoryDialog(AddGoodsActivity.this).show();
					}
				});
				// The footer is added before setAdapter, which older ListView versions require for
				// footers to appear.
				intelligence_menu_lv.addFooterView(add_goodscategory);
				intelligence_menu_lv.setAdapter(goodsCategoryPopAdapter);
				intelligence_menu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						categoryPopuWindow.dismiss();
						goods_category_tv.setText(all_goods_categorys.get(position).getName());
						goods_categoryId= all_goods_categorys.get(position).getCategory_id()+"";
					}
				});
				// A background drawable together with outside-touchable and focusable lets a tap
				// outside the popup close it.
				Drawable drawable = getResources().getDrawable(android.R.color.transparent);
				categoryPopuWindow.setBackgroundDrawable(drawable);
				categoryPopuWindow.setOutsideTouchable(true);
				categoryPopuWindow.setFocusable(true);
				categoryPopuWindow.update();
				categoryPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						categoryPopuWindow.dismiss();
					}
				});
				// Tapping the popup's root layout outside the list also closes it.
				intelligence_menu_rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						categoryPopuWindow.dismiss();
					}
				});
			}
			categoryPopuWindow.showAsDropDown(parent);
		}
	/**
	 * Inner (non-static) class so its button can call the activity's showProgressBar and
	 * addGoodsCategory directly.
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
			View dialog_layout=LayoutInflater.from(context).inflate(R.layout.dialog_addgoodscategory, null);
			setContentView(dialog_layout);
			final EditText add_goods_category_et=(EditText) dialog_layout.findViewById(R.id.add_goods_category_et);
			Button add_goods_category_bt=(Button) dialog_layout.findViewById(R.id.add_goods_category_bt);
			add_goods_category_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String add_goods_category=add_goods_category_et.getText().toString().trim();
					// An empty or blank name keeps the dialog open with a toast; a valid one
					// closes the dialog before the request starts.
					if(add_goods_category!=null&&!add_goods_category.equals("")){
						dismiss();
						showProgressBar(true,"加载中...");
						addGoodsCategory(add_goods_category);
					}else {
						showToast("分类名称不能为空");
					}
				}
			});
			Window dialogWindow = getWindow();
			WindowManager m = dialogWindow.getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
			dialogWindow.setGravity(Gravity.CENTER);
			// Integer arithmetic: a 1920-pixel-high screen gives 1920/16 = 120, times 5 = 600
			// pixels.
			p.height = (int) (d.getHeight() / 16 * 5); // 高度设置为屏幕的5/16
			// Likewise, a width of 1080 gives 1080/6 = 180, times 5 = 900 pixels.
			p.width = (int) (d.getWidth() / 6 * 5); // 宽度设置为屏幕的5/6
			dialogWindow.setAttributes(p);
			setCanceledOnTouchOutside(true);
		}
	}
}
