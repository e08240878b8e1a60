/*
 * Shows one merchant's detail screen. On every resume it posts the store id, plus the user id when
 * logged in, to a detail endpoint and parses the "data" JSON into a MerchantDetails. That object
 * fills the banner pager, logo, name, hours, summary, auth label, weekday markers, score, service
 * area and a paged grid of service staff. The same object stays in a field that onClick reads for
 * the map, claim/auth, call, share and error-report actions. It is also posted on the default
 * EventBus. A tap on a staff cell opens ShowWorkerDialog, whose pager starts at that worker's
 * index in the full staff list.
 */
package com.dradario.hzd.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dradario.hzd.BaseFragment;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.AuthChooseActivity;
import com.dradario.hzd.activity.LoginActivity;
import com.dradario.hzd.activity.ShowShopMapActivity;
import com.dradario.hzd.activity.ShowViewPagePicsActivity;
import com.dradario.hzd.models.AdvertisingData;
import com.dradario.hzd.models.MerchantDetails;
import com.dradario.hzd.models.MerchantServicePersonnel;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.StringUtils;
import com.dradario.hzd.utils.UmengShareUtil;
import com.dradario.hzd.utils.event.MerchantDetailsEvent;
import com.dradario.hzd.views.adapter.BaseListAdapter;
import com.dradario.hzd.views.adapter.ImagePagerAdapter;
import com.dradario.hzd.views.adapter.ViewHolder;
import com.dradario.hzd.views.widgets.AutoScrollViewPager;
import com.dradario.hzd.views.widgets.ScoreView;
import com.dradario.hzd.views.widgets.WorkerShowLinearLayout;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * fragment_merchant_details界面展示
 */
public class MerchantDetailsFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Host activity, captured in onCreateView and used as the Context for every intent, dialog and
	 * adapter here, so it is null until the view has been created.
	 */
	private Activity myactivity;
	/**
	 * Root of the inflated layout; findViews, initData and showWorkerPopup all look up children in
	 * it or anchor on it.
	 */
	private View view;

	private AutoScrollViewPager top_pager;// 上方广告viewpager
	private AutoScrollViewPager service_pager;// 底部服务人员展示viewpager
	private CirclePageIndicator indicator;// 上方广告viewpager小圆点
	private CirclePageIndicator service_indicator;// 底部客服人员小圆点
	private SimpleDraweeView merchant_logo;// 商家logo图标
	private TextView merchant_name_tv;// 商家title
	private TextView merchant_area_tv;
	private TextView merchant_address_tv;// 商家地址说明
	private TextView merchant_time_tv;// 营业时间
	private TextView merchant_auth_tv;// 认证
	private ImageView had_auth_iv;// 已认证图片

	private ExpandableTextView merchant_summary_tv;// 服务说明
	private ScoreView merchant_score_rb;// 评论分数
	private Button merchant_call_btn;// 拨打电话
	private Button merchant_share_bt;
	private LinearLayout error_correction_ll;
	private LinearLayout service__personnel_ll;// 服务人员布局
	private LinearLayout certified_ll;// 认证信息布局

	private LinearLayout address_ll;
	/**
	 * Parsed result of the latest detail response; null until the first reply arrives and replaced
	 * on each resume, which is why the click handlers check it for null.
	 */
	private MerchantDetails merchantDetails;
	/**
	 * Read from the fragment arguments in initData and sent as target_store_id, store_id and
	 * shop_id in the requests and intents below.
	 */
	private String store_id;// 商家id
	/**
	 * Reused on every load: the circle rounding and a category-based failure image are set on the
	 * builder before each build() for the logo.
	 */
	private RoundingParams roundingParams;
	private GenericDraweeHierarchyBuilder builder;

	/**
	 * Seven day labels in order one to seven; index i is matched with the i-th entry of the
	 * merchant's week string.
	 */
	private List<TextView> texts;

	/**
	 * One GridView page per group of up to four staff members, rebuilt on each load and handed to
	 * ServicePagerAdapter.
	 */
	private ArrayList<View> pageViews;// 服务人员展示viewpager

	/**
	 * Untruncated merchant name, kept separately from the label because the label may be cut to
	 * eight characters and the share action needs the full name.
	 */
	private String shopName;
	/**
	 * Built lazily on the first error-report tap and reused afterwards.
	 */
	private Dialog dialog_error;

	/**
	 * Buttons inside the error-report dialog; assigned only when that dialog is first built.
	 */
	private Button no_call_btn;
	private Button number_error_btn;
	private Button info_error_btn;

	/**
	 * The caller still has to set arguments with a "store_id" string, because initData reads it
	 * from getArguments().
	 */
	public static MerchantDetailsFragment newInstance() {
		MerchantDetailsFragment fragment = new MerchantDetailsFragment();
		return fragment;
	}

	public MerchantDetailsFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myactivity = getActivity();
		view = inflater.inflate(R.layout.fragment_merchant_details, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views are looked up before initData wires listeners to them; the network load waits for
		// onResume.
		super.onViewCreated(view, savedInstanceState);
		findViews();
		initData();
	}

	private void findViews() {

		top_pager = (AutoScrollViewPager) view
				.findViewById(R.id.details_top_pager);// 广告viewpager
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

		service_pager = (AutoScrollViewPager) view
				.findViewById(R.id.service_pager);// 底部客服人员viewpager
		service_indicator = (CirclePageIndicator) view
				.findViewById(R.id.service_indicator);

		merchant_logo = (SimpleDraweeView) view
				.findViewById(R.id.merchant_logo);// 商家logo
		merchant_name_tv = (TextView) view.findViewById(R.id.merchant_name_tv);// 商家标题
		merchant_area_tv = (TextView) view.findViewById(R.id.merchant_area_tv);
		merchant_address_tv = (TextView) view
				.findViewById(R.id.merchant_address_tv);// 商家地址
		merchant_time_tv = (TextView) view.findViewById(R.id.merchant_time_tv);// 营业时间
		merchant_auth_tv = (TextView) view.findViewById(R.id.merchant_auth_tv);// 认证
		merchant_summary_tv = (ExpandableTextView) view
				.findViewById(R.id.merchant_summary_tv);// 放服务说明

		merchant_score_rb = (ScoreView) view
				.findViewById(R.id.merchant_score_rb);// 评论分数
		merchant_call_btn = (Button) view.findViewById(R.id.merchant_call_btn);// 拨打电话
		merchant_share_bt = (Button) view.findViewById(R.id.merchant_share_bt);
		error_correction_ll = (LinearLayout) view.findViewById(R.id.error_correction_ll);// 纠错
		service__personnel_ll = (LinearLayout) view.findViewById(R.id.service__personnel_ll);// 服务人员布局
		certified_ll = (LinearLayout) view.findViewById(R.id.certified_ll);// 认证布局
		address_ll = (LinearLayout) view.findViewById(R.id.address_ll);// 地址布局

		had_auth_iv = (ImageView) view.findViewById(R.id.had_auth_iv);// 已认证图片

	}

	/**
	 * Registers this fragment as the click listener for five views, collects the weekday labels
	 * and reads the store id, so the fragment must be created with a Bundle holding "store_id".
	 */
	private void initData() {
		merchant_call_btn.setOnClickListener(this);
		merchant_share_bt.setOnClickListener(this);
		error_correction_ll.setOnClickListener(this);
		merchant_auth_tv.setOnClickListener(this);
		address_ll.setOnClickListener(this);
		texts = new ArrayList<TextView>();
		texts.add((TextView) view.findViewById(R.id.one_tv));
		texts.add((TextView) view.findViewById(R.id.two_tv));
		texts.add((TextView) view.findViewById(R.id.three_tv));
		texts.add((TextView) view.findViewById(R.id.four_tv));
		texts.add((TextView) view.findViewById(R.id.five_tv));
		texts.add((TextView) view.findViewById(R.id.six_tv));
		texts.add((TextView) view.findViewById(R.id.seven_tv));
		builder = new GenericDraweeHierarchyBuilder(myactivity.getResources());
		// Circle rounding makes the logo render round once the hierarchy is built in the response
		// handler.
		roundingParams = new RoundingParams();
		roundingParams.setRoundAsCircle(true);
		store_id = getArguments().getString("store_id");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume refreshes the screen after returning from the auth, map or
		// login screens, so a changed auth state is shown.
		merchantData();
	}

	// ===========================================================================================================
	// 服务器端加载数据
	// =========================================================================================================
	private void merchantData() {
		// Request parameters: the store id always, and the user id only when the application
		// reports a login.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("target_store_id", store_id);
		if (HzdApplication.getInstance().isLogin()) {
			map.put("target_user_id", HzdApplication.getInstance().getUsers()
					.getUser_id());
		}
		// The progress bar is hidden again in both onRequestFinish and onRequestFail.
		showProgressBar(true, "加载中...");
		HttpRequest.post(map,
				"http://203.0.113.10:8084/nv/shop/detail_store2",
				new RequestJsonHandler() {

					@Override
					public void onRequestFinish(JsonData result) {
						showProgressBar(false);
						try {
							// The body is parsed before the status check so the failure branch can
							// show the text field of the same object; a parse failure lands in the
							// IOException handler below.
							merchantDetails = HzdApplication.getInstance().mObjectMapper
									.readValue(result.optJson("data")
											.toString(), MerchantDetails.class);
							LogUtil.e("ME", result.toString() + "商家详情");
							// Status 1 means success; any other value only shows the server's text
							// as a toast.
							if (result.optInt("status") == 1) {

								// ==================广告和客服====================================
								if (merchantDetails != null
										&& merchantDetails.getImg_list() != null
										&& !merchantDetails.getImg_list()
												.isEmpty()) {
									top_pager
											.setAdapter(new ImagePagerAdapter(
													myactivity,
													merchantDetails
															.getImg_list()) {
												// 点图片全屏看大图
												@Override
												public Object instantiateItem(ViewGroup container, final int position) {
													// Wraps the default page with a click that opens the
													// full-screen viewer; the URL list is rebuilt from
													// the current image list at tap time and the tapped
													// position is the starting page.
													View page = (View) super.instantiateItem(container, position);
													page.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															ArrayList<String> urls = new ArrayList<String>();
															for (AdvertisingData img : merchantDetails.getImg_list()) {
																urls.add(img.getImg());
															}
															startActivity(new Intent(myactivity, ShowViewPagePicsActivity.class)
																	.putStringArrayListExtra("pics_urls", urls).putExtra("position", position));
														}
													});
													return page;
												}
											});
									top_pager.setSlideBorderMode(2);
									indicator.setViewPager(top_pager);

								} else {
									// With no banner images both the pager and its dots are hidden
									// instead of showing an empty pager.
									top_pager.setVisibility(View.GONE);// 没有广告就隐藏
									indicator.setVisibility(View.GONE);
								}
								// ==============加载服务器数据=============================
								if (merchantDetails != null) {

									// The failure image depends on the merchant's category, so a
									// missing logo falls back to a per-category default.
									builder.setFailureImage(PublicUtils.classifyDefault(merchantDetails.getCategory_id(), myactivity));
									builder.setRoundingParams(roundingParams);
									merchant_logo.setHierarchy(builder.build());

									ImageLoader
											.getInstance()
											.displayImage(
													merchantDetails
															.getLogo(),
													merchant_logo);

									merchant_address_tv
											.setText(merchantDetails
													.getAddress());
									
									// Names longer than eight characters are cut: a ten-character
									// name shows its first eight characters plus "...".
									shopName = merchantDetails.getName();
									if (shopName.length() <=8) {
										merchant_name_tv.setText(shopName);
									} else {
										merchant_name_tv.setText(shopName.substring(0, 8)+"...");
									}
									
									merchant_time_tv.setText(merchantDetails
											.getTime());
									// An empty summary is replaced with a fixed prompt asking the
									// user to phone the merchant.
									merchant_summary_tv
											.setText(merchantDetails
													.getSummary().equals("") ? "具体的服务要求请电话咨询商家，致电商家时请告知是在“好站点”上发现的此商家！"
													: merchantDetails
															.getSummary());
									// -3无认证
									// -2
									// 认领电话认证
									// -1
									// 上传图片认证
									// 0
									// 退回审核中
									// 1
									// 待审核
									// 2
									// 认证
									// 3
									// 认证拒绝
									if (merchantDetails.getAuth() == -3) {// 无认证
										// Auth codes set the label as follows: -2 shows a
										// clickable claim label, -1 a clickable auth label, 0 an
										// unclickable in-review label, 2 hides the label and shows
										// the badge and the certified block, and 3 a clickable
										// rejected label; -3, 1 and any other value hide the
										// label. Clickable codes match the branches in onClick
										// that act.
										merchant_auth_tv.setVisibility(View.GONE);
										merchant_auth_tv.setClickable(false);
									} else if (merchantDetails.getAuth() == -2) {// 认领电话认证
										merchant_auth_tv.setVisibility(View.VISIBLE);
										merchant_auth_tv.setText("认领");
										merchant_auth_tv.setClickable(true);
										had_auth_iv.setVisibility(View.GONE);
									} else if (merchantDetails.getAuth() == -1) {// 上传图片认证
										merchant_auth_tv.setVisibility(View.VISIBLE);
										had_auth_iv.setVisibility(View.GONE);
										merchant_auth_tv.setText("认证");
										merchant_auth_tv.setClickable(true);
									} else if (merchantDetails.getAuth() == 0) {// 退回审核中
										merchant_auth_tv.setVisibility(View.VISIBLE);
										had_auth_iv.setVisibility(View.GONE);
										merchant_auth_tv.setText("认证中");
										merchant_auth_tv.setClickable(false);
									} else if (merchantDetails.getAuth() == 2) {// 认证
										merchant_auth_tv.setVisibility(View.GONE);
										merchant_auth_tv.setText("已认证");
										had_auth_iv.setVisibility(View.VISIBLE);
										certified_ll.setVisibility(View.VISIBLE);
										merchant_auth_tv.setClickable(false);
									} else if (merchantDetails.getAuth() == 3) {// 认证拒绝
										merchant_auth_tv.setVisibility(View.VISIBLE);
										had_auth_iv.setVisibility(View.GONE);
										merchant_auth_tv.setText("未通过");
										merchant_auth_tv.setClickable(true);
									} else {// 其他状态隐藏
										merchant_auth_tv.setVisibility(View.GONE);
									}

									// Posted only after the views are filled, so subscribers
									// receive the same object this screen shows.
									EventBus.getDefault().post(
											new MerchantDetailsEvent(
													merchantDetails));

									// Each week entry equal to "0" greys the label at the same
									// index; for entries 1,1,1,1,1,0,0 the sixth and seventh
									// labels turn grey. Labels are never set back to another
									// background here.
									String[] week = PublicUtils
											.convertStrToArray(merchantDetails
													.getWeek());
									for (int i = 0; i < week.length; i++) {
										if (week[i].equals("0")) {
											texts.get(i).setBackgroundResource(
													R.drawable.shape_smallcorner_grey_button);
										}
									}
									
									// The int cast drops the fraction, so a score of 4.7 shows as
									// 4.
									merchant_score_rb
											.setScore((int) merchantDetails.getScore());
									
									merchant_area_tv
											.setText("服务范围:"+(StringUtils.shopAreaNO2Word(merchantDetails.getArea())));

									// =========================服务人员展示
									// gridview============================
									pageViews = new ArrayList<View>();
									if (!merchantDetails.getWaiter_list()
											.isEmpty()) {
										List<List<MerchantServicePersonnel>> list2d = PublicUtils
												.split(
														merchantDetails
																.getWaiter_list(),
														4);

										for (int i = 0; i < list2d.size(); i++) {
											// The page index is captured as j so a tap maps back
											// into the full list: cell 2 on the second page (j =
											// 1) is worker 1 * 4 + 2 = 6.
											final int j = i;
											List<MerchantServicePersonnel> listData = list2d
													.get(i);
											GridView view = new GridView(
													myactivity);
											ServiceGridAdapter adapter = new ServiceGridAdapter(
													myactivity, listData);
											view.setAdapter(adapter);
											view.setNumColumns(4);
											// Background, drag cache hint and selector are all
											// transparent, so a pressed cell shows no highlight.
											view.setBackgroundColor(0x00000000);// 设置背景颜色
											view.setCacheColorHint(0x00000000);// 设置拖动背景颜色
											view.setSelector(new ColorDrawable(
													0x00000000));// #00000000透明
											view.setLayoutParams(new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.FILL_PARENT,
													LinearLayout.LayoutParams.WRAP_CONTENT));
											view.setGravity(Gravity.CENTER);
											view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {

													// The dialog gets the whole staff list, not just
													// this page, so the user can swipe past the page
													// boundaries.
													new ShowWorkerDialog(
															myactivity,
															merchantDetails
																	.getWaiter_list(),
															j * 4 + position)
															.show();

												}
											});
											pageViews.add(view);
										}
									} else {
										// Without staff the whole section is hidden; the pager
										// below still receives an adapter with zero pages.
										service__personnel_ll
												.setVisibility(View.GONE);
									}

									// A new adapter is set on every load; with the default
									// getItemPosition, that replacement is how fresh pages appear.
									service_pager
											.setAdapter(new ServicePagerAdapter(
													pageViews));
									service_pager.setSlideBorderMode(2);
									service_indicator
											.setViewPager(service_pager);
									// ------------------------------------------------------------------------------------------
								}
							} else {
								showToast(merchantDetails.getText());
							}

						} catch (IOException e) {
							// A body that cannot be mapped to MerchantDetails ends here with the
							// generic server-error toast.
							e.printStackTrace();
							showToast(myactivity.getResources().getString(
									R.string.server_error_please_aggin_later));
						}
					}

					@Override
					public void onRequestFail(FailData result) {
						super.onRequestFail(result);

						// Network or HTTP failure: hide the progress bar and show the same generic
						// server-error toast.
						showProgressBar(false);
						showToast(myactivity.getResources().getString(
								R.string.server_error_please_aggin_later));

					}
				});
	}

	// ========================================================================================================
	// 以下onclick点击事件
	// =======================================================

	@Override
	public void onClick(View v) {
		// Every case below does nothing until merchantDetails has been loaded, except share, which
		// passes shopName as it stands.
		switch (v.getId()) {
		case R.id.address_ll:// 定位
			if (merchantDetails != null) {
				if (!NetworkUtils.isNetOpen(myactivity)) {
					showToast(getResources().getString(R.string.no_network));
				} else {
					// 传入商家的坐标
					if (merchantDetails.getLatitude() == 0.0
							&& merchantDetails.getLongitude() == 0.0) {
						showToast("商家还没有地图哦!");
					} else {
						// The map screen receives the merchant's coordinates plus the list of
						// nearby points under "opoints".
						Intent intent = new Intent(myactivity,
								ShowShopMapActivity.class);
						intent.putExtra("latitude",
								merchantDetails.getLatitude()).putExtra(
								"longitude", merchantDetails.getLongitude());

						intent.putParcelableArrayListExtra("opoints",
								merchantDetails.getNear_list());

						startActivity(intent);
					}
				}
			}
			break;
		case R.id.merchant_auth_tv:// 认证
			if (merchantDetails != null) {
				// Mirrors the auth label: -3 hides it, -2 opens a dialog, -1 and 3 open the auth
				// choice screen with this store id, and 0, 1 and 2 do nothing.
				if (merchantDetails.getAuth() == -3) {// 无认证
					merchant_auth_tv.setVisibility(View.GONE);
				} else if (merchantDetails.getAuth() == -2) {// 认领电话认证
					DialogUtil.getShopDialog(myactivity,
							new DialogUtil.DialogBack() {

								@Override
								public void clickOK() {

									// The OK choice dials a fixed number; NEW_TASK lets the dialer
									// start from this callback.
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri
													.parse("tel:4000000000"));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									myactivity.startActivity(intent);

								}

								@Override
								public void clickNO() {
									// The other choice needs a login and a user object; a user
									// store id of "-1" opens the claim flow, and any other store
									// id shows a toast that the user already has a shop.
									if (!HzdApplication.isLogin) {
										HzdApplication
												.showReloginDialog(myactivity,
														false);
									} else {

										Users users = HzdApplication
												.getInstance().getUsers();
										if (users == null) {
											HzdApplication.showReloginDialog(
													myactivity, false);
										} else {
											if (users.getStore_id().equals(
													"-1")) {
												startActivity(new Intent(
														myactivity,
														AuthChooseActivity.class)
														.putExtra("shop_id",
																store_id));
											} else {
												showToast("你已有店铺，不能认领！");
											}
										}
									}

								}
							});

				} else if (merchantDetails.getAuth() == -1) {// 上传图片认证
					startActivity(new Intent(myactivity,
							AuthChooseActivity.class).putExtra("shop_id",
							store_id));// 去图片认证
				} else if (merchantDetails.getAuth() == 0) {// 退回审核中

				} else if (merchantDetails.getAuth() == 1) {// 待审核

				} else if (merchantDetails.getAuth() == 2) {// 认证

				} else if (merchantDetails.getAuth() == 3) {// 认证拒绝
					startActivity(new Intent(myactivity,
							AuthChooseActivity.class).putExtra("shop_id",
							store_id));
				}

			}
			break;
		case R.id.merchant_share_bt:// 分享
			// The share text is the full name, not the truncated label.
			UmengShareUtil.showSharePop(myactivity, shopName);
			break;
		case R.id.merchant_call_btn:// 拨打电话
			if (merchantDetails != null) {
				// The call dialog receives the store id as well as the merchant's phone number.
				PublicUtils.showCallDialog(myactivity, store_id,
						merchantDetails.getPhone());
			}
			break;
		case R.id.error_correction_ll:// 纠错
			if (merchantDetails != null) {
				// An error report needs a network, a login, and a user store id that differs from
				// this merchant's; the merchant id is turned into a string with "" + before
				// comparing.
				if (!NetworkUtils.isNetOpen(myactivity)) {
					showToast(getResources().getString(R.string.no_network));
				} else if (!HzdApplication.getInstance().isLogin) {
					startActivity(new Intent(myactivity, LoginActivity.class));
				} else {
					if (HzdApplication.getInstance().getUsers().getStore_id()
							.equals("" + merchantDetails.getStore_id())) {
						showToast("不能纠错自己的店铺!");
					} else {
						dialog_error();
					}
				}
			}

			break;
		}
	}

	/**
	 * Builds the dialog and its three buttons only once, then re-attaches their listeners and
	 * shows it on every call. Each button dismisses the dialog and sends error type 1, 2 or 3 in
	 * the order no_call, number_error, info_error.
	 */
	public void dialog_error() {

		if (dialog_error == null) {
			dialog_error = new Dialog(myactivity, R.style.DefaultDialog);
			dialog_error.setCancelable(true);
			dialog_error.setCanceledOnTouchOutside(true);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(myactivity)
					.inflate(R.layout.dialog_merchant_error_conrrection, null);
			no_call_btn = (Button) layout.findViewById(R.id.no_call_btn);
			number_error_btn = (Button) layout
					.findViewById(R.id.number_error_btn);
			info_error_btn = (Button) layout.findViewById(R.id.info_error_btn);
			dialog_error.setContentView(layout);
		}

		no_call_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_error.dismiss();
				error(1);
			}
		});
		number_error_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_error.dismiss();
				error(2);
			}
		});
		info_error_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_error.dismiss();
				error(3);
			}
		});
		dialog_error.show();
		// 将对话框的宽度设为屏幕宽度
		WindowManager windowManager = myactivity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog_error.getWindow().getAttributes();
		lp.width = (int) (display.getWidth()); // 设置宽度
		dialog_error.getWindow().setAttributes(lp);
	}

	/**
	 * Sends the report as a GET with the store id and the chosen type; status 1 shows a success
	 * toast, and any other status shows the text field of the reply's data.
	 */
	private void error(int tag) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("store_id", store_id);
		map.put("type", tag);
		showProgressBar(true, "发送中...");
		HttpRequest.get(map,
				"http://203.0.113.10:8084/nv/shop/correct",
				new RequestJsonHandler() {

					@Override
					public void onRequestFinish(JsonData result) {
						showProgressBar(false);
						LogUtil.e("ME", result.toString());
						JsonData data = result.optJson("data");
						try {
							if (result.optInt("status") == 1) {

								showToast("发送成功!");
							} else {
								showToast(data.optString("text"));
							}
						} catch (Exception e) {
							// Exceptions while reading the reply are only printed, so the user
							// then sees no toast.
							e.printStackTrace();
						}

					}

					@Override
					public void onRequestFail(FailData result) {
						super.onRequestFail(result);

						showProgressBar(false);
						showToast(myactivity.getResources().getString(
								R.string.server_error_please_aggin_later));
						Log.i("result", result.getErrorType() + "失败");

					}
				});
	}

	// ======================================================================================================
	// popupwindow展示服务人员详细信息
	// ==========================================================================================

	public void showWorkerPopup(List<MerchantServicePersonnel> workermans,
			int position) {
		// Sizes the popup from the display with integer division done first: a 1080 by 1920 screen
		// gives 1080 / 6 * 5 = 900 wide and 1920 / 128 * 75 = 1125 high.
		final PopupWindow window = new PopupWindow(myactivity);
		DisplayMetrics outMetrics = new DisplayMetrics();
		myactivity.getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		window.setWidth(outMetrics.widthPixels / 6 * 5);
		window.setHeight(outMetrics.heightPixels / 128 * 75);
		final View window_layout = myactivity.getLayoutInflater().inflate(
				R.layout.show_worker_info_popup, null);
		window.setContentView(window_layout);
		window.setFocusable(true);

		window.setBackgroundDrawable(new ColorDrawable(0xFF000000));
		// The popup is shown before its pager gets an adapter; setCurrentItem then jumps to the
		// chosen worker.
		window.showAtLocation(view, Gravity.CENTER, 0, 0);

		ViewPager worker_pager = (ViewPager) window_layout
				.findViewById(R.id.worker_pager);

		ShowWorkerPagerAdapter adapter = new ShowWorkerPagerAdapter(workermans);
		worker_pager.setAdapter(adapter);
		worker_pager.setCurrentItem(position);

	}

	// 服务人员详情的ViewPager适配器
	class ShowWorkerPagerAdapter extends PagerAdapter {
		/**
		 * Builds one WorkerShowLinearLayout per worker only when the pager asks for it and removes
		 * it on destroy, so only the pages near the current one exist.
		 */
		List<MerchantServicePersonnel> workermans;

		public ShowWorkerPagerAdapter(
				List<MerchantServicePersonnel> workermans2) {
			this.workermans = workermans2;
		}

		@Override
		public int getCount() {
			return workermans.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The cast matches instantiateItem, which always returns the WorkerShowLinearLayout it
		 * added.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView((WorkerShowLinearLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			WorkerShowLinearLayout workershow = new WorkerShowLinearLayout(
					myactivity, workermans.get(position));

			container.addView(workershow);
			return workershow;
		}

	}

	/**
	 * Full-screen-style dialog with a pager over all staff members, opened at the tapped index;
	 * its window is 5/6 of the display width and 68/128 of its height, with integer division
	 * first, so a 1080 by 1920 screen gives 900 by 1020.
	 */
	public class ShowWorkerDialog extends Dialog {

		List<MerchantServicePersonnel> workermans;

		int position;

		Context context;

		public ShowWorkerDialog(Context context,
				List<MerchantServicePersonnel> workermans2, int position) {
			// The theme style is fixed here, so every caller gets the same dialog look.
			super(context, R.style.loadingDialogStyle);
			this.context = context;
			this.workermans = workermans2;
			this.position = position;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.show_worker_info_popup, null);
			setContentView(layout);

			ViewPager worker_pager = (ViewPager) layout
					.findViewById(R.id.worker_pager);

			ShowWorkerPagerAdapter adapter = new ShowWorkerPagerAdapter(
					workermans);
			worker_pager.setAdapter(adapter);
			worker_pager.setCurrentItem(position);

			Window dialogWindow = getWindow();
			WindowManager m = dialogWindow.getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
			WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

			dialogWindow.setGravity(Gravity.CENTER);

			p.height = (int) (d.getHeight() / 128 * 68);
			p.width = (int) (d.getWidth() / 6 * 5);
			LogUtil.e("ME", "height=" + p.height);
			LogUtil.e("ME", "width=" + p.width);
			dialogWindow.setAttributes(p);

			// Tapping outside the window closes the dialog.
			setCanceledOnTouchOutside(true);

		}

	}

	// 服务人员展示adapter=========================================
	class ServiceGridAdapter extends BaseListAdapter<MerchantServicePersonnel> {
		/**
		 * Shows one page of up to four staff members; the caller passes just that page's slice of
		 * the list.
		 */
		public ServiceGridAdapter(Context context,
				List<MerchantServicePersonnel> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no view to recycle; ViewHolder.get then looks
			// up the child views inside the reused view.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.griditem_merchant_service_grid, null);
			}
			TextView service_name_tv = ViewHolder.get(convertView,
					R.id.service_name_tv);
			MerchantServicePersonnel merchantServicePersonnel = getList().get(
					position);
			service_name_tv.setText(merchantServicePersonnel.getName());

			SimpleDraweeView service_head = (SimpleDraweeView) ViewHolder.get(
					convertView, R.id.service_head);
			// The head image goes through a Fresco controller with auto-play on, so animated
			// images start by themselves.
			Uri uri = Uri.parse(merchantServicePersonnel.getHead_img());
			DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
			service_head.setController(draweeController);
			
			return convertView;
		}

	}

	// 服务人员展示VIEWPAGER的ADAPTER=====================================
	public class ServicePagerAdapter extends PagerAdapter {
		/**
		 * Holds pages built ahead of time: instantiateItem adds the stored view at that position
		 * and destroyItem removes the same view, so pages are reused, never recreated.
		 */
		private List<View> pageViews;

		public ServicePagerAdapter(List<View> pageViews2) {
			this.pageViews = pageViews2;
		}

		public int getCount() {
			return pageViews.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Defers to PagerAdapter, whose default reports positions as unchanged; this is why each
		 * load installs a new adapter instead of notifying this one.
		 */
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object pageview) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		/**
		 * These View-typed overloads are reached through PagerAdapter's ViewGroup versions, which
		 * forward to them by default.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

	}

}
