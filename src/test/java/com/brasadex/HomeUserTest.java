/*
 * Robolectric tests of the user-centre screens, driven against the test server and mostly after
 * signing in. A test edits the Map that server.api.find returns before a screen opens, to set what
 * the screen shows. After a submit, the test reads the same Map and relies on it showing what the
 * screen sent. The recharge test goes through the Alipay PayTask shown here, which always answers
 * resultStatus 6001.
 */
package com.brasadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasadex.activity.enter.PaymentActivity;
import com.brasadex.activity.user.BalanceActivity;
import com.brasadex.activity.user.BindUserInfoActivity;
import com.brasadex.activity.user.DetailActivity;
import com.brasadex.activity.user.FeedBackActivity;
import com.brasadex.activity.user.FeedbackListActivity;
import com.brasadex.activity.user.MyLearnOrderActivity;
import com.brasadex.activity.user.MyInfoActivity;
import com.brasadex.activity.user.RechargeActivity;
import com.brasadex.activity.user.VersionActivity;
import com.brasadex.adapter.AutoCompleteTextViewAdapter;
import com.brasadex.constans.Constans;
import com.brasadex.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** User centre jobs: registration details, binding, version, feedback, balance, recharge, enrolment order. */
public class HomeUserTest extends AppTest {

	@Test
	public void myInfoShowsTheRecordAndSubmitsTheChangedFormWithItsSexAndLicenceType() {
		signIn("13800000001", "123456");
		Map<String, String> record = server.api.find("students", "AppRecordID", "1");
		// Sex and PayState are set on the record before the screen opens, so the form starts from
		// these values.
		record.put("Sex", "女");
		record.put("PayState", "未支付");
		MyInfoActivity info = start(MyInfoActivity.class, null);
		waitFor("record", () -> "张学员".equals(text(info, R.id.tv_name)));
		assertEquals("C1", text(info, R.id.tv_course));
		assertEquals("东门报名点", text(info, R.id.tv_place));
		((TextView) info.findViewById(R.id.et_emergency_people)).setText("张母");
		// Submitting must send the changed emergency contact as ImpName, keep the preset sex, and
		// send licence type C1 as ApplyDriverLicenseType.
		click(info, R.id.bt_ensure);
		waitFor("submit", info::isFinishing);
		assertEquals("张母", record.get("ImpName"));
		assertEquals("女", record.get("Sex"));
		assertEquals("C1", record.get("ApplyDriverLicenseType"));

		MyInfoActivity again = start(MyInfoActivity.class, null);
		waitFor("salesmen", () -> ((Spinner) again.findViewById(R.id.sp_referrer)).getAdapter() != null);
		AutoCompleteTextViewAdapter saved = (AutoCompleteTextViewAdapter)
				((AutoCompleteTextView) again.findViewById(R.id.et_emergency_people)).getAdapter();
		// On a second visit the emergency-contact field offers names saved by earlier submits. "母"
		// matches inside "张母", not only at its start, while "李" matches none.
		Cursor c = saved.runQueryOnBackgroundThread("母");
		assertTrue(c.moveToFirst());
		assertEquals("张母", saved.convertToString(c).toString());
		assertEquals(0, saved.runQueryOnBackgroundThread("李").getCount());
	}

	@Test
	public void myInfoFillsItsSpinnersFromTheServerAndSendsTheChoices() {
		signIn("13800000001", "123456");
		Map<String, String> record = server.api.find("students", "AppRecordID", "1");
		// Blanking these fields means the values checked after the submit come from the spinner
		// choices made below.
		for (String k : new String[] {"ApplyDriverLicenseType", "ClassName", "RegistDeptName", "Recommend"}) {
			record.put(k, "");
		}
		record.put("PayState", "未支付");
		MyInfoActivity info = start(MyInfoActivity.class, null);
		Spinner course = info.findViewById(R.id.sp_course), cls = info.findViewById(R.id.sp_class),
				place = info.findViewById(R.id.sp_place), place2 = info.findViewById(R.id.sp_place2),
				referrer = info.findViewById(R.id.sp_referrer);
		waitFor("spinners", () -> cls.getAdapter() != null && place.getAdapter() != null && referrer.getAdapter() != null);
		assertEquals(3, place.getAdapter().getCount());
		course.setSelection(1);
		cls.setSelection(1);
		place.setSelection(0);
		// The points spinner fills only once an area is chosen, and area 0 has 2 points.
		waitFor("points of the area", () -> place2.getAdapter() != null && place2.getAdapter().getCount() == 2);
		place2.setSelection(1);
		referrer.setSelection(1);
		waitFor("selections", () -> referrer.getSelectedItemPosition() == 1);
		// A zero width would mean the gender row is not laid out, so this check guards the click
		// that follows.
		assertTrue(info.findViewById(R.id.ll_gender_girl).getWidth() > 0);
		click(info, R.id.ll_gender_girl);
		click(info, R.id.bt_ensure);
		waitFor("submit", info::isFinishing);
		// Position 1 of the course, class, point and referrer spinners gives C2, VIP, D02 and Y02
		// from the server lists.
		assertEquals("C2", record.get("ApplyDriverLicenseType"));
		assertEquals("VIP", record.get("Class"));
		assertEquals("D02", record.get("RegistDeptNO"));
		assertEquals("Y02", record.get("Recommend"));
		assertEquals("女", record.get("Sex"));
	}

	@Test
	public void bindingAnOldStudentRecordMakesTheUserAStudentWithACoach() {
		signIn("13800000002", "123456");
		// This number starts as a non-student, and the code typed below is the one the server
		// recorded for the phone after bt_yzm.
		assertFalse(Constans.isStudent);
		BindUserInfoActivity bind = start(BindUserInfoActivity.class, null);
		((TextView) bind.findViewById(R.id.et_tel)).setText("13800000002");
		click(bind, R.id.bt_yzm);
		waitForToast("验证码已发送！");
		((TextView) bind.findViewById(R.id.et_name)).setText("王老学员");
		((TextView) bind.findViewById(R.id.et_iDcard)).setText("110101199202022345");
		((TextView) bind.findViewById(R.id.et_yzm)).setText(server.api.smsCodes.get("13800000002"));
		click(bind, R.id.bt_reg);
		waitFor("bound", bind::isFinishing);
		// Binding sets the student flag and the bound coach, and it links the existing record 2,
		// found by name.
		assertTrue(Constans.isStudent);
		assertEquals("T001", Constans.bindTeacherNo);
		assertEquals("2", server.api.find("students", "Name", "王老学员").get("AppRecordID"));
	}

	@Test
	public void versionScreenShowsInstalledAndLatestVersion() {
		// The latest version shown comes from Constans.versionName, while the installed one reads
		// V1.0.
		Constans.versionName = "1.1";
		VersionActivity version = start(VersionActivity.class, null);
		assertEquals("当前版本:V1.0", text(version, R.id.tv_versioncode));
		assertEquals("最新版本:V1.1", text(version, R.id.tv_newversion));
	}

	@Test
	public void feedbackIsListedAndNewFeedbackSentWithTypeAndPicture() {
		signIn("13800000001", "123456");
		FeedbackListActivity list = start(FeedbackListActivity.class, null);
		ListView lv = list.findViewById(R.id.lv_feedbacklist);
		waitFor("my feedback", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("已安排夜间班", ((TextView) row.findViewById(R.id.tv_answer)).getText().toString());

		click(list, R.id.tv_feedback);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		FeedBackActivity send = start(FeedBackActivity.class, open);
		Spinner type = send.findViewById(R.id.sp_type);
		waitFor("types", () -> type.getAdapter() != null && type.getAdapter().getCount() == 2);
		type.setSelection(1);
		click(send, R.id.bt_ensure);
		// Sending with neither content nor picture leaves the screen open.
		assertFalse(send.isFinishing());
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFFE53935);
		click(send, R.id.iv_img);
		// The picture reaches the screen as a Bitmap under the "data" extra of a RESULT_OK answer
		// to the request that iv_img starts.
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", picture));
		((TextView) send.findViewById(R.id.et_content)).setText("教练很耐心");
		click(send, R.id.bt_ensure);
		waitFor("sent", send::isFinishing);
		Map<String, String> added = server.api.find("feedback", "Content", "教练很耐心");
		// Type position 1 is stored as "2". Contact is the signed-in phone, and Img is non-empty
		// once a picture is attached.
		assertEquals("2", added.get("Type"));
		assertEquals("13800000001", added.get("Contact"));
		assertFalse(added.get("Img").isEmpty());
		// Handing the send screen's result code back to the list makes the list reload to 2
		// entries.
		shadowOf(list).receiveResult(open, shadowOf(send).getResultCode(), null);
		waitFor("list reload", () -> lv.getAdapter().getCount() == 2);
	}

	@Test
	public void balanceAndItsTransactionsComeFromTheFundAccount() {
		signIn("13800000001", "123456");
		BalanceActivity balance = start(BalanceActivity.class, null);
		// The balance of ￥150 matches the two trades checked below: +200 and -50.
		waitFor("balance", () -> "￥150".equals(text(balance, R.id.tv_money)));
		click(balance, R.id.tv_detail);
		Intent detailIntent = waitForStarted(balance, DetailActivity.class);
		assertEquals("1", detailIntent.getStringExtra("recordID"));
		DetailActivity detail = start(DetailActivity.class, detailIntent);
		ListView lv = detail.findViewById(R.id.lv_detail);
		waitFor("trades", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("+200元", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_paymoney)).getText().toString());
		assertEquals("-50元", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_paymoney)).getText().toString());
	}

	@Test
	public void rechargeShowsTiersAndAnUnpaidAnswerShowsTheFailure() {
		signIn("13800000001", "123456");
		RechargeActivity recharge = start(RechargeActivity.class, new Intent().putExtra("recordID", "1"));
		// 300 yuan falls in the 100–500 tier at 9.5折, which is 95 per cent. So the Alipay trade
		// records RealNum 300 × 0.95 = 285. The 6001 answer leaves that trade in State "0" and
		// shows 支付失败 without closing the screen.
		waitFor("tiers", () -> text(recharge, R.id.tv_discount_info).contains("100元——500元,可享受9.5折优惠"));
		assertTrue(text(recharge, R.id.tv_discount_info).contains("500元以上，可享受9折优惠"));
		((TextView) recharge.findViewById(R.id.et_recharge)).setText("300");
		click(recharge, R.id.iv_zhifubao);
		click(recharge, R.id.bt_recharge);
		waitForToast("支付失败");
		assertEquals("285", server.api.rows("fundTrades", t -> "Alipay".equals(t.get("PayModeNO"))
				&& "0".equals(t.get("State"))).get(0).get("RealNum"));
		assertFalse(recharge.isFinishing());

		click(recharge, R.id.iv_weixin);
		click(recharge, R.id.bt_recharge);
		// Making the WeChat order fills Constans.WXappId and Constans.out_trade_no, and the latter
		// equals the RecordID of the new trade.
		waitFor("wechat order", () -> "wx-stand-in".equals(Constans.WXappId));
		assertNotNull(server.api.find("fundTrades", "RecordID", Constans.out_trade_no));
		// The result screen is started with the Intent the recharge screen sent; it reports a
		// cancel and closes itself.
		WXPayEntryActivity result = start(WXPayEntryActivity.class, waitForStarted(recharge, WXPayEntryActivity.class));
		assertEquals("支付被取消!", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
	}

	@Test
	public void wechatResultScreenShowsTheResult() {
		WXPayEntryActivity paid = start(WXPayEntryActivity.class, new Intent());
		paid.onResp(wxResp(0));
		assertEquals("支付成功！", text(paid, R.id.tv_pay_word));
		click(paid, R.id.bt_submit);
		assertTrue(paid.isFinishing());
	}

	/**
	 * Builds a minimal payment answer: getType reports COMMAND_PAY_BY_WX, and errCode carries the
	 * result, where 0 means success in the WeChat SDK.
	 */
	private static BaseResp wxResp(int code) {
		BaseResp resp = new BaseResp() {
			@Override
			public int getType() {
				return ConstantsAPI.COMMAND_PAY_BY_WX;
			}
		};
		resp.errCode = code;
		return resp;
	}

	@Test
	public void learnOrderShowsAmountDueAndIsPaidOrCancelled() {
		signIn("13800000001", "123456");
		MyLearnOrderActivity paid = start(MyLearnOrderActivity.class, null);
		// A paid order shows 200.0 and hides the cancel button. With PayState 未支付 the amount due
		// is 2700.0, and paying passes it as price with payname 学车.
		waitFor("order", () -> "200.0".equals(text(paid, R.id.tv_need_pay)));
		assertEquals(View.GONE, paid.findViewById(R.id.bt_cancle).getVisibility());

		server.api.find("students", "AppRecordID", "1").put("PayState", "未支付");
		MyLearnOrderActivity order = start(MyLearnOrderActivity.class, null);
		waitFor("amount due", () -> "2700.0".equals(text(order, R.id.tv_need_pay)));
		click(order, R.id.bt_pay);
		Intent pay = waitForStarted(order, PaymentActivity.class);
		assertEquals("2700.0", pay.getStringExtra("price"));
		assertEquals("学车", pay.getStringExtra("payname"));
		click(order, R.id.bt_cancle);
		waitFor("confirm", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("cancelled", order::isFinishing);
		assertNull(server.api.find("students", "AppRecordID", "1"));
	}
}
