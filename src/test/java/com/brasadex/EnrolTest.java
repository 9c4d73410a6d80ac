/*
 * Drives the enrolment screens against the test server in server.api. It covers browsing classes
 * and their details, filling the enrolment form, paying, and the quick intention sign-up. Each
 * test signs in as one of two users. User 13800000001 has student record AppRecordID 1 and is
 * already enrolled; user 13800000002 has AppRecordID 2. Each test then starts an activity with the
 * extras the previous screen would pass and checks both the widgets and the rows the server
 * stored. Asynchronous loads are awaited with waitFor on a visible result before asserting, and
 * the helpers below stand in for user input.
 */
package com.brasadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasadex.activity.base.MainActivity;
import com.brasadex.activity.enter.ChooseClass;
import com.brasadex.activity.enter.ClassInfo;
import com.brasadex.activity.enter.ConfirmInfoActivity;
import com.brasadex.activity.enter.FillClassInfo;
import com.brasadex.activity.enter.MyIntentionActivity;
import com.brasadex.activity.enter.PaymentActivity;
import com.brasadex.activity.enter.QuickSignUp;
import com.brasadex.activity.enter.SuccessPayActivity;
import com.brasadex.activity.user.MyLearnOrderActivity;
import com.brasadex.constans.Constans;
import com.brasadex.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

public class EnrolTest extends AppTest {

	/**
	 * Sets the text directly, without key events, although setText still notifies any TextWatcher.
	 * The cast fails unless the view is a TextView or a subclass such as EditText.
	 */
	private static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	/**
	 * Robolectric delivers spinner selection callbacks through the main looper. Idling it lets the
	 * screen react, for example by changing the price, before the caller asserts. The position is
	 * zero-based.
	 */
	private static void select(Activity activity, int id, int position) {
		Spinner spinner = (Spinner) activity.findViewById(id);
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirmDialog() {
		// Presses OK on the most recently shown AlertDialog. If none has been shown,
		// getLatestAlertDialog returns null and the next call throws a NullPointerException.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Opens the enrolment form with the same extras ClassInfo passes (price1, price2, ClassCode).
	 * It returns only once the enrolment-point spinner has its adapter and the online discount
	 * text is filled, so both are loaded before the test types anything.
	 */
	private static FillClassInfo fillClassInfo(String price1, String price2, String classCode) {
		Intent intent = new Intent().putExtra("price1", price1).putExtra("price2", price2).putExtra("ClassCode", classCode);
		FillClassInfo fill = start(FillClassInfo.class, intent);
		waitFor("areas and discount", () -> ((Spinner) fill.findViewById(R.id.sp_place)).getAdapter() != null
				&& text(fill, R.id.tv_preferential_ol).length() > 0);
		return fill;
	}

	@Test
	public void homeListsClassesAndAClassShowsItsDetails() {
		// The value signIn returns serves as MainActivity's start intent, so the home screen opens
		// already signed in.
		MainActivity main = start(MainActivity.class, signIn("13800000002", "123456"));
		click(main, R.id.rl_learn);
		// waitForStarted yields the intent the click launched, and starting it keeps the extras
		// that screen was given.
		ChooseClass choose = start(ChooseClass.class, waitForStarted(main, ChooseClass.class));
		ListView list = (ListView) choose.findViewById(R.id.lv_classlist);
		waitFor("class list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// populateItems lays out the list's rows so getChildAt can reach them; index 1 is the
		// second of the two classes.
		shadowOf(list).populateItems();
		assertEquals("VIP班", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

		// Clicking position 1 must hand ClassInfo that row's class code, VIP.
		shadowOf(list).performItemClick(1);
		Intent info = waitForStarted(choose, ClassInfo.class);
		assertEquals("VIP", info.getStringExtra("ClassCode"));
		ClassInfo classInfo = start(ClassInfo.class, info);
		waitFor("class details", () -> text(classInfo, R.id.tv_service).length() > 0);
		assertEquals("报名费用:5000", text(classInfo, R.id.tv_price));
		assertEquals("考试周期:45", text(classInfo, R.id.tv_time));
		assertEquals("练车学时:60", text(classInfo, R.id.tv_benefits));
		assertEquals("一对一教学，随到随学，专车接送", text(classInfo, R.id.tv_service));
		// The hourly charge block stays hidden for this per-course class; the next test shows it
		// for an hourly one.
		assertEquals(View.GONE, classInfo.findViewById(R.id.ll_charge_standard).getVisibility());
		ImageView picture = (ImageView) classInfo.findViewById(R.id.iv_pic);
		// The picture loads asynchronously, so the test waits until the ImageView holds a bitmap.
		waitFor("class picture", () -> picture.getDrawable() instanceof BitmapDrawable);

		// The enrol button forwards both course prices and the class code to the form unchanged.
		click(classInfo, R.id.bt_submit);
		Intent fill = waitForStarted(classInfo, FillClassInfo.class);
		assertEquals("5000", fill.getStringExtra("price1"));
		assertEquals("5200", fill.getStringExtra("price2"));
		assertEquals("VIP", fill.getStringExtra("ClassCode"));
	}

	@Test
	public void hourlyClassShowsItsRatesWithThePhoneDiscounts() {
		// Adds class 9 with a copy of class 1's details in which only ClassID and the hourly rate
		// fields are set anew; this is the case where the rate block becomes visible.
		Map<String, String> cls = new LinkedHashMap<>();
		cls.put("RecordID", "9");
		cls.put("ClassName", "计时班");
		server.api.insert("classes", cls);
		Map<String, String> info = new LinkedHashMap<>(server.api.find("classInfo", "ClassID", "1"));
		info.put("ClassID", "9");
		info.put("HoursPrice", "150");
		info.put("DiscountRate", "0.8");
		info.put("HoursPriceRush", "180");
		info.put("HoursPriceHoliday", "200");
		info.put("DiscountRateHoliday", "0.9");
		server.api.insert("classInfo", info);
		ClassInfo classInfo = start(ClassInfo.class, new Intent().putExtra("RecordID", "9").putExtra("ClassName", "计时班"));
		waitFor("rates", () -> classInfo.findViewById(R.id.ll_charge_standard).getVisibility() == View.VISIBLE);
		// Rates are multiplied by ten for display: DiscountRate 0.8 gives 8.0折 and
		// DiscountRateHoliday 0.9 gives 9.0折, while the rush-hour line has no discount.
		assertEquals("标 准  收 费：150元/小时,手机专享8.0折优惠", text(classInfo, R.id.tv_charge_standard_one));
		assertEquals("高峰期收费：180元/小时", text(classInfo, R.id.tv_charge_standard_two));
		assertEquals("节假日收费：200元/小时,9.0折优惠", text(classInfo, R.id.tv_charge_standard_three));
	}

	@Test
	public void manualSignUpRegistersOnServerAndGoesToPayment() {
		signIn("13800000002", "123456");
		// Built through an ActivityController rather than start, so this form can be destroyed
		// later before a second one opens.
		ActivityController<FillClassInfo> controller = Robolectric.buildActivity(FillClassInfo.class,
				new Intent().putExtra("price1", "3000").putExtra("price2", "3200").putExtra("ClassCode", "PT")).setup();
		FillClassInfo fill = controller.get();
		AutoCompleteTextView referrer = (AutoCompleteTextView) fill.findViewById(R.id.sp_referrer);
		// User 2 has no student record, so the form shows editable fields and a referrer list
		// instead of the read-only name. All three loads must finish before typing.
		waitFor("manual entry with referrers", () -> referrer.getVisibility() == View.VISIBLE
				&& referrer.getAdapter() != null && text(fill, R.id.tv_preferential_ol).length() > 0);
		assertEquals(View.GONE, fill.findViewById(R.id.tv_name).getVisibility());
		// Worked number: the online discount is 300.0, and after the second course is chosen the
		// price is 3200. So 3200 − 300 gives the 2900.0 that reaches the payment screen.
		assertEquals("网上支付优惠300.0元", text(fill, R.id.tv_preferential_ol));
		// Referrer entries join the code and the name with three spaces.
		assertEquals("Y01   赵业务", referrer.getAdapter().getItem(0));

		type(fill, R.id.et_name, "孙新生");
		type(fill, R.id.et_card, "110101199505050011");
		// With the phone number still empty, the toast complains about the phone before anything
		// else is checked.
		click(fill, R.id.bt_ensure);
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());

		type(fill, R.id.et_phone, "13800000002");
		type(fill, R.id.et_address, "东门大街9号");
		type(fill, R.id.et_domicile, "北京市东城区");
		type(fill, R.id.et_emergency_people, "孙父");
		type(fill, R.id.et_emergency_phone, "13700000002");
		// Only the name is typed, yet the saved order carries the matching code Y01.
		referrer.setText("赵业务");
		// Choosing female and the second course is what produces Sex 女 and licence type C2 in the
		// stored order.
		click(fill, R.id.ll_gender_girl);
		// Selecting the second course shows price2, 3200, in place of price1.
		select(fill, R.id.sp_course, 1);
		assertEquals("3200", text(fill, R.id.tv_price));
		click(fill, R.id.bt_ensure);
		// Every other field is valid now, so the only remaining complaint is the unchosen
		// enrolment point.
		assertEquals("请选择报名点!", ShadowToast.getTextOfLatestToast());

		// The first entry of sp_place with the second entry of sp_place2 is stored as RegistDeptNO
		// D02.
		select(fill, R.id.sp_place, 0);
		select(fill, R.id.sp_place2, 1);
		click(fill, R.id.bt_ensure);
		Intent pay = waitForStarted(fill, PaymentActivity.class);
		assertEquals("2900.0", pay.getStringExtra("price"));
		assertEquals("学车", pay.getStringExtra("payname"));
		Map<String, String> order = server.api.find("students", "AppRecordID", "2");
		assertEquals("孙新生", order.get("Name"));
		assertEquals("女", order.get("Sex"));
		assertEquals("C2", order.get("ApplyDriverLicenseType"));
		assertEquals("D02", order.get("RegistDeptNO"));
		assertEquals("Y01", order.get("Recommend"));
		// A new order starts unpaid; payment is a separate screen.
		assertEquals("未支付", order.get("PayState"));

		// The first form is destroyed before a second one opens through fillClassInfo. Its name
		// and emergency phone fields now suggest the values just submitted.
		controller.pause().stop().destroy();
		FillClassInfo again = fillClassInfo("3000", "3200", "PT");
		AutoCompleteTextView name = (AutoCompleteTextView) again.findViewById(R.id.et_name);
		assertEquals("孙新生", name.getAdapter().getItem(0));
		assertEquals("13700000002",
				((AutoCompleteTextView) again.findViewById(R.id.et_emergency_phone)).getAdapter().getItem(0));
	}

	@Test
	public void enrolledStudentsFormIsFilledFromTheirRecord() {
		// User 1 already has a record, so the form is filled read-only from it and the editable
		// name field is hidden. A missing referrer is shown as 无.
		signIn("13800000001", "123456");
		FillClassInfo fill = fillClassInfo("5000", "5200", "VIP");
		waitFor("record", () -> text(fill, R.id.tv_name).length() > 0);
		assertEquals("张学员", text(fill, R.id.tv_name));
		assertEquals("110101199001011234", text(fill, R.id.tv_card));
		assertEquals(View.GONE, fill.findViewById(R.id.et_name).getVisibility());
		assertEquals("无", text(fill, R.id.tv_referrer));

		// 已（部分）付款的学员不能再报名：留在原班别，转到学车订单
		type(fill, R.id.et_emergency_people, "张母");
		type(fill, R.id.et_emergency_phone, "13700000001");
		select(fill, R.id.sp_place, 0);
		select(fill, R.id.sp_place2, 1);
		click(fill, R.id.bt_ensure);
		// The server refuses the enrolment. The form shows the server's message, opens the
		// learning-order screen and finishes, and the stored class stays PT although VIP was
		// submitted.
		waitForStarted(fill, MyLearnOrderActivity.class);
		assertEquals("Error：用户已报名！", ShadowToast.getTextOfLatestToast());
		assertTrue(fill.isFinishing());
		assertEquals("PT", server.api.find("students", "AppRecordID", "1").get("Class"));
	}

	/** An unpaid enrolment order of user 2, as StudentRegisterAndUpdate records it. */
	private void unpaidOrderOfUser2() {
		// Tuitioned 0 against Tuition 3000 leaves the whole fee outstanding for user 2.
		Map<String, String> order = new LinkedHashMap<>();
		order.put("AppRecordID", "2");
		order.put("Class", "PT");
		order.put("Tuition", "3000");
		order.put("Tuitioned", "0");
		order.put("PayState", "未支付");
		server.api.insert("students", order);
	}

	@Test
	public void paymentOnlineEndsUnpaidAndOnSiteLeadsToTheOrder() {
		signIn("13800000002", "123456");
		unpaidOrderOfUser2();
		PaymentActivity pay = start(PaymentActivity.class,
				new Intent().putExtra("price", "2700.0").putExtra("payname", "学车"));
		assertEquals("2700.0", text(pay, R.id.tv_price));

		// out_trade_no is a static field that outlives each test, so it is cleared first.
		// Otherwise a value left by an earlier test would end the wait before this WeChat order
		// exists.
		Constans.out_trade_no = null;
		click(pay, R.id.bt_submit);
		waitFor("WeChat order", () -> Constans.out_trade_no != null);
		waitForStarted(pay, WXPayEntryActivity.class);
		// The payment row is found by that trade number. Its PayNum is 2700, although the screen
		// was given 2700.0.
		Map<String, String> wx = server.api.find("enrolPayments", "TradeNo", Constans.out_trade_no);
		assertEquals("Weixin", wx.get("PayModeNO"));
		assertEquals("2700", wx.get("PayNum"));

		// Here Alipay ends in failure. The payment row stays at State 0, the order stays unpaid,
		// and no screen is started.
		click(pay, R.id.iv_zhifubao);
		click(pay, R.id.bt_submit);
		waitForToast("支付失败");
		assertEquals("0", server.api.find("enrolPayments", "PayModeNO", "Alipay").get("State"));
		assertEquals("未支付", server.api.find("students", "AppRecordID", "2").get("PayState"));
		assertNull(shadowOf(pay).getNextStartedActivity());

		// On-site payment asks for confirmation first; after OK the order screen opens and the
		// payment screen finishes.
		click(pay, R.id.iv_xczf);
		click(pay, R.id.bt_submit);
		confirmDialog();
		waitForStarted(pay, MyLearnOrderActivity.class);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void paidOrderCannotBePaidAgain() {
		// User 1 has no unpaid order, so submitting stops with a toast instead of creating a
		// payment.
		signIn("13800000001", "123456");
		PaymentActivity pay = start(PaymentActivity.class,
				new Intent().putExtra("price", "2700.0").putExtra("payname", "学车"));
		click(pay, R.id.bt_submit);
		waitForToast("没有待支付的学车订单或金额有误！");
	}

	@Test
	public void confirmedPaymentLeadsToConfirmationThatClosesTheFlow() {
		SuccessPayActivity success = start(SuccessPayActivity.class,
				new Intent().putExtra("Price", "2700.0").putExtra("payname", "学车"));
		assertEquals("支付成功！", text(success, R.id.tv_pay_word));
		click(success, R.id.bt_submit);
		// Confirming on the second screen closes both it and the success screen.
		ConfirmInfoActivity confirm = start(ConfirmInfoActivity.class, waitForStarted(success, ConfirmInfoActivity.class));
		click(confirm, R.id.bt_submit);
		assertTrue(success.isFinishing());
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void noIntentionYetShowsItsHint() {
		signIn("13800000002", "123456");
		// start accepts a null intent here. User 2 has registered no intention, so only the hint
		// toast appears.
		start(MyIntentionActivity.class, null);
		waitForToast("您还未登记报名！");
	}

	@Test
	public void quickSignUpRegistersTheIntentionThatLaterScreensShow() {
		MainActivity main = start(MainActivity.class, signIn("13800000002", "123456"));
		click(main, R.id.rl_signup);
		QuickSignUp quick = start(QuickSignUp.class, waitForStarted(main, QuickSignUp.class));
		AutoCompleteTextView referrer = (AutoCompleteTextView) quick.findViewById(R.id.sp_referrer);
		waitFor("referrers", () -> referrer.getAdapter() != null);
		// Item 1 is the second referrer, code Y02; the same full entry is typed back in later.
		assertEquals("Y02   钱业务", referrer.getAdapter().getItem(1));

		type(quick, R.id.et_name, "周意向");
		click(quick, R.id.bt_ensure);
		// An empty card number and the five-digit 12345 both fail. The toast is reset in between,
		// so the second assertion proves a fresh toast with the same text.
		assertEquals("请输入正确的身份证号码!", ShadowToast.getTextOfLatestToast());
		type(quick, R.id.et_card, "12345");
		ShadowToast.reset();
		click(quick, R.id.bt_ensure);
		assertEquals("请输入正确的身份证号码!", ShadowToast.getTextOfLatestToast());
		type(quick, R.id.et_card, "110101199606060022");
		// A referrer that is not in the list is rejected; the exact list entry is accepted.
		referrer.setText("不认识");
		click(quick, R.id.bt_ensure);
		assertEquals("请选择正确的推荐人！", ShadowToast.getTextOfLatestToast());
		referrer.setText("Y02   钱业务");
		click(quick, R.id.bt_ensure);
		// Submitting asks for confirmation; only after OK does registration succeed and the screen
		// close.
		confirmDialog();
		waitForToast("登记成功！");
		assertTrue(quick.isFinishing());

		// The stored intention shows the signed-in phone number and the referrer as its code
		// alone.
		MyIntentionActivity mine = start(MyIntentionActivity.class, null);
		waitFor("intention", () -> text(mine, R.id.tv_name).length() > 0);
		assertEquals("周意向", text(mine, R.id.tv_name));
		assertEquals("110101199606060022", text(mine, R.id.tv_card));
		assertEquals("13800000002", text(mine, R.id.tv_tel));
		assertEquals("Y02", text(mine, R.id.tv_referees));

		// 报名资料由登记的意向带出，提交后推荐人随之登记；班别没有优惠时付全额学费
		server.api.table("classDiscounts").clear();
		// With classDiscounts emptied, the form toasts that the class has no discount. With the
		// course spinner left at its first entry, the full price1 of 3000 goes to payment as
		// 3000.0.
		FillClassInfo fill = start(FillClassInfo.class,
				new Intent().putExtra("price1", "3000").putExtra("price2", "3200").putExtra("ClassCode", "PT"));
		// The wait needs all three: the name taken from the intention, the no-discount toast, and
		// the loaded place list.
		waitFor("intention in the form without a discount", () -> text(fill, R.id.tv_name).length() > 0
				&& ShadowToast.showedToast("该班别没有优惠！")
				&& ((Spinner) fill.findViewById(R.id.sp_place)).getAdapter() != null);
		assertEquals("Y02", text(fill, R.id.tv_referrer));
		assertEquals(View.GONE, fill.findViewById(R.id.et_name).getVisibility());
		type(fill, R.id.et_emergency_people, "周母");
		type(fill, R.id.et_emergency_phone, "13700000003");
		select(fill, R.id.sp_place, 1);
		select(fill, R.id.sp_place2, 0);
		click(fill, R.id.bt_ensure);
		assertEquals("3000.0", waitForStarted(fill, PaymentActivity.class).getStringExtra("price"));
		Map<String, String> order = server.api.find("students", "AppRecordID", "2");
		assertEquals("周意向", order.get("Name"));
		assertEquals("Y02", order.get("Recommend"));
	}
}
