/*
 * Holds the shared values the app's remote calls and screens use: one base web-service address, a
 * set of remote method names as strings, and an integer request code for each request kind. A
 * method name and its code are paired by the part of their names after METHOD_ and TYPE_REQUEST_,
 * not by where they sit in the class. Next to these constants sit mutable static session fields
 * (login, shop, user, teacher, device, mode and payment values) that any class can read or
 * overwrite with no locking. The class has no methods, so whatever assigns a session field must do
 * so before any code that reads it.
 */
package com.brasadex.constans;

/**
 * Every member is static, so values are reached as Constans.NAME without an instance. Each static
 * field exists once per loaded class and keeps its value until code reassigns it or the process
 * ends.
 */
public class Constans {
	
	// 资讯接口地址
	public static final String URL_INTERFACE = "http://service.example/PCMIS_App.asmx";

	// gettoken
	public static final String METHOD_GET_TOKEN = "GetApiCode";
	/**
	 * Request codes are written as hex literals but counted like decimal digits, so 0x10009 is
	 * followed by 0x10010 (65552), and 0x1000A through 0x1000F are never used. Checked one by one,
	 * no two codes in this class share a value, and a new code must take an unused value to stay
	 * distinct from the others.
	 */
	public static final int TYPE_REQUEST_GETTOKEN = 0x10001;
	/**
	 * This string is the same text as URL_INTERFACE plus "/" plus METHOD_GET_TOKEN. It is a
	 * separate literal, though, so changing the base address leaves this address as it was unless
	 * it is edited as well.
	 */
	public static final String URL_GETTOKEN = "http://service.example/PCMIS_App.asmx/GetApiCode";

	/**
	 * Like most session strings below, this starts as null, so any reader must check for null
	 * before comparing it or calling a method on it.
	 */
	public static String login = null;// 判断是否登录

	public static String shopID = null;// 设置用户shopid

	public static String userName= null;// 设置用户名

	public static String versionName = null;// 设置版本号

	public static String teacherNo = null;// 设置教练编号

	/**
	 * Unlike teacherNo above, this starts as an empty string, so string methods called on it
	 * before the first assignment do not throw.
	 */
	public static String bindTeacherNo = "";// 绑定的教练编号

	// 选择照片
	public static final int PHOTO_PIC = 1;

	/**
	 * Null until some code stores a path here, and it is not reset automatically afterwards, so a
	 * later reader may see the value left by an earlier selection.
	 */
	public static String PhotoAddress = null;// 照片地址

	public static String userID = null;// 用户ID
	/**
	 * isHoursModel and isStudent are boxed Boolean values that start as false. If code ever
	 * assigns null, an if test or a ! on them unboxes the value and throws NullPointerException,
	 * so only true or false should be assigned.
	 */
	public static Boolean isHoursModel = false;//是否是小时模式的登录
	/**
	 * Starts empty rather than null, like bindTeacherNo, so it can be concatenated or measured
	 * before any assignment without throwing.
	 */
	public static String deptCodeName = "";//小时模式的机构code
	/**
	 * Null until assigned at runtime, and every class reads the same shared value.
	 */
	public static String imei = null;//imei

	/**
	 * remark, WXappId and out_trade_no are plain static fields, so a value written during one
	 * payment stays visible until the next assignment. A flow that reads out_trade_no therefore
	 * has to store the current order's number first.
	 */
	public static String remark = null;//集团测试支付标识
	public static String WXappId = null;//微信账户ID

	public static String out_trade_no = null;//预支付订单号
	public static Boolean isStudent = false;//当前登录用户是否是学员标识

	/**
	 * The METHOD_ and TYPE_REQUEST_ fields are static final String and int fields set from
	 * literals, so Java treats them as compile-time constants and copies their values into the
	 * classes that use them. After changing one, those classes must be recompiled to pick up the
	 * new value.
	 */
	public static final String METHOD_GET_LOGIN = "GetLogin"; // 登录
	public static final int TYPE_REQUEST_GET_LOGIN = 0x10002;
	public static final String METHOD_GET_REGIST = "AndroidAddUser"; // 用户注册
	public static final int TYPE_REQUEST_GET_REGIST = 0x10003;
	public static final String METHOD_GET_REGIST_SMS = "RegistUserSendSMS"; // 用户注册验证短信发送
	public static final int TYPE_REQUEST_GET_REGIST_SMS = 0x10004;
	public static final String METHOD_GET_CHANGE_PSD_SMS = "FogetUserSendSMS"; // 驾校忘记密码验证短信发送
	public static final int TYPE_REQUEST_GET_CHANGE_PSD_SMS = 0x10006;
	public static final String METHOD_GET_CHANGE_PSD = "ForgetPassword"; // 驾校忘记密码
	/**
	 * Codes need not follow the order of declaration. Here the SMS request uses 0x10006 and the
	 * reset request uses 0x10005, and further down 0x10013 comes after 0x10014. Only the numeric
	 * value identifies a request.
	 */
	public static final int TYPE_REQUEST_GET_CHANGE_PSD = 0x10005;
	public static final String METHOD_GET_CLASS_LIST = "GetClassList"; // 获取班级列表
	/**
	 * Most pairs in this first block place the method name on the line before its code. Later
	 * blocks reverse that order, so pairs should be matched by name suffix.
	 */
	public static final int TYPE_REQUEST_GET_CLASS_LIST = 0x10007;

	public static final String METHOD_GET_CLASS_INFO = "GetClassInfo"; // 获取班级信息

	public static final int TYPE_REQUEST_GET_CLASS_INFO = 0x10008;
	public static final String METHOD_GET_STUDENT_INSERT = "InsertStudent";
	public static final int TYPE_REQUEST_GET_STUDENT_INSERT = 0x10009;
	public static final String METHOD_GET_AREA_LIST = "GetAreaList";
	public static final int TYPE_REQUEST_GET_AREA_LIST = 0x10010;
	public static final String METHOD_GET_AREA_DEPT_LIST = "GetAreaDeptList";
	public static final int TYPE_REQUEST_GET_AREA_DEPT_LIST = 0x10011;
	public static final String METHOD_GET_COACH_LIST = "GetTeachList";
	public static final int TYPE_REQUEST_GET_COACH_LIST = 0x10012;
	public static final String METHOD_GET_COACH_INFO = "GetTeachInfo2";
	public static final int TYPE_REQUEST_GET_COACH_INFO = 0x10014;
	public static final String METHOD_GET_AREA_LIST_NOIMG = "GetAreaListNotImg";
	public static final int TYPE_REQUEST_GET_AREA_LIST_NOIMG = 0x10013;
	public static final String METHOD_GET_COMMENT_LIST_ORDER = "GetTeachTopCommentList";
	public static final int TYPE_REQUEST_GET_COMMENT_LIST_ORDER = 0x10015;
	public static final String METHOD_GET_MYORDER_LIST = "GetMyApp_CarOrderInfoNew";
	public static final int TYPE_REQUEST_GET_MYORDER_LIST = 0x10016;
	public static final String METHOD_GET_ORDER_DATE_LIST = "GetReservedDateListNew";
	public static final int TYPE_REQUEST_GET_ORDER_DATE_LIST = 0x10017;
	public static final String METHOD_GET_ORDER_TIME_LIST = "GetReservedTimeList";
	public static final int TYPE_REQUEST_GET_ORDER_TIME_LIST = 0x10018;
	public static final String METHOD_GET_POST_ORDER_INFO = "AddCarOrderInfo_Android";
	public static final int TYPE_REQUEST_POST_ORDER_INFO = 0x10019;
	public static final String METHOD_GET_MYSTUDENT_LIST = "GetTeacherStudentList";
	public static final int TYPE_REQUEST_GET_MYSTUDENT_LIST = 0x10020;
	public static final String METHOD_GET_ISFINISHED_ORDERINFO = "IsUnfinishedCarOrderInfoNew";
	public static final int TYPE_REQUEST_GET_ISFINISHED_ORDERINFO = 0x10021;
	public static final String METHOD_GET_COACH_ORDERLIST = "GetTodayPracticeNew";
	public static final int TYPE_REQUEST_GET_COACH_ORDERLIST = 0x10023;
	public static final String METHOD_GET_APP_DISCOUNT = "GetAPP_Discount";
	public static final int TYPE_REQUEST_GET_APP_DISCOUNT = 0x10024;
	/**
	 * Codes 0x10025 through 0x10029 have no method name beside them. Their partners with the same
	 * suffixes (POST_COMMENT_INFO, UPDATE_RESERVED_TIMEINFO, UPDATE_CARORDER_STATE,
	 * TEACH_RESERVED_TIME, TEACH_RESERVED_DATE) are declared further down the class.
	 */
	public static final int TYPE_REQUEST_POST_COMMENT_INFO = 0x10025;
	public static final int TYPE_REQUEST_GEP_UPDATE_RESERVED_TIMEINFO = 0x10026;
	public static final int TYPE_REQUEST_GEP_UPDATE_CARORDER_STATE = 0x10027;
	public static final int TYPE_REQUEST_GEP_TEACH_RESERVED_TIME = 0x10028;
	public static final int TYPE_REQUEST_GEP_TEACH_RESERVED_DATE = 0x10029;

	/**
	 * From here the GEP_ prefix replaces GET_ but follows the same rule: TYPE_REQUEST_GEP_X pairs
	 * with METHOD_GEP_X.
	 */
	public static final int TYPE_REQUEST_GEP_COACH_PERSONAL_CENTER = 0x10030; // 个人中心接口
	public static final String METHOD_GEP_COACH_PERSONAL_CENTER = "GetPersonalCenter";

	public static final int TYPE_REQUEST_GEP_COMMENT_LIST_ALL = 0x10031; // 教练评论接口
	public static final String METHOD_GEP_COMMENT_LIST_ALL = "GetApp_CarOrderInfo";

	public static final int TYPE_REQUEST_GEP_STUDENT_ORDER_INFO = 0x10032;
	public static final String METHOD_GEP_STUDENT_ORDER_INFO = "GetStudentOrderInfo";
																					
	public static final int TYPE_REQUEST_GEP_COACH_STUDENT_INFO = 0x10033;
	public static final String METHOD_GEP_COACH_STUDENT_INFO = "GetStudentInfo";

	public static final int TYPE_REQUEST_GEP_TEACHER_REPORT_STUDENT_SUBJECT_TWO = 0x10034;
	public static final String METHOD_GEP_TEACHER_REPORT_STUDENT_SUBJECT_TWO = "TeacherReportStudentSubjectTwo";

	public static final int TYPE_REQUEST_GEP_TEACHER_REPORT_STUDENT_SUBJECT_THREE = 0x10035;
	public static final String METHOD_GEP_TEACHER_REPORT_STUDENT_SUBJECT_THREE = "TeacherReportStudentSubjectThree";

	/**
	 * The code for the fourth item, 0x10037, is declared before the code for the first item,
	 * 0x10036. Each item is a separate request with its own server method.
	 */
	public static final int TYPE_REQUEST_GEP_SUBJECT_SUBFOUR = 0x10037;// 获取精选题库第四项
	public static final String METHOD_GEP_SUBJECT_SUBFOUR = "GetKaoShiTiMu4";
	public static final int TYPE_REQUEST_GEP_SUBJECT_SUBONE = 0x10036;// 获取精选题库第一项
	public static final String METHOD_GEP_SUBJECT_SUBONE = "GetKaoShiTiMu";

	public static final int TYPE_REQUEST_GEP_ADD_EXAMIN_RECORD = 0x10038;
	public static final String METHOD_GEP_ADD_EXAMIN_RECORD = "AddApp_ExaminRecord_Android"; // 新增考试记录

	public static final int TYPE_REQUEST_GEP_ADD_ERROR_SUBJECT_SUBONE = 0x10039;// 获取我的错题第一项
	/**
	 * In the SUBONE and SUBFOUR pairs below, the two server method names differ only by a trailing
	 * 4. For example, GetApp_ErrorExaminSubject pairs with 0x10039 and GetApp_ErrorExaminSubject4
	 * pairs with 0x10040.
	 */
	public static final String METHOD_GEP_ADD_ERROR_SUBJECT_SUBONE = "GetApp_ErrorExaminSubject"; // 获取我的错题
	public static final int TYPE_REQUEST_GEP_ADD_ERROR_SUBJECT_SUBFOUR = 0x10040;
	public static final String METHOD_GEP_ADD_ERROR_SUBJECT_SUBFOUR = "GetApp_ErrorExaminSubject4"; // 获取我的错题
	public static final int TYPE_REQUEST_GEP_ADD_DELETE_ERROR_SUBJECT = 0x10041;
	public static final String METHOD_GEP_ADD_DELETE_ERROR_SUBJECT = "DeleteApp_ErrorExaminSubject"; // 删除我的错题

	public static final int TYPE_REQUEST_GEP_ADD_ORDER_SUBJECT_SUBONE = 0x10042;
	public static final String METHOD_GEP_ADD_ORDER_SUBJECT_SUBONE = "GetOrderKaoShiTiMu"; // 考试顺序第一项
	public static final int TYPE_REQUEST_GEP_ADD_ORDER_SUBJECT_SUBFOUR = 0x10043;
	public static final String METHOD_GEP_ADD_ORDER_SUBJECT_SUBFOUR = "GetOrderKaoShiTiMu4"; // 考试顺序第四项
	public static final int TYPE_REQUEST_GEP_ADD_COLLECTION_SUBJECT = 0x10044;
	public static final String METHOD_GEP_ADD_COLLECTION_SUBJECT = "AddApp_CollectionExaminSubject"; // 新增收藏题目

	public static final int TYPE_REQUEST_GEP_MY_COLLECTION_SUBONE = 0x10045;
	public static final String METHOD_GEP_MY_COLLECTION_SUBONE = "GetApp_CollectionExaminSubject"; // 查询我的收藏第一项
	public static final int TYPE_REQUEST_GEP_MY_COLLECTION_SUBFOUR = 0x10046;
	public static final String METHOD_GEP_MY_COLLECTION_SUBFOUR = "GetApp_CollectionExaminSubject4"; // 查询我的收藏第四项
	public static final int TYPE_REQUEST_GEP_DELETE_COLLECTION_SUBJECT = 0x10047;
	public static final String METHOD_GEP_DELETE_COLLECTION_SUBJECT = "DeleteApp_CollectionExaminSubject"; // 删除收藏题目

	// 获取驾校教练列表
	public static final int TYPE_REQUEST_GET_SCHOOL_TEACHER_LIST = 0x10102;
	/**
	 * 0x10102 belongs to the 0x10100 to 0x10118 block. Members of that block are spread through
	 * the rest of the class rather than declared together.
	 */
	public static final String METHOD_GET_SCHOOL_TEACHER_LIST = "GetSchoolTeacherList";

	// 获取预约单信息
	public static final int TYPE_REQUEST_GET_CARORDER_INFO = 0x10022;
	public static final String METHOD_GET_CARORDERD_INFO = "GetCarOrderInfoNew";

	public static final int TYPE_REQUEST_GET_TEACHER_ADD_CAR_ORDER_INFO_ANDROID = 0x10100;
	/**
	 * This code, 0x10100, and 0x10103 below both carry hours-mode order requests. They are
	 * separate request kinds with different server methods.
	 */
	public static final String METHOD_GET_TEACHER_ADD_CAR_ORDER_INFO_ANDROID = "TeacherAddCarOrderInfo_Android"; // 教练预约小时模式

	// 获取教练身份类型
	public static final int TYPE_REQUEST_GET_TEACHER_level_list = 0x10101;
	public static final String METHOD_GET_TEACHER_level_list = "GetTeacherLevelList";

	public static final int TYPE_REQUEST_GET_ADD_CAR_ORDER_INFO_HOUS_ANDROID = 0x10103;
	public static final String METHOD_GET_ADD_CAR_ORDER_INFO_HOUS_ANDROID = "AddCarOrderInfoHous_Android";

	public static final int TYPE_REQUEST_GET_ALIPAY_UNIFORM_ORDER_RECHARGE_ANDROID = 0x10107;
	/**
	 * A recharge involves two separate requests: this one (0x10107) and the matching verify
	 * request (0x10106) declared next. Each request has its own code.
	 */
	public static final String METHOD_GET_ALIPAY_UNIFORM_ORDER_RECHARGE_ANDROID = "GetAliPayUniformOrderRecharge_Android";

	public static final int TYPE_REQUEST_GET_VERIFY_ALIPAY_UNIFORM_ORDER_RECHARGE_RESULT = 0x10106;
	public static final String METHOD_GET_VERIFY_ALIPAY_UNIFORM_ORDER_RECHARGE_RESULT = "VerifyAliPayUniformOrderRechargeResult";

	public static final int TYPE_REQUEST_GET_WEIXIN_UNIFORM_ORDER_RECHARGE_ANDROID = 0x10108;
	public static final String METHOD_GET_WEIXIN_UNIFORM_ORDER_RECHARGE_ANDROID = "GetWeixinPayUniformOrderRecharge_Android";

	public static final int TYPE_REQUEST_GET_RECHARGE_FUND_ACCOUNT_INFO = 0x10105; // 待缴费用信息小时模式
	/**
	 * In this run the codes step downward (0x10105, 0x10104, 0x10110, 0x10109). The values are
	 * still unique, so declaration order carries no meaning.
	 */
	public static final String METHOD_GET_RECHARGE_FUND_ACCOUNT_INFO = "GetRechargeFundAccountInfo";

	public static final int TYPE_REQUEST_GET_RECHARGE_FUND_DISCOUNT_INFO = 0x10104; // 优惠信息小时模式
	public static final String METHOD_GET_RECHARGE_FUND_DISCOUNT_INFO = "GetRechargeFundDiscountInfo";

	public static final int TYPE_REQUEST_GET_FOUND_ACCOUNT_PAYMENT_HOUR_ANDROID = 0x10110; // 营账对账信息小时模式
	public static final String METHOD_GET_FOUND_ACCOUNT_PAYMENT_HOUR_ANDROID = "FundAccountPaymentHours_Android";

	public static final int TYPE_REQUEST_GET_RECHARGE_FOUND_TRADE_INFO = 0x10109; // 获取付款流水信息小时模式
	public static final String METHOD_GET_RECHARGE_FOUND_TRADE_INFO = "GetRechargeFundTradeInfo";

	public static final int TYPE_REQUEST_GET_ALIPAY_FORM_ORDER = 0x10049;
	/**
	 * 0x10049 and 0x10050 below handle the non-hours payment orders. The hours-mode payment codes
	 * (0x10059, 0x10061) and their verify codes (0x10056, 0x10060, 0x10063) are separate values.
	 */
	public static final String METHOD_GET_ALIPAY_FORM_ORDER = "GetAndroidAliPayUniformOrder";

	public static final int TYPE_REQUEST_GET_ALIPAY_RESULT_INFO = 0x10056;
	public static final String METHOD_GET_ALIPAY_RESULT_INFO = "VerifyAliPayResult";

	public static final int TYPE_REQUEST_GET_WEIXINPAY_FORM_ORDER = 0x10050;
	public static final String METHOD_GET_WEIXINPAY_FORM_ORDER = "GetAndroidWeixinPayUniformOrder";

	public static final int TYPE_REQUEST_GET_CALLBACK_STUDENT_TWO = 0x10052;
	public static final String METHOD_GET_CALLBACK_STUDENT_TWO = "TeacherWithdrawStudentSubjectTwo";

	public static final int TYPE_REQUEST_GET_CALLBACK_STUDENT_THREE = 0x10053;
	public static final String METHOD_GET_CALLBACK_STUDENT_THREE = "TeacherWithdrawStudentSubjectThree";

	public static final int TYPE_REQUEST_GET_CANCLE_STUDENT_ORDER_INFO = 0x10051;
	/**
	 * 0x10051 cancels through CancelStudentOrderInfo. The hours-mode student cancel further down
	 * uses a different method and code (StudentCancelCarOrderInfo, 0x10089).
	 */
	public static final String METHOD_GET_CANCLE_STUDENT_ORDER_INFO = "CancelStudentOrderInfo";

	// 小时模式开始签到接口
	public static final int TYPE_REQUEST_GET_STUDENT_CAR_ORDER_SIGNIN = 0x10057;
	/**
	 * Sign-in and sign-out use consecutive codes, 0x10057 and 0x10058, and two different server
	 * methods.
	 */
	public static final String METHOD_GET_STUDENT_CAR_ORDER_SIGNIN = "StudentCarOrderSignIn";

	// 小时模式结束签到接口
	public static final int TYPE_REQUEST_GET_STUDENT_CAR_ORDER_SIGNOUT = 0x10058;
	public static final String METHOD_GET_STUDENT_CAR_ORDER_SIGNOUT = "StudentCarOrderSignOut";

	// 支付宝小时模式支付接口
	public static final int TYPE_REQUEST_GET_ANDROID_CAR_ORDER_ALIPAY_UNIFORM = 0x10059;
	public static final String METHOD_GET_ANDROID_CAR_ORDER_ALIPAY_UNIFORM = "GetAndroidAliPayUniformOrderHours";

	// 微信小时模式支付接口
	public static final int TYPE_REQUEST_GET_ANDROID_CAR_ORDER_WEIXINPAY_UNIFORM = 0x10061;
	public static final String METHOD_GET_ANDROID_CAR_ORDER_WEIXINPAY_UNIFORM = "GetAndroidWeixinPayUniformOrderHours";

	// 支付完成后查询支付宝支付结果接口
	public static final int TYPE_REQUEST_GET_ANDROID_VERIFY_CAR_ORDER_ALIPAY_RESULT = 0x10060;
	public static final String METHOD_GET_ANDROID_VERIFY_CAR_ORDER_ALIPAY_RESULT = "VerifyCarOrderAliPayResult";

	// 支付完成后查询微信支付结果接口
	public static final int TYPE_REQUEST_GET_VERIFY_WEIXIN_PAY_RESULT = 0x10063;
	public static final String METHOD_GET_VERIFY_WEIXIN_PAY_RESULT = "VerifyWeixinPayResult";

	// 教练评论小时模式获取评论
	public static final int TYPE_REQUEST_GET_STUDENT_COMMENT_INFO_CODE = 0x10064;
	/**
	 * The matching comment-update method, METHOD_POST_COMMENT_INFO, is declared next, but its code
	 * sits near the top of the class as TYPE_REQUEST_POST_COMMENT_INFO (0x10025).
	 */
	public static final String METHOD_GET_STUDENT_COMMENT_INFO_CODE = "GetCommentCodeInfo";

	// 教练评论小时模式 教练评价
	public static final String METHOD_POST_COMMENT_INFO = "UpdateApp_CarOrderInfo";

	// 小时模式完成预约单接口
	public static final int TYPE_REQUEST_GET_COACH_COMPLETE_CAR_ORDER_INFO = 0x10065;
	/**
	 * Each of the four hours-mode order actions from here on (complete, cancel, absent, mileage)
	 * has its own server method and code, 0x10065 to 0x10068. They are separate from the single
	 * state-update method paired with 0x10027.
	 */
	public static final String METHOD_GET_COACH_COMPLETE_CAR_ORDER_INFO = "CompleteCarOrderInfo";

	// 小时模式取消预约单接口
	public static final int TYPE_REQUEST_GET_COACH_CANCEL_CAR_ORDER_INFO = 0x10066;
	public static final String METHOD_GET_COACH_CANCEL_CAR_ORDER_INFO = "CancelCarOrderInfo";

	// 小时模式爽约预约单接口
	public static final int TYPE_REQUEST_GET_COACH_ABSENT_CAR_ORDER_INFO = 0x10067;
	public static final String METHOD_GET_COACH_ABSENT_CAR_ORDER_INFO = "AbsentCarOrderInfo";

	// 小时模式回填里程接口
	public static final int TYPE_REQUEST_GET_COACH_POST_MILEAGE_CAR_ORDER_INFO = 0x10068;
	public static final String METHOD_GET_COACH_POST_MILEAGE_CAR_ORDER_INFO = "MileageCarOrderInfo";

	// 学员获取学习进度
	public static final int TYPE_REQUEST_GET_STUDENT_LEARNING_SCHEDULE = 0x10062;
	/**
	 * 0x10062 falls inside the payment run (0x10061, 0x10063) numerically even though it is
	 * declared here, which again shows that codes are assigned independently of position.
	 */
	public static final String METHOD_GET_STUDENT_LEARNING_SCHEDULE = "GetStudentLearningSchedule";

	// 教练获取需要绑定的学员数据信息
	public static final int TYPE_REQUEST_GET_STUDENT_BINDING_USER_DATA_INFO = 0x10069;
	public static final String METHOD_GET_STUDENT_BINDING_USER_DATA_INFO = "BindingUserStudentDataInfo";

	// 发送学员绑定验证短信
	public static final int TYPE_REQUEST_GET_STUDENT_BINDING_USER_DATA_INFO_SMS = 0x10070;
	public static final String METHOD_GET_STUDENT_BINDING_USER_DATA_INFO_SMS = "BindingUserSendSMS";

	// 获取业务员列表
	public static final int TYPE_REQUEST_GET_SALES_MAN_LIST = 0x10071;
	public static final String METHOD_GET_SALES_MAN_LIST = "GetSalesmanList";

	// 获取考试记录信息
	public static final int TYPE_REQUEST_GET_SCORE_INFO_NEW = 0x10072;
	public static final String METHOD_GET_SCORE_INFO_NEW = "GetExaminRecordInfoNew";

	// 营账-学员报名注册保存后检查是否重复
	public static final int TYPE_REQUEST_GET_STUDENT_REGISTER_AND_UPDATE = 0x10083;
	/**
	 * 0x10083 is declared among codes 0x10074 to 0x10079, and 0x10080 to 0x10082 come after it.
	 * The full run 0x10074 to 0x10089 has no gaps and no repeats.
	 */
	public static final String METHOD_GET_STUDENT_REGISTER_AND_UPDATE = "StudentRegisterAndUpdate";

	// 营账-查询潜在学员列表信息
	public static final int TYPE_REQUEST_GET_COACH_POTENTIAL_STUDENT_LIST = 0x10074;
	public static final String METHOD_GET_COACH_POTENTIAL_STUDENT_LIST = "GetPotentialStudentList";

	// 营账-查询潜在学员详情
	public static final int TYPE_REQUEST_GET_COACH_STUDENT_POTENTIAL_INFO = 0x10079;
	public static final String METHOD_GET_COACH_STUDENT_POTENTIAL_INFO = "GetPotentialStudentInfo";

	// 营账-查询意向学员信息
	public static final int TYPE_REQUEST_GET_STUDENT_INTENTION_INFO_BY_APPRECORDID = 0x10084;
	public static final String METHOD_GET_STUDENT_INTENTION_INFO_BY_APPRECORDID = "GetIntentionStudentInfoByAppRecordID";

	// 查询学员预约科二不合格现场申请文书原因列表
	public static final int TYPE_REQUEST_GET_APPLY_REASON_LIST = 0x10085;
	public static final String METHOD_GET_APPLY_REASON_LIST = "GetApplyReasonList";

	// 学员信息提交科二不合格申请文书
	public static final int TYPE_REQUEST_GET_ADD_RESERVED_CLOSE_TEACHER_APPLY = 0x10086;
	public static final String METHOD_GET_ADD_RESERVED_CLOSE_TEACHER_APPLY = "AddReservedCloseTeacherApply";

	// 潜在学员闪电注册
	public static final int TYPE_REQUEST_GET_COACH_LIGHTNING_POTENTIAL_STUDENT_REGISTER = 0x10080;
	/**
	 * The potential-student actions use 0x10080 for register, 0x10082 for delete and 0x10081 for
	 * the delay request. Again, each value, not its place in the class, names the request.
	 */
	public static final String METHOD_GET_COACH_LIGHTNING_POTENTIAL_STUDENT_REGISTER = "TeacherLightningStudentRegister";

	// 潜在学员测试单详情删除操作
	public static final int TYPE_REQUEST_GET_COACH_DELETE_POTENTIAL_STUDENT = 0x10082;
	public static final String METHOD_GET_COACH_DELETE_POTENTIAL_STUDENT = "DeletePotentialStudentInfo";

	// 潜在学员测试单详情申请顺延操作
	public static final int TYPE_REQUEST_GET_COACH_POTENTIAL_STUDENT_DELAY_APPLY = 0x10081;
	public static final String METHOD_GET_COACH_POTENTIAL_STUDENT_DELAY_APPLY = "TeacherPotentialStudentDelayApply";

	// 营账-闪电学员报名注册接收发送的验证码
	public static final int TYPE_REQUEST_GET_LIGHTNING_USER_SEND_SMS = 0x10075;
	public static final String METHOD_GET_LIGHTNING_USER_SEND_SMS = "LightningUserSendSMS";

	// 营账-闪电学员报名注册返回学员信息
	public static final int TYPE_REQUEST_GET_LIGHTNING_STUDENT_REGISTER = 0x10076;
	public static final String METHOD_GET_LIGHTNING_STUDENT_REGISTER = "LightningStudentRegisterNew";

	// 营账正式登记学员信息
	public static final int TYPE_REQUEST_GET_STUDENT_INSERT_NEW = 0x10077;
	public static final String METHOD_GET_STUDENT_INSERT_NEW = "InsertStudentNew";

	// 营账-学员报名注册查询学员基本信息
	public static final int TYPE_REQUEST_GET_STUDENT_UPDATE_REGISTER_INFO = 0x10078;
	public static final String METHOD_GET_STUDENT_UPDATE_REGISTER_INFO = "UpdateStudentRegisterInfo";

	// 验证学员是否可以绑定
	public static final int TYPE_REQUEST_GET_STUDENT_BIND_TEACH_INFO = 0x10087;
	/**
	 * Codes 0x10087 to 0x10089 continue directly after 0x10086.
	 */
	public static final String METHOD_GET_STUDENT_BIND_TEACH_INFO = "GetStudentBindTeachInfo";

	// 获取学员教练列表
	public static final int TYPE_REQUEST_GET_STUDENT_TEACH_LIST = 0x10088;
	public static final String METHOD_GET_STUDENT_TEACH_LIST = "GetStudentTeachList";

	// 小时模式学员取消预约
	public static final int TYPE_REQUEST_GET_STUDENT_CANCEL_CAR_ORDER_INFO = 0x10089;
	public static final String METHOD_GET_STUDENT_CANCEL_CAR_ORDER_INFO = "StudentCancelCarOrderInfo";

	// 教练员端获取规定可预约预约时间点
	public static final String METHOD_GEP_TEACH_RESERVED_TIME = "GetTeachReservedTimeList";

	// 教练员端获取规定可预约预约日期
	public static final String METHOD_GEP_TEACH_RESERVED_DATE = "GetTeachReservedDateList2";

	// 教练员端完成/取消/爽约/回填里程预约单接口
	public static final String METHOD_GEP_UPDATE_CARORDER_STATE = "UpdateApp_CarOrderInfoStateNew";

	// 教练端确认/取消预约时间
	public static final String METHOD_GEP_UPDATE_RESERVED_TIMEINFO = "UpdateReservedTimeInfoNew";

	// 获取教练的考试记录
	public static final String METHOD_GET_SCORE_INFO = "GetExaminRecordInfo";
	/**
	 * From here on the method name comes before its code. The method names declared just above
	 * this line (reserved time, reserved date, order state, reserved time info) pair with codes
	 * 0x10028, 0x10029, 0x10027 and 0x10026 near the top.
	 */
	public static final int TYPE_REQUEST_GET_SCORE_INFO = 0x10048;

	// 获取教练考试科二同步答题反馈
	public static final String METHOD_GET_TEACHER_EXAMIN_STUDENT_SUBJECT_TWO = "TeacherExaminStudentSubjectTwo";
	/**
	 * The subject two and subject three feedback requests use codes 0x10054 and 0x10055, next to
	 * the payment codes in value.
	 */
	public static final int TYPE_REQUEST_GET_TEACHER_EXAMIN_STUDENT_SUBJECT_TWO = 0x10054;

	// 获取教练考试科三同步答题反馈
	public static final String METHOD_GET_TEACHER_EXAMIN_STUDENT_SUBJECT_FOUR = "TeacherExaminStudentSubjectThree";
	public static final int TYPE_REQUEST_GET_TEACHER_EXAMIN_STUDENT_SUBJECT_FOUR = 0x10055;

	// 获取教练考试科目二分项目考核反馈
	public static final String METHOD_GET_TEACHER_EXAMIN_STUDENT_SUBJECT_TWO_ITEM = "TeacherExaminStudentSubjectTwo_Item";
	/**
	 * The _Item variants (0x10113 and 0x10114) are separate server methods from the whole-subject
	 * feedback methods above, differing in the method string by the _Item suffix.
	 */
	public static final int TYPE_REQUEST_GET_TEACHER_EXAMIN_STUDENT_SUBJECT_TWO_ITEM = 0x10113;

	// 获取教练考试科目三分项目考核反馈
	public static final String METHOD_GET_TEACHER_EXAMIN_STUDENT_SUBJECT_THREE_ITEM = "TeacherExaminStudentSubjectThree_Item";
	public static final int TYPE_REQUEST_GET_TEACHER_EXAMIN_STUDENT_SUBJECT_THREE_ITEM = 0x10114;

	// 根据项目科目获取考试日期
	public static final String METHOD_GET_EXAMIN_ITEM_CODE_INFO = "GetExaminItemCodeInfo";
	/**
	 * 0x10112 is declared before 0x10111 below. Both fall in the 0x101xx block.
	 */
	public static final int TYPE_REQUEST_GET_EXAMIN_ITEM_CODE_INFO = 0x10112;

	// 学员端
	// 更新用户信息
	public static final String METHOD_GET_UPDATE_APP_USER_INFO = "UpdateAppUserInfo";
	/**
	 * The codes from here down fill the 0x10090 to 0x10099 run and extend the 0x101xx block up to
	 * 0x10118.
	 */
	public static final int TYPE_REQUEST_GET_UPDATE_APP_USER_INFO = 0x10111;

	// 获取首页轮播图
	public static final String METHOD_GET_INDEX_CAROUSEL_FIGURE = "GetIndexCarouselFigure";
	public static final int TYPE_REQUEST_GET_INDEX_CAROUSEL_FIGURE = 0x10115;

	// 获取最新版本信息
	public static final String METHOD_GET_LATES_VERSION_INFO = "GetLatestVersionAppInfo";
	/**
	 * 0x10073 fills the last gap between 0x10072 and 0x10074, so every value from 0x10048 through
	 * 0x10099 is used exactly once.
	 */
	public static final int TYPE_REQUEST_GET_LATES_VERSION_INFO = 0x10073;

	// 获取反馈列表
	public static final String METHOD_GET_FEED_BACK_LIST = "GetFeedbackList";
	public static final int TYPE_REQUEST_GET_FEED_BACK_LIST = 0x10116;

	// 获取反馈详情
	public static final String METHOD_GET_FEED_BACK_INFO = "GetFeedbackInfo";
	public static final int TYPE_REQUEST_GET_FEED_BACK_INFO = 0x10117;

	// 新增错题
	public static final String METHOD_GET_ADD_ERROR_EXAMIN_SUBJECT = "AddErrorExaminSubject";
	public static final int TYPE_REQUEST_GET_ADD_ERROR_EXAMIN_SUBJECT = 0x10118;

	// 获取营帐报名信息
	public static final String METHOD_GET_CHECK_RESIDENCE_INFO = "GetCheckResidenceInfo";
	/**
	 * The codes from 0x10095 to the end of the class run downward in places (0x10099, then
	 * 0x10093, 0x10094, 0x10092, 0x10091, 0x10090). Together they cover 0x10090 to 0x10099 once
	 * each.
	 */
	public static final int TYPE_REQUEST_GET_CHECK_RESIDENCE_INFO = 0x10095;

	// 提交反馈信息
	public static final String METHOD_POST_ADD_FEED_BACK_INFO = "AddFeedbackInfo_Android";
	public static final int TYPE_REQUEST_POST_ADD_FEED_BACK_INFO = 0x10096;

	// 获取反馈类型列表
	public static final String METHOD_GET_FEED_BACK_TYPE_LIST = "GetFeedbackTypeList";
	public static final int TYPE_REQUEST_GET_FEED_BACK_TYPE_LIST = 0x10097;

	// 获取营帐和教练数据统计
	public static final String METHOD_GET_STUDENT_CAR_ORDER_STATISTICS_INFO = "GetStudentCarOrderStatisticsInfo";
	public static final int TYPE_REQUEST_GET_STUDENT_CAR_ORDER_STATISTICS_INFO = 0x10098;

	// 获取教练预约消息自由设置
	public static final String METHOD_GET_RESERVED_MEMO = "GetReservedMemo";
	public static final int TYPE_REQUEST_GET_RESERVED_MEMO = 0x10099;

	// 设置教练与学员绑定关系
	public static final String METHOD_GET_SET_BIND_TEACH_STUDENT_INFO = "SetBindTeachStudentInfo";
	/**
	 * Binding a teacher and student uses this request (0x10093). Checking whether binding is
	 * allowed (0x10087) and sending the binding SMS (0x10070) are separate requests declared
	 * earlier.
	 */
	public static final int TYPE_REQUEST_GET_SET_BIND_TEACH_STUDENT_INFO = 0x10093;

	// 是否需要显示验证码设置
	public static final String METHOD_GET_IS_VERIFICATION_CODE = "GetIsVerificationCode";
	public static final int TYPE_REQUEST_GET_IS_VERIFICATION_CODE = 0x10094;

	// 删除教学推送消息
	public static final String METHOD_GET_DELETE_PUSH_MESSAGE_INFO = "DeletePushMessageInfo";
	public static final int TYPE_REQUEST_GET_DELETE_PUSH_MESSAGE_INFO = 0x10092;

	// 获取教学推送消息列表
	public static final String METHOD_GET_PUSH_MESSAGE_LIST = "GetPushMessageList";
	public static final int TYPE_REQUEST_GET_PUSH_MESSAGE_LIST = 0x10091;

	// 获取教学推送消息类型列表
	public static final String METHOD_GET_PUSH_MESSAGE_TYPE_LIST = "GetPushMessageTypeList";
	/**
	 * This is the last code in the class. A new request kind needs both a METHOD_ string matching
	 * the server's method name and a TYPE_REQUEST_ value not used by any code above, such as
	 * 0x10119.
	 */
	public static final int TYPE_REQUEST_GET_PUSH_MESSAGE_TYPE_LIST = 0x10090;
}
