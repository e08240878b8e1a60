/*
 * Holds the app's request addresses as static string constants, with no methods or other state.
 * Most server endpoints are BASE_URL plus a path, and the web pages are WEB_BASE_URL plus a path,
 * so changing either base moves every constant built on it. A few constants write the host out in
 * full and do not follow BASE_URL. Callers read these fields directly.
 */
package com.dradario.hzd.utils;

/**
 * 此处存放所有url访问地址
 */
public class UrlsConstant {
	
	/**
	 * This field is not final and writes its own host and port out in full. Code can reassign it
	 * at runtime, and it does not change when BASE_URL changes.
	 */
	public static String WX_GETINFO_URL = "http://203.0.113.10:8084/nv/wx-register";    //微信获取个人信息路径
	/**
	 * BASE_URL has no trailing slash, so every path joined to it starts with "/". For example,
	 * BASE_URL + "/nv/index2" puts the path right after the port. A path added without the leading
	 * slash would run straight into the port number.
	 */
	public static final String BASE_URL = "http://203.0.113.10:8084";  //主url
	
	/**
	 * wx h5 开始
	 */
    public static final String WEB_BASE_URL = "http://wx.site.example/";   //h5基地址
	/**
	 * WEB_BASE_URL ends with a slash, so the page paths below are joined without a leading one.
	 * Most of them carry a fixed source=1 query parameter, and this login page adds tag=0 as well.
	 */
	public static final String WEB_LOGIN_URL = WEB_BASE_URL+"login/login_init?source=1&tag=0";   //h5登录页面
	public static final String WEB_MYWALLET_URL = WEB_BASE_URL+"balance/myWallet?source=1"; //h5我的钱包页面
	public static final String WEB_SAYADVICE_URL = WEB_BASE_URL+"main/user/getFeedback?source=1";   //h5意见反馈页面
	public static final String WEB_COLLETION_URL = WEB_BASE_URL+"favorite/favoriteList?source=1";  //h5收藏夹页面
	public static final String WEB_CALL_HISTORY_URL = WEB_BASE_URL+"call/getCallRecords?source=1";  //h5最近来电页面
	/**
	 * 云盒子部分h5访问路径
	 */
	public static final String WEB_BOX_URL = WEB_BASE_URL+"box/index?source=1";  //h5主页面
	/**
	 * Unlike most of its neighbours, this one has no query string. A caller adding parameters must
	 * start with "?" instead of "&". For example, WEB_BOX_URL + "&k=v" is well formed, but this
	 * constant needs "?k=v".
	 */
	public static final String WEB_NEWTHING_URL = WEB_BASE_URL+"activity/currentAct";  //h5新鲜事页面
	public static final String WEB_BOX_BIANMING_URL = WEB_BASE_URL+"box/treasurePhones?source=1";  //h5靓号-查找藏宝电话号码页面
	public static final String WEB_BOX_KUAIDI_URL = WEB_BASE_URL+"box/exp?source=1";  //h5快递查询页面
	public static final String WEB_BOX_WEIZHANG_URL = WEB_BASE_URL+"box/weizhang?source=1";  //h5违章查询页面
	public static final String WEB_BOX_HOTOL_URL = WEB_BASE_URL+"box/hotel?source=1";  //h5酒店预定页面
	public static final String WEB_BOX_TRAIN_URL = WEB_BASE_URL+"box/flight?source=1";  //h5飞机/机票页面
	public static final String WEB_BOX_PHONOMONEY_URL = WEB_BASE_URL+"box/recharge?source=1";  //h5手机号码预付费页面
	public static final String WEB_BOX_STAR_URL = WEB_BASE_URL+"box/constellation?source=1";  //h5星座列表页面
	/**
	 * 云盒子个人中心数据访问
	 */
	public static final String WEB_ALLORDERS_URL = WEB_BASE_URL+"order/orderPersonal";  //h5全部订单
	/**
	 * The four order pages, WEB_ALLORDERS_URL above included, also have no query string, so the
	 * same "?" rule applies when adding parameters to them.
	 */
	public static final String WEB_NOPAYORDERS_URL = WEB_BASE_URL+"order/obligationPay";  //h5待付款订单
	public static final String WEB_NOSERVERORDER_URL = WEB_BASE_URL+"order/servicePay";  //h5待服务订单
	public static final String WEB_NOCONTENTORDER_URL = WEB_BASE_URL+"order/evaluatedPay";  //h5待评价订单
	/**
	 * wx h5 结束
	 */
	public static final String INDEX_URL = BASE_URL + "/nv/index2";   //主页
	/**
	 * From here on, the paths fall into three prefixes: "/nv/" paths, "/e/nv/" paths used around
	 * login, registration, password reset and phone verification, and "/e/v/" paths for personal,
	 * merchant, wallet, order, activity and fresh-item operations.
	 */
	public static final String SHAKEHANDS_URL = BASE_URL + "/nv/shakeHands";  //摇一摇路径
	public static final String ADD_CALL_NO_URL = BASE_URL + "/nv/personal/call_add";  //无账号时添加通话记录的路径
	public static final String SEARCH_URL = BASE_URL + "/nv/shop/search";  //搜索
	public static final String LOGIN_URL = BASE_URL + "/e/nv/login";  //登录
	public static final String REGISTER_URL = BASE_URL + "/e/nv/register";  //注册
	public static final String WECHAT_LOGIN_URL = BASE_URL + "/e/nv/wx_login";  //微信登录
	public static final String WECHAT_REGISTER_URL = BASE_URL + "/e/nv/wx_register";  //微信注册
	public static final String QQ_LOGIN_URL = BASE_URL + "/e/nv/qq_login";  //qq登录
	public static final String QQ_REGISTER_URL = BASE_URL + "/e/nv/qq_register";  //qq注册
	public static final String FINDBACK_PSWD_URL = BASE_URL + "/e/nv/reset_pwd";  //找回密码（登录前）
	public static final String SEND_SMS_REQUEST_URL = BASE_URL + "/e/nv/phone/getVerifyCode";  //获取验证码（登录前）
	public static final String UNBIND_BINDED_UNLOGIN_URL = BASE_URL + "/e/nv/phone/unbind";  //解绑（没有先登录情况下的解绑）
	public static final String DELETE_COLLECTION_SHOP_URL = BASE_URL;  //删除收藏店铺
	public static final String DELETE_CALL_HISTORY_URL = BASE_URL;  //删除用户名下的所有通话记录（会员）
	public static final String GET_CALL_HISTORY_URL = BASE_URL;  //获取会员的通话记录
	public static final String GET_COLLECTION_SHOP_URL = BASE_URL;  //获取会员所收藏的所有店铺
	
	/**
	 * The /e/v/personal/ endpoints start here: addresses, recent orders, the personal center,
	 * phone binding and password checks.
	 */
	public static final String ADDRESS_URL = BASE_URL + "/e/v/personal/cs_addr";  //常用地址列表
	public static final String DELETE_ADDRESS_URL = BASE_URL + "/e/v/personal/cs_addr_delete";  //删除常用地址
	public static final String SAVE_ADDRESS_URL = BASE_URL + "/e/v/personal/cs_addr_edit";  //新增\修改常用地址
	public static final String SET_DELETE_ADDRESS_URL = BASE_URL + "/e/v/personal/cs_addr_set_def";  //修改默认地址
	public static final String PERSONAL_CENTER_ORDERS_URL = BASE_URL + "/e/v/order/new"; //个人中心-近期订单列表
	public static final String PERSONCENTER_INFO_URL = BASE_URL + "/e/v/personal/center"; //个人中心-首页
	public static final String  BIND_NEW_PHONE_URL = BASE_URL + "/e/v/phone/bind_new";  //没有绑定老手机绑定新手机
	public static final String  BIND_REGISTER_URL = BASE_URL + "/e/v/phone/bind";  //绑定新手机
	public static final String  CHANGE_OLD_BINDPHONE_URL = BASE_URL + "/e/v/phone/verify_phone"; //验证绑定手机
	public static final String  CHANGE_LOGIN_PSWD_URL = BASE_URL + "/e/v/personal/updateLoginPassword"; //修改登录密码
	public static final String	 CHECK_LOGIN_PSWD_URL = BASE_URL + "/e/v/personal/validateLoginPassword"; //校验登录密码
	
	public static final String 	CHANGE_USER_HEAD_PIC_URL = BASE_URL + "/e/v/personal/head_img_edit";  //修改用户头像
	public static final String 	CHANGE_USERNAME_URL = BASE_URL + "/e/v/personal/rename";  //修改用户名
	/**
	 * The merchant-side constants that follow mostly share the /e/v/personal/smgr/ prefix. These
	 * include shop info, goods and categories, slides, order management and staff.
	 */
	public static final String	CHANGE_SHOP_LOGO_URL = BASE_URL + "/e/v/personal/smgr/logo_edit";  //修改商家店铺的logo
	public static final String 	CHECK_AUTH_URL = BASE_URL + "/e/v/personal/smgr/shop_info";  //校验认证是通过的
	public static final String ADD_OR_ALTER_GOODS_URL = BASE_URL + "/e/v/personal/smgr/service_edit";  //添加或修改商品
	public static final String DELETE_GOODS_CATEGORY_URL = BASE_URL + "/e/v/personal/smgr/s_category_delete";  //删除商品的某一分类
	public static final String ADD_GOODS_CATEGORY_URL = BASE_URL + "/e/v/personal/smgr/s_category_edit";  //添加商品分类
	public static final String GET_MYSHOPINFO_URL = BASE_URL + "/e/v/personal/smgr/base_info"; //获取店铺基本信息
	public static final String OPEN_ALTER_SHOP_URL = BASE_URL + "/e/v/personal/smgr/base_info_edit"; //新开店铺\修改店铺信息
	public static final String GOODS_ALLCATEGORY_URL = BASE_URL + "/e/v/personal/smgr/s_category"; //商家获取所有分类
	public static final String GOODS_DELETE_URL = BASE_URL + "/e/v/personal/smgr/service_delete"; //商家删除商品
	public static final String GET_ALLSLIDER_URL = BASE_URL + "/e/v/personal/smgr/slide"; //商家获取所有slider
	public static final String DELETE_SLIDERPIC_URL = BASE_URL + "/e/v/personal/smgr/slide_delete"; //商家删除slider图片
	public static final String ADD_SLIDERPIC_URL = BASE_URL + "/e/v/personal/smgr/slide_edit"; //商家添加slider图片
	public static final String GOODS_INFOS_URL = BASE_URL + "/e/v/personal/smgr/service"; //商家商品信息
	public static final String GOODS_UP_DOWN_URL = BASE_URL + "/e/v/personal/smgr/service_shelf"; //商家商品上下架
	public static final String GET_ALL_MESSAGE_URL = BASE_URL + "/e/v/personal/msg_list"; //个人获取所有消息
	public static final String DELETE_ONE_MESSAGE_URL = BASE_URL + "/e/v/personal/msg_del"; //删除某条消息
	/**
	 * The wallet endpoints share /e/v/personal/wallet/. Card handling sits under card, withdrawal
	 * under cash/, and payment passwords under pay_pwd_ paths.
	 */
	public static final String MYWALLETINFO_URL = BASE_URL + "/e/v/personal/wallet"; //获取我的钱包首页信息
	public static final String BANKCARDLIST_URL = BASE_URL + "/e/v/personal/wallet/card"; //获取绑定的银行卡号信息
	public static final String ADD_BANKCARD_URL = BASE_URL + "/e/v/personal/wallet/card_edit"; //添加银行卡
	public static final String ADD_ALTER_PAYPSWD_URL = BASE_URL + "/e/v/personal/wallet/pay_pwd_edit"; //修改\新增钱包支付密码
	public static final String CHECK_PAYPSWD_URL = BASE_URL + "/e/v/personal/wallet/pay_pwd_verify"; //校验钱包支付密码
	public static final String DELETE_BANKCARD_URL = BASE_URL + "/e/v/personal/wallet/card_delete"; //删除绑定的银行卡
	public static final String COMMIT_GETMONEY_URL = BASE_URL + "/e/v/personal/wallet/cash/submit"; //提交提现申请
	public static final String GETMONEY_RECORD_URL = BASE_URL + "/e/v/personal/wallet/cash/record"; //获取我的钱包提现记录
	public static final String MONEY_DETAIL_URL = BASE_URL + "/e/v/personal/wallet/record"; //获取我的钱包，收入支出记录
	public static final String MANAGER_ORDERS_URL = BASE_URL + "/e/v/personal/smgr/order2"; //商家端获取订单管理
	public static final String DELETE_WORKER_URL = BASE_URL + "/e/v/personal/smgr/waiter_delete"; //商家端删除工作人员
	public static final String GET_WORKER_LIST = BASE_URL + "/e/v/personal/smgr/waiter"; //商家端获取工作人员
	public static final String ADD_ALERT_WORKER_URL = BASE_URL + "/e/v/personal/smgr/waiter_edit"; //商家端工作人员设置、添加
	/**
	 * The order endpoints share /e/v/order/ and are fixed strings, so no order identifier is part
	 * of any of these constants.
	 */
	public static final String ORDER_DETAILS_URL = BASE_URL + "/e/v/order/detail2"; //订单详情
	public static final String ORDER_CANCEL_URL = BASE_URL + "/e/v/order/cancel"; //订单取消
	public static final String ORDER_DELETE_URL = BASE_URL + "/e/v/order/delete"; //订单删除
	/**
	 * The store pages are read through /nv/shop/, the same prefix as SEARCH_URL, APP_DETAILS_URL,
	 * PAGE_SERVICE and CORRECT_URL.
	 */
	public static final String STORE_DETAIL_URL = BASE_URL + "/nv/shop/detail_store2"; //店铺详细信息
	public static final String STORE_DETAIL_SERVICE_URL = BASE_URL + "/nv/shop/detail_service_new2"; //店铺服务详情
	public static final String STORE_COMMENT_URL = BASE_URL + "/nv/shop/detail_comment2"; //店铺评论
	public static final String SUBMIT_ORDER_URL = BASE_URL + "/e/v/order/submit"; //确认订单
	public static final String PAY_URL = BASE_URL + "/e/v/order/pay"; //支付宝支付预支付
	/**
	 * GO_TO_SERVIER_URL below holds the same path as a separate literal, so editing one leaves the
	 * other unchanged.
	 */
	public static final String GO_SERVICE_URL = BASE_URL + "/e/v/personal/smgr/order/go"; //商家去服务
	public static final String GO_TO_SERVIER_URL = BASE_URL + "/e/v/personal/smgr/order/go"; //商家去服务
	public static final String ORDER_COMPLETE_URL = BASE_URL + "/e/v/order/finish"; //用户确认完成订单
	public static final String FIRST_HUODONG_URL = BASE_URL+"/nv/activity/entrance";  //团购首页入口
	public static final String ORDER_COMMENT_URL = BASE_URL+"/e/v/order/evaluate";  //订单评论
	public static final String UN_COLLECT_URL = BASE_URL+"/e/v/personal/un_collect";  //取消收藏
	public static final String COLLECT_URL = BASE_URL+"/e/v/personal/collect";  //收藏服务
	public static final String MY_COLLECTS_URL = BASE_URL+"/e/v/personal/collects";  //获取我的收藏
 	/**
 	 * This constant, the next one and ALIPAY_NOTIFY_URL write the host and port out in full
 	 * instead of using BASE_URL. They must be edited on their own when the server address changes.
 	 */
 	public static final String APP_DETAILS_URL = "http://203.0.113.10:8084/nv/shop/app_detail"; //店铺详细app
 	public static final String PAGE_SERVICE = "http://203.0.113.10:8084/nv/shop/page_service"; //分页查询服务
 	public static final String HUODONG_DETAIL_URL = BASE_URL+"/nv/activity/cur_detail";  //活动详情
 	public static final String HUODONG_PASTLIST_URL = BASE_URL+"/nv/activity/past";  //团购历史
 	public static final String JOIN_TO_TUANGOU_URL = BASE_URL+"/e/v/activity/join_in";  //参加团购
 	public static final String COMMIT_TUANGOU_ORDER_URL = BASE_URL+"/e/v/activity/order_submit";  //提交活动订单
 	public static final String ALIPAY_NOTIFY_URL = "http://203.0.113.10:8084/alipay/notify";  //支付宝支付通知
 	public static final String PINGTAI_JIERU_URL = BASE_URL+"/e/v/order/refundForHelp";  //退款申请-平台介入
 	public static final String MONEYBACK_OR_NOT_URL = BASE_URL+"/e/v/order/refundAudit";  //验证是否同意退款
 	public static final String PAY_INIT_URL = BASE_URL+"/e/v/order/pay_init";  //确认订单能否微信支付
 	public static final String DELETE_FRESH_URL = BASE_URL+"/e/v/fresh/del_fresh";  //删除评论以及新鲜事 参数id
	/**
	 * This shares the /e/v/order/refund path family with PINGTAI_JIERU_URL and
	 * MONEYBACK_OR_NOT_URL above.
	 */
	public static final String APPLY_MONEYBACK_URL = BASE_URL+"/e/v/order/refundApply";
	public static final String ADD_FRESHCOMMENT_URL = BASE_URL+"/e/v/fresh/add_comment";  //添加评论以及新鲜事 参数id
 	public static final String ADD_FRESHTHING_URL = BASE_URL+"/e/v/fresh/add_fresh";  //增加新鲜事
 	public static final String GET_WEIXINPAY_INFO_URL = BASE_URL+"/e/v/order/wxpay";   //获取微信支付所需信息
 	public static final String FRESH_ZAN_URL = BASE_URL+"/e/v/fresh/zan";    //循环赞按钮 是1 否0
 	/**
 	 * Adding, deleting and liking fresh items go through /e/v/fresh/, while this list sits under
 	 * /nv/fresh/.
 	 */
 	public static final String FRESH_LIST_URL = BASE_URL+"/nv/fresh/list";    //新鲜事列表
 	public static final String DELETE_FRESHCOMMENT_URL = BASE_URL+"/e/v/fresh/del_comment";    //删除评论 commentId
 	public static final String JOIN_COLLECT_HUODONGLIST_URL = BASE_URL+"/e/v/personal/actList";    //活动参与记录
 	public static final String PAY_STATUS_RESTORE_URL = BASE_URL+"/e/v/order/pay_status_restore"; //恢复支付状态
    /**
     * Both verification endpoints sit under the merchant /e/v/personal/smgr/ prefix.
     */
    public static final String PERSON_AUTH_URL = BASE_URL+"/e/v/personal/smgr/p_verify"; //个人认证
    public static final String SHOP_AUTH_URL = BASE_URL+"/e/v/personal/smgr/c_verify"; //开店认证
    /**
     * This uses the same call_add path as ADD_CALL_NO_URL, but under /e/v/personal/ instead of
     * /nv/personal/.
     */
    public static final String ADD_CALL_URL = BASE_URL+"/e/v/personal/call_add"; //添加通话记录
    public static final String CALLS_URL = BASE_URL+"/e/v/personal/calls"; //获取通话记录
    public static final String CALL_DELETE_URL = BASE_URL+"/e/v/personal/call_delete"; //删除通话记录
    /**
     * SEND_SMS_REQUEST_URL earlier uses the /e/nv/phone/ form of this same getVerifyCode path, and
     * this constant is the /e/v/phone/ form.
     */
    public static final String SEND_SMS_LOGIN_REQUEST_URL = BASE_URL+"/e/v/phone/getVerifyCode" ;//修改原始绑定手机发送验证码
    public static final String SEND_ADVIDE_REQUEST_URL = BASE_URL+"/e/v/personal/opinion"; //提交意见反馈
    public static final String CORRECT_URL = BASE_URL+"/nv/shop/correct"; //店铺信息纠错
    /**
     * CORRECT_URL above sits under /nv/shop/, while this one is under the merchant
     * /e/v/personal/smgr/ prefix.
     */
    public static final String SEE_ERROR_URL = BASE_URL+"/e/v/personal/smgr/error_count"; //查询纠错
}
