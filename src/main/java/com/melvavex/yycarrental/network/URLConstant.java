/*
 * Holds the server endpoint and h5 page URLs, each built by appending a path to BASE_URL. BASE_URL
 * comes from the "yycarrental.baseUrl" system property, with a built-in default when the property
 * is absent. Because every field is a static initializer, all URLs are fixed when the class first
 * loads, and changing the property later has no effect on them. For example, with no property set,
 * CHECK_UPDATE is the default base followed by "/app/check". Versioned paths such as the v2, v3
 * and v4 order and deposit endpoints exist as separate constants side by side.
 */
package com.melvavex.yycarrental.network;

/**
 * URL路径的常量类
 */
public class URLConstant {

    /************************************ 前缀信息*****************************************/

    public static final String BASE_URL = System.getProperty("yycarrental.baseUrl", "https://app.carrental.example");

    /************************************ 接口地址*************************/

    // 协议
    // 1.服务协议
    public static final String URL_USER_PROTOCOL = BASE_URL + "/pages/protocol.html";
    // 2.隐私政策
    public static final String URL_YINSI_PROTOCOL = BASE_URL + "/pages/yinsi.html";

    // 检测更新
    public static final String CHECK_UPDATE = BASE_URL + "/app/check";

    // 获取地区客服电话
    public static final String AREA_CUSTOMER_SERVICE_PHONE = BASE_URL + "/dict/phone";

    // 获取下单预支付数据
    public static final String WAITPAY_ORDER_INFO_V4 = BASE_URL + "/order/v4/prePay";

    // 订单在线支付
    public static final String ORDER_ONLINE_PAY_V4 = BASE_URL + "/order/v4/onlinePay";

    // 订单在线支付 v2
    public static final String ORDER_ONLINE_PAY_V4_V2 = BASE_URL + "/order/v4/onlinePay/v2";

    // 订单确认支付
    public static final String ORDER_AMOUNT_PAY_V4 = BASE_URL + "/order/v4/confirmPay";

    // 结束订单 v4
    public static final String END_ORDER_V4 = BASE_URL + "/order/v4/end";

    // 微信充值
    public static final String WEIXIN_RECHARGE = BASE_URL + "/recharge/wxpay";

    // 阿里充值
    public static final String ALI_RECHARGE = BASE_URL + "/recharge/alipay/v2";

    // 充值配置列表
    public static final String RECHARGE_CONFIG_LIST = BASE_URL + "/recharge/conf/list";

    // APP启动闪屏Url获取
    public static final String FLASH_IMG_DATA = BASE_URL + "/flashPic/get";

    // 获取提醒信息
    public static final String GET_ANNOUNCEMENT_INFO = BASE_URL + "/remind/get";

    //字典列表
    public static final String DICT_LIST = BASE_URL + "/dict/list";

    //运营区域列表 v2
    public static final String OPERATION_AREA_LIST_V2 = BASE_URL + "/runCity/runArea/v2";

    //运营区域列表 v3
    public static final String SITE_INFO_LIST_V3 = BASE_URL + "/runCity/runArea/v3";

    //开放城市列表
    public static final String OPENED_CITY_LIST = BASE_URL + "/openCity/list";

    //更新地址区域
    public static final String UPDATE_LOCATION_AREA = BASE_URL + "/account/location/update";

    // 获取车辆信息
    public static final String LPN_VIN_GET_CARINFO = BASE_URL + "/car/get";

    // 获取车辆还车区域
    public static final String CARID_GET_BACEAREA = BASE_URL + "/car/getBackArea";

    // 车辆列表
    public static final String SITE_CAR_LIST_V2 = BASE_URL + "/car/list/v2";

    // 获取车辆蓝牙信息
    public static final String GET_CAR_BLEINFO = BASE_URL + "/iot/getBluetooth";

    // 获取车辆可选套餐信息
    public static final String CAR_CANSELECT_PKG_INFO = BASE_URL + "/car/pkg/show/v2";

    // 新增用车情况报告
    public static final String CAR_CONDITION_REPORT = BASE_URL + "/carPic/report";

    // 下单申请
    public static final String USER_SUBMIT_ORDER_V4 = BASE_URL + "/order/v4/rent";

    // 违章详情
    public static final String PECCANCY_DETAILED = BASE_URL + "/trafficViolation/detail";

    // 违章缴纳
    public static final String PECCANCY_PAY = BASE_URL + "/trafficViolation/onlinePay";

    // 违章历史记录列表
    public static final String PECCANCY_HISTORY_lIST = BASE_URL + "/trafficViolation/history/list";

    // 违章未处理记录列表
    public static final String PECCANCY_lIST = BASE_URL + "/trafficViolation/list";

    // 行程列表
    public static final String MYTOUR_LIST = BASE_URL + "/order/list";

    // 同意用车
    public static final String SURE_USE_CAR = BASE_URL + "/order/confirmUse";

    // 查询驾驶证照片
    public static final String QUERY_DRIVINGLICENSE_PIC = BASE_URL + "/trafficViolation/licensePic";

    // 欠费详情
    public static final String WAITPAYCOST_DETAILED = BASE_URL + "/extFee/detail";

    // 欠费历史
    public static final String WAITPAYCOST_HISTORY = BASE_URL + "/extFee/history";

    // 欠费缴纳
    public static final String WAITPAYCOST_PAY = BASE_URL + "/extFee/onlinePay";

    // 欠费缴纳 v2
    public static final String WAITPAYCOST_PAY_V2 = BASE_URL + "/extFee/onlinePay/v2";

    // 押金提醒 v2
    public static final String CAR_GUARANTEE_MONEY_REMINDS_V2 = BASE_URL + "/deposit/remind/v2";

    // 取消订单
    public static final String CANCLE_ORDER = BASE_URL + "/order/cancel";

    // 查询账户余额明细列表
    public static final String GET_BALANCE_DETAILED_DATA = BASE_URL + "/wallet/list";

    // 查询押金退款记录
    public static final String CAR_GUARANTEE_MONEY_ALREADLYRERTURN = BASE_URL + "/deposit/refund/list";

    // 押金配置列表
    public static final String CAR_GUARANTEE_CONFIG_LIST = BASE_URL + "/deposit/conf";

    // 申请在线退押金
    public static final String CAR_GUARANTEE_MONEY_APPLYRETURN_V3 = BASE_URL + "/deposit/refund/v4";

    // 在线支付押金
    public static final String Car_GUARANTEE_MONEY_PAY = BASE_URL + "/deposit/onlinePay";

    // 支付押金 v3
    public static final String Car_GUARANTEE_MONEY_PAY_V3 = BASE_URL + "/deposit/onlinePay/v3";

    // 未退押金
    public static final String CAR_GUARANTEE_MONEY_NORERTURN = BASE_URL + "/deposit/noRefund";

    // 活动中心列表
    public static final String ACTIVITY_CENTER_LIST = BASE_URL + "/activeCenter/list";

    // 活动中心首页展示数据
    public static final String ACTIVITY_MAIN_SHOW = BASE_URL + "/activeCenter/mainShow";

    // 日志上传地址
    public static final String UPLOAD_ERROR_LOG = BASE_URL + "/log/upload";

    // 获取欠费列表
    public static final String WAITPAYCOST_LIST = BASE_URL + "/extFee/get";

    // 注销账号
    public static final String ACCOUNT_LOGOFF = BASE_URL + "/account/cancel";

    // 开关车门
    public static final String OPEN_CLOSE_CARDOOR = BASE_URL + "/iot/door";

    // 查询发票历史列表
    public static final String INVOICE_HISTORY_LIST = BASE_URL + "/invoice/list";

    // 获取修改手机号提示内容
    public static final String CHANGE_PHONE_NUM_TIPS = BASE_URL + "/account/alterMobileDocument";

    // 修改手机号码
    public static final String CHANGE_PHONE_NUM = BASE_URL + "/account/alterMobile";

    // 开具发票
    public static final String OPEN_INVOICE = BASE_URL + "/invoice/issue/v2";

    // 获取登录验证码
    public static final String ACCOUNT_GET_CODE = BASE_URL + "/valid/login";

    // 第三方账户登陆绑定
    public static final String THIRD_LOGIN_BIND = BASE_URL + "/account/third/login";

    // 第三方账户登陆无绑定
    public static final String THIRD_LOGIN_NOBIND = BASE_URL + "/account/thirdBind/login";

    // 账号登录验证
    public static final String ACCOUNT_VERIFY_LOGIN = BASE_URL + "/account/verify/login";

    // 退出登录
    public static final String ACCOUNT_LOGOUT = BASE_URL + "/account/verify/logout";

    // 账号登陆后用户信息
    public static final String ACCOUNT_USER = BASE_URL + "/account/user";

    // 修改账户信息
    public static final String ACCOUNT_USER_CHANGE = BASE_URL + "/account/info";

    //解除绑定第三方账户
    public static final String THIRDAUTH_ACCOUNT_UNBIND = BASE_URL + "/account/thirdAuth/unbind";

    //绑定第三方账户
    public static final String THIRDAUTH_ACCOUNT_BIND = BASE_URL + "/account/thirdAuth/bind";

    //获取第三方账户信息
    public static final String THIRDAUTH_ACCOUNT_GETINFO = BASE_URL + "/account/thirdAuth/get";

    //上传百度OCR识别信息
    public static final String UPLOAD_BAIDUOCR = BASE_URL + "/account/thirdPartyAuthCheck";

    // 取消叫车
    public static final String CALLINGCAR_CANCLE = BASE_URL + "/call/car/cancel";

    // 提交叫车
    public static final String CALLINGCAR_SET = BASE_URL + "/call/car/set";

    // 叫车详情
    public static final String CALLINGCAR_INFO = BASE_URL + "/call/car/get";


    //<!-- 个人中心 -->

    // 不可用优惠券列表 v2
    public static final String COUPON_LIST_HISTORY_V2 = BASE_URL + "/coupon/unusable/list/v2";

    // 获取历史消息列表
    public static final String GET_HISTORY_MSG = BASE_URL + "/message/list";

    // 可用优惠券列表 v2
    public static final String COUPON_LIST_USABLE_V2 = BASE_URL + "/coupon/usable/list/v2";

    // 订单可用优惠券列表 v4
    public static final String COUPON_LIST_USABLE_ORDER_V4 = BASE_URL + "/coupon/usableForOrder/list/v4";

    // 优惠券兑换
    public static final String COUPON_EXCHANGE = BASE_URL + "/coupon/exchange";

    // 用车反馈留言板
    public static final String FEED_BACK_SUBMIT = BASE_URL + "/feedback/send";

    // 发送查找车辆请求
    public static final String FIND_CAR = BASE_URL + "/iot/find";

    // 获取订单信息 v4
    public static final String GET_ORDER_INFO_V4 = BASE_URL + "/order/v4/get";

    // 行程删除
    public static final String DELETE_MYTOUR = BASE_URL + "/order/delete";

    // 记录蓝牙开关门操作
    public static final String STORE_BLEOPENCLOSEDOOR_RECORD = BASE_URL + "/iot/bluetoothOperation";

    // 上传头像
    public static final String UPDATE_HEAD_IMG = BASE_URL + "/account/portrait";

    // 获取行程分享信息，注：【该接口使用的是固定链接】
    public static final String GET_TOURSHARE_MSG = BASE_URL + "/js/tourShareMsg.json";

    // 获取订单完成后活动信息,用以触发活动窗口,注：【该接口使用的是固定链接】
    public static final String GET_ORDER_COMPLETE_ACTIVITY = BASE_URL + "/js/orderCompleteActivity.json";

    //获取红包信息
    public static final String GET_REDPOCKET_INFO = BASE_URL + "/car/getRedBagInfo";

    //所有全局参数配置信息
    public static final String GLOBAL_CONFIG_PARAMS = BASE_URL + "/dict/globalParam";
    //更新极光推送RegistrationID
    public static final String UPDATE_JG_REGISTRATION_ID = BASE_URL + "/account/jgRegId/update";



    /************************************ h5页面*************************/

    public static final String URL_RECOMMONEDREWARD_VIEW = BASE_URL + "/pages/share/appShare.html";

    /**
     * Static h5 page under /pages, resolved against BASE_URL when the class loads.
     */
    public static final String URL_INVOICE_DESC = BASE_URL + "/pages/invoiceDesc.html";

    /**
     * Static h5 page under /pages, resolved against BASE_URL when the class loads.
     */
    public static final String URL_NEWCOMERS = BASE_URL + "/pages/newcomers.html";

    // 充值/缴费说明
    public static final String URL_RECHARGE_PAY_DESC = BASE_URL + "/pages/payTCP.html";

    // 服务保障细则
    public static final String URL_GUARANTEE_SERVICE = BASE_URL + "/pages/service.html";

    // 违章说明
    public static final String URL_PECCANCY_DESC = BASE_URL + "/pages/brokeDesc.html";

    // 违章处理攻略
    public static final String URL_PECCANCY_RAIDERS = BASE_URL + "/pages/illegalProcessing.html";

    // 计费规则
    public static final String URL_BILLRULES = BASE_URL + "/pages/billingRules.html";

    // 订单完成分享好友
    public static final String URL_ORDER_SHARE = BASE_URL + "/pages/share.html";

    // 确认取车说明
    public static final String URL_CONFIRMRETURNCAR_RULES = BASE_URL + "/pages/confirmCar.html";

    // 免赔规则
    public static final String URL_NOCOMPENSATE_RULES = BASE_URL + "/pages/noCompensate.html";

    // 优惠券使用说明
    public static final String URL_COUPON_RULES = BASE_URL + "/pages/couponHelp.html";

    // 注销规则
    public static final String URL_LOGOFF_RULES = BASE_URL + "/pages/cancel.html";

    // 用车情况（随车照片）
    public static final String URL_SEE_USE_CAR_PIC = BASE_URL + "/pages/carImage.html";

    // 常见问题
    public static final String URL_COMMON_PROBLEM = BASE_URL + "/pages/problem.html";

    // 查看买车说明
    public static final String URL_BUYCAR_VIEW = BASE_URL + "/pages/buyCar/index.html";

    // 充电规则介绍
    public static final String URL_CHARGING = BASE_URL + "/pages/charging.html";

    // 蓝牙使用指南
    public static final String URL_BLE_USEGUIDE = BASE_URL + "/pages/bluetoothUserGuide.html";

    /************************************ 充电相关接口*************************/

    //充电站列表
    public static final String CHARGESTATION_LIST_DATA = BASE_URL + "/charge/chargeStation/list";

}
