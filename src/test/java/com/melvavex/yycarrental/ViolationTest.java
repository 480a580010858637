/*
 * Robolectric tests drive the violation list, a violation's detail screen, paying its fee and the
 * vehicle licence photo against TestBackend, which each test resets and signs in first.
 * setViolation edits the seed user's first violation (8001) under a lock on the backend state. A
 * screen opened after such an edit sees the new fields, while screens already open keep what they
 * loaded. openDetail waits until the detail views are shown, which happens only after a successful
 * answer. Payment tests follow the flow from the pay-select dialog to the request the backend
 * records and then to the toast the screen shows.
 */
package com.melvavex.yycarrental;

import static com.melvavex.yycarrental.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvavex.yycarrental.ui.activity.Act_DrivingLicense;
import com.melvavex.yycarrental.ui.activity.Act_PeccancyDisposeDetail;
import com.melvavex.yycarrental.ui.activity.Act_PeccancyList;
import com.melvavex.yycarrental.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Violations list (current / history), a violation's detail, paying it, the vehicle licence photo. */
@RunWith(RobolectricTestRunner.class)
public class ViolationTest {

    @Before
    public void setUp() {
        TestBackend.fresh();
        TestBackend.signIn("13800138000");
    }

    private static String rowText(ListView list, int position, int id) {
        // A null convertView renders the row fresh from the adapter, and position 0 is the header.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The seed user's violation 8001 with the given fields changed. */
    private static void setViolation(Object... pairs) {
        // The edit changes the shared state object itself, so it persists across later calls in
        // the same test.
        JsonObject state = TestBackend.get().state();
        synchronized (state) {
            JsonObject user = state.getAsJsonArray("users").get(0).getAsJsonObject();
            JsonObject v = user.getAsJsonArray("violations").get(0).getAsJsonObject();
            // Arguments alternate name and value; an odd count runs past the array end, and a
            // value that is neither Number nor Boolean fails the cast.
            for (int k = 0; k < pairs.length; k += 2) {
                Object value = pairs[k + 1];
                if (value instanceof Number) {
                    v.addProperty((String) pairs[k], (Number) value);
                } else {
                    v.addProperty((String) pairs[k], (Boolean) value);
                }
            }
        }
    }

    private static Act_PeccancyDisposeDetail openDetail(String violId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_PeccancyDisposeDetail.class)
                .putExtra("violId", violId);
        Act_PeccancyDisposeDetail detail = Robolectric.buildActivity(Act_PeccancyDisposeDetail.class, intent).setup().get();
        // The total views become visible only once the detail answer has been applied, so this
        // wait also covers the backend call.
        assertTrue(TestBackend.idleUntil(() -> detail.findViewById(R.id.peccancy_dispose_totalViews).getVisibility() == View.VISIBLE));
        return detail;
    }

    @Test
    public void listShowsCurrentViolationsTogglesToHistoryAndARowOpensItsDetail() {
        Act_PeccancyList activity = Robolectric.buildActivity(Act_PeccancyList.class).setup().get();
        ListView list = ((com.melvavex.yycarrental.customview.SwipeRefreshListView)
                activity.findViewById(R.id.peccancyList_listView)).getListView();
        // position 0 is the list's empty header
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter().getCount() > 1));
        assertEquals("2024-05-01 10:20:00", rowText(list, 1, R.id.adapter_peccancy_timeText));
        assertEquals("待处理", rowText(list, 1, R.id.adapter_peccancy_stateText));
        assertEquals("请于2024-06-01 00:00:00之前处理", rowText(list, 1, R.id.adapter_peccancy_stateDesc));
        // The top tips show only while the current list has violations, as the empty-list test
        // confirms.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.peccancyList_topTipsBg).getVisibility());
        assertEquals("10001", TestBackend.get().lastParams("/trafficViolation/list").get("userId"));

        // The title bar's right button toggles between current and history violations, swapping
        // the title and button texts.
        activity.findViewById(R.id.titleBar_right).performClick();
        assertEquals("历史违章", text(activity, R.id.titleBar_title));
        assertEquals("违章", text(activity, R.id.titleBar_right));
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter().getCount() > 1
                && "已处理".equals(rowText(list, 1, R.id.adapter_peccancy_stateText))));
        assertEquals("违反规定停放", rowText(list, 1, R.id.adapter_peccancy_violDesc));
        assertEquals(View.GONE, activity.findViewById(R.id.peccancyList_topTipsBg).getVisibility());
        // Switching to history starts again from page 1.
        assertEquals("1", TestBackend.get().lastParams("/trafficViolation/history/list").get("pageNo"));

        activity.findViewById(R.id.titleBar_right).performClick();
        assertEquals("违章", text(activity, R.id.titleBar_title));
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter().getCount() > 1
                && "待处理".equals(rowText(list, 1, R.id.adapter_peccancy_stateText))));

        // Position 1 is the first violation because position 0 is the header.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_PeccancyDisposeDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("8001", next.getStringExtra("violId"));

        // The guide button opens a web page through the key_url extra.
        activity.findViewById(R.id.peccancyList_useRaidersBtn).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("key_url")
                .endsWith("/pages/illegalProcessing.html"));
    }

    @Test
    public void emptyListShowsTheEmptyViewWithoutTips() {
        JsonObject state = TestBackend.get().state();
        synchronized (state) {
            // Removing the only seeded violation leaves both lists empty.
            state.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("violations").remove(0);
        }
        Act_PeccancyList activity = Robolectric.buildActivity(Act_PeccancyList.class).setup().get();
        assertTrue(TestBackend.idleUntil(() ->
                activity.findViewById(R.id.emptyhelper_containerView).getVisibility() == View.VISIBLE));
        // With no violations, both the tips and the guide button are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.peccancyList_topTipsBg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.peccancyList_useRaidersBtn).getVisibility());
    }

    @Test
    public void detailShowsThePanelForItsState() {
        // seed 8001: pending, agent handling, no break fee, can rent → pay the handling fee
        Act_PeccancyDisposeDetail agent = openDetail("8001");
        assertEquals("待处理", text(agent, R.id.peccancy_dispose_disposeState));
        assertEquals("粤B12345", text(agent, R.id.peccancy_dispose_lpn));
        assertEquals("深圳市福田区深南大道", text(agent, R.id.peccancy_dispose_place));
        // This amount is shown with one decimal, unlike the two decimals used with a break fee.
        assertEquals("250.0元", text(agent, R.id.peccancy_dispose_needPayFeeNum));
        assertEquals("立即支付", text(agent, R.id.peccancy_dispose_CustomerSserviceBtn));
        assertEquals(View.GONE, agent.findViewById(R.id.titleBar_right).getVisibility());
        assertEquals("8001", TestBackend.get().lastParams("/trafficViolation/detail").get("violId"));

        // agent handling with a break fee: handling fee plus break fee
        setViolation("breakFee", 20, "breakDays", 4);
        Act_PeccancyDisposeDetail broken = openDetail("8001");
        // 250 handling fee plus a 20 break fee is 270.00.
        assertEquals("270.00元", text(broken, R.id.peccancy_dispose_needPayFeeNum));
        assertEquals("违章违约天数4天，请尽快处理", text(broken, R.id.peccancy_dispose_tipsContent));

        // handled by the user: the licence button shows and the button calls customer service
        setViolation("isAgent", 0, "breakFee", 0, "canRent", true);
        Act_PeccancyDisposeDetail self = openDetail("8001");
        assertEquals("自行处理违章", text(self, R.id.peccancy_dispose_tipsTitle));
        assertEquals("联系客服", text(self, R.id.peccancy_dispose_CustomerSserviceBtn));
        assertEquals(View.VISIBLE, self.findViewById(R.id.titleBar_right).getVisibility());
        assertEquals(View.GONE, self.findViewById(R.id.peccancy_dispose_feeBg).getVisibility());

        // an unknown violation shows the backend's message and no details
        ShadowToast.reset();
        Act_PeccancyDisposeDetail unknown = Robolectric.buildActivity(Act_PeccancyDisposeDetail.class,
                new Intent().putExtra("violId", "9999")).setup().get();
        assertTrue(TestBackend.idleUntil(() -> "违章记录不存在".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, unknown.findViewById(R.id.peccancy_dispose_totalViews).getVisibility());
    }

    @Test
    public void payingTheFeeSendsTheAmountAndAnUnpaidAnswerKeepsTheScreen() {
        Act_PeccancyDisposeDetail detail = openDetail("8001");
        // In the agent-handled state this button starts payment instead of calling customer
        // service.
        detail.findViewById(R.id.peccancy_dispose_CustomerSserviceBtn).performClick();
        Dialog paySelect = ShadowDialog.getLatestDialog();
        assertTrue(paySelect.isShowing());
        // The first pay button sends payType 1, and the dialog closes before the answer arrives.
        paySelect.findViewById(R.id.dialog_paySelect_aliBtn).performClick();
        assertFalse(paySelect.isShowing());

        // the Alipay stand-in answers cancelled
        assertTrue(TestBackend.idleUntil(() -> "您已取消支付".equals(ShadowToast.getTextOfLatestToast())));
        Map<String, String> sent = TestBackend.get().lastParams("/trafficViolation/onlinePay");
        assertEquals("1", sent.get("payType"));
        // The amount is sent with two decimals even though the screen shows 250.0.
        assertEquals("250.00", sent.get("payAmount"));
        assertEquals("8001", sent.get("violId"));
        // A cancelled payment leaves the detail screen open.
        assertFalse(detail.isFinishing());

        // WeChat: its answer comes back through WXPayEntryActivity as the screen's local broadcast
        ShadowToast.reset();
        detail.findViewById(R.id.peccancy_dispose_CustomerSserviceBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_paySelect_wxBtn).performClick();
        // A one-slot array lets the lambda store the started intent for use after the wait.
        Intent[] wx = new Intent[1];
        assertTrue(TestBackend.idleUntil(() -> (wx[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null));
        assertEquals("2", TestBackend.get().lastParams("/trafficViolation/onlinePay").get("payType"));
        // Building the entry activity with the captured intent delivers the pay answer back to the
        // detail screen.
        Robolectric.buildActivity(WXPayEntryActivity.class, wx[0]).setup();
        assertTrue(TestBackend.idleUntil(() -> "您已取消支付".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void payingAnAlreadyPaidViolationShowsTheBackendsMessage() {
        // Marking the violation as paid makes the backend refuse the pay request.
        setViolation("isPay", 1);
        Act_PeccancyDisposeDetail detail = openDetail("8001");
        detail.findViewById(R.id.peccancy_dispose_CustomerSserviceBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_paySelect_aliBtn).performClick();
        assertTrue(TestBackend.idleUntil(() -> "该违章已缴费".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void licenceButtonOpensTheVehicleLicencePhoto() {
        // A violation the user handles themselves shows the licence button.
        setViolation("isAgent", 0);
        Act_PeccancyDisposeDetail detail = openDetail("8001");
        detail.findViewById(R.id.titleBar_right).performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestBackend.idleUntil(() -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null));
        assertEquals(Act_DrivingLicense.class.getName(), next[0].getComponent().getClassName());
        // The photo URL is built from the backend's base URL plus the path returned for this
        // violation.
        assertEquals(TestBackend.get().baseUrl() + "/img/license.png", next[0].getStringExtra("positivePageImgUrl"));
        assertEquals("8001", TestBackend.get().lastParams("/trafficViolation/licensePic").get("violId"));

        Act_DrivingLicense licence = Robolectric.buildActivity(Act_DrivingLicense.class, next[0]).setup().get();
        assertEquals("车辆行驶证", text(licence, R.id.titleBar_title));
        ImageView photo = licence.findViewById(R.id.drivingLicense_positivePageImg);
        // The image loads after the screen is set up, so the drawable appears only after idling.
        assertTrue(TestBackend.idleUntil(() -> photo.getDrawable() != null));
    }
}
