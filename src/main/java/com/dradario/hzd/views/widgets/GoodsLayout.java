/*
 * Shows one goods row that opens the edit screen on a tap and reveals a side menu on a leftward
 * swipe. onTouchEvent decides whether a touch is a tap or a swipe. open_menu and close_menu slide
 * the item and menu over 500 ms, then post a delayed Handler message that commits the new state.
 * MENU_ISOPEN and ANIM_IS_OK are shared by all of these, and while ANIM_IS_OK is false, further
 * open or close calls are ignored. setInfo binds the data and calls reset, so the menu starts
 * hidden.
 */
package com.dradario.hzd.views.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.AlterGoodsActivity;
import com.dradario.hzd.models.GoodsDetailInfo;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.PixelUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoodsLayout extends FrameLayout {

	private GoodsDetailInfo info;
	private LinearLayout layout_menu;
	private LinearLayout layout_item;
	private RoundImageView goodslogo_iv;
	private ImageView selloutgoods_iv;
	private TextView goods_name_tv;
	private TextView goods_price_tv;
	private TextView goods_time_tv;
	private TextView goods_category_tv;
	private ImageView sharegoods_iv;

	private float eventX;
	private float eventY;
	private ImageView delete;
	private ImageView altergoods_iv;
	private final Context context;

	public GoodsLayout(Context context, GoodsDetailInfo info, int position) {
		super(context);
		this.context = context;
		this.info = info;
		// x is 100 dp converted to pixels: the menu width, and the distance both the item and the
		// menu slide.
		x = PixelUtil.dp2px(100);
		LayoutInflater inflater = LayoutInflater.from(context);
		View convertView = inflater.inflate(R.layout.item_goods_list, null);
		addView(convertView);
		altergoods_iv = (ImageView) convertView.findViewById(R.id.altergoods_iv);
		goodslogo_iv = (RoundImageView) convertView.findViewById(R.id.goodslogo_iv);
		selloutgoods_iv = (ImageView) convertView.findViewById(R.id.selloutgoods_iv);
		sharegoods_iv = (ImageView) convertView.findViewById(R.id.sharegoods_iv);
		goods_name_tv = (TextView) convertView.findViewById(R.id.goods_name_tv);
		goods_price_tv = (TextView) convertView.findViewById(R.id.goods_price_tv);
		goods_time_tv = (TextView) convertView.findViewById(R.id.goods_time_tv);
		goods_category_tv = (TextView) convertView.findViewById(R.id.goods_category_tv);
		// These lookups use this view's own findViewById, which reaches into convertView because
		// it was added as a child just above.
		delete = ((ImageView) findViewById(R.id.bt_delete));

		layout_menu = ((LinearLayout) findViewById(R.id.layout_menu));
		layout_item = ((LinearLayout) findViewById(R.id.layout_item));
		setInfo(info, position);
	}

	/**
	 * Field initializers such as these flags and the handler run before the constructor body, so
	 * they are ready when setInfo calls reset.
	 */
	private boolean ANIM_IS_OK = true;
	private boolean MENU_ISOPEN = false;
	private final int x;// menu宽度

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			// Returning true on DOWN is what lets this view receive the later MOVE and UP events.
			// If the menu was open, the touch starts closing it; MENU_ISOPEN stays true until the
			// close message arrives 500 ms later, so the matching UP is not taken as a tap.
			case MotionEvent.ACTION_DOWN: {
				eventX = event.getX();
				eventY = event.getY();
				if (MENU_ISOPEN) {
					close_menu();
				}
				return true;
			}
			// A cancelled gesture is never judged as a tap.
			case MotionEvent.ACTION_CANCEL:
				break;

			case MotionEvent.ACTION_UP: {
				// A tap is a touch that ends less than 20 px from where it started on both axes;
				// for example, moving from (100, 50) to (112, 58) gives 12 and 8, which opens the
				// edit screen.
				int xDistance = (int) Math.abs(eventX - event.getX());
				int yDistance = (int) Math.abs(eventY - event.getY());

				if (!MENU_ISOPEN && (xDistance < 20 && yDistance < 20)) {
					Intent intent = new Intent(context, AlterGoodsActivity.class);
					intent.putExtra("server_id",info.getServer_id());
					intent.putExtra("server_name",info.getServer_name());
					intent.putExtra("logo_url",info.getLogo_url());
					intent.putExtra("desc", info.getDesc());
					intent.putExtra("price",info.getPrice());
					intent.putExtra("category_id", info.getCategory_id());
					intent .putExtra("category_name", info.getCategory_name());
					LogUtil.e("ME", "测试》" + info.getServer_id());
					context.startActivity(intent);
				}

				break;

			}
			case MotionEvent.ACTION_MOVE: {
				float moveX = event.getX();
				// A leftward move of more than 30 px opens the menu; smaller or rightward moves
				// fall through to the default handling.
				if (eventX - moveX > 30) {
					open_menu();
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 开启菜单
	 */
	private void open_menu() {
		// Ignored while already open or while an animation is still running.
		if (MENU_ISOPEN || !ANIM_IS_OK) {
			return;
		}
		ANIM_IS_OK = false;
		layout_menu.setVisibility(View.VISIBLE);

        /*
		 * 动画效果： 移动的距离：起始位置x -> 终点 x=0 左上角顶点 移动的距离 终点-起始位置x
		 * x坐标值： 终点-(终点-起始位置x) x为负，往左边移动。水平相反。
		 */
		TranslateAnimation animation_translate1 = new TranslateAnimation(x, 0,
				0, 0);
		animation_translate1.setDuration(500);

		// The item slides left by x and, through setFillAfter, stays drawn there after the
		// animation, while the menu slides in from x to its own position at the same time.
		TranslateAnimation animation_translate2 = new TranslateAnimation(0, -x,
				0, 0);
		animation_translate2.setFillAfter(true);
		animation_translate2.setDuration(500);

		layout_menu.startAnimation(animation_translate1);
		layout_item.startAnimation(animation_translate2);

		// The state changes only when this message arrives after the 500 ms animation, so
		// ANIM_IS_OK blocks any touch-triggered open or close in between.
		handler.sendEmptyMessageDelayed(OPEN_MENU, 500);
	}

	/**
	 * 关闭菜单
	 */
	public void close_menu() {
		if (!MENU_ISOPEN || !ANIM_IS_OK) {
			return;
		}
		ANIM_IS_OK = false;
		// 菜单移动：终点-起始位置x ->(x+menu宽度) 水平反方向移动
		TranslateAnimation animation_translate1 = new TranslateAnimation(0, x,
				0, 0);
		animation_translate1.setDuration(500);

		// Without setFillAfter, the item is drawn back at its layout position once this animation
		// ends; the menu is hidden when the CLOSE_MENU message arrives.
		TranslateAnimation animation_translate2 = new TranslateAnimation(-x, 0,
				0, 0);
		animation_translate2.setDuration(500);

		layout_menu.startAnimation(animation_translate1);
		layout_item.startAnimation(animation_translate2);

		handler.sendEmptyMessageDelayed(CLOSE_MENU, 500);
	}

	/**
	 * 复位
	 */
	public void reset() {
		// Clears any running or kept animation and forces the closed state at once, with no 500 ms
		// delay as in close_menu.
		layout_menu.setVisibility(View.GONE);
		layout_menu.clearAnimation();
		layout_item.clearAnimation();
		ANIM_IS_OK = true;
		MENU_ISOPEN = false;
	}

	private static final int CLOSE_MENU = 100;
	private static final int OPEN_MENU = 101;
	private int position;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CLOSE_MENU) {
				layout_menu.setVisibility(View.GONE);
				ANIM_IS_OK = true;
				MENU_ISOPEN = false;
			} else if (msg.what == OPEN_MENU) {
				ANIM_IS_OK = true;
				MENU_ISOPEN = true;
			}
		}
	};


	public void setInfo(final GoodsDetailInfo itemInfo, int itemPosition) {
		// These three views take the item position as their id, so after this call they can no
		// longer be found by their resource ids.
		delete.setId(itemPosition);
		sharegoods_iv.setId(itemPosition);
		selloutgoods_iv.setId(itemPosition);
		reset();
		altergoods_iv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, AlterGoodsActivity.class);
				intent.putExtra("server_id",itemInfo.getServer_id());
				intent.putExtra("server_name",itemInfo.getServer_name());
				intent.putExtra("logo_url",itemInfo.getLogo_url());
				intent.putExtra("desc",itemInfo.getDesc());
				intent.putExtra("price",itemInfo.getPrice());
				intent.putExtra("category_id", itemInfo.getCategory_id());
				intent .putExtra("category_name", itemInfo.getCategory_name());
				LogUtil.e("ME","测试》"+itemInfo.getServer_id());
				context.startActivity(intent);
			}
		});
		// The placeholder is set first, so the view shows it until ImageLoader delivers the new
		// image.
		goodslogo_iv.setImageResource(R.mipmap.myempty);
		//使用第三方图片导入组件
		ImageLoader.getInstance().displayImage(itemInfo.getLogo_url(), goodslogo_iv, HzdApplication.options);
		goods_name_tv.setText(itemInfo.getServer_name());
		goods_price_tv.setText(itemInfo.getPrice()+"");
		goods_category_tv.setText(itemInfo.getCategory_name());

		if(info.getStatus() == 1)
		{
			goods_time_tv.setText(itemInfo.time);
		}else
		{
			goods_time_tv.setText("已下架");
		}
	}

}
