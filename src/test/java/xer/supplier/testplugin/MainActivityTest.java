/*
 * Robolectric tests for MainActivity's form: default values and a new order id on resume, the
 * environment and pay-type popups, the show-result row, and the pay button's token-then-pay flow
 * with its failure paths. Each test starts a TokenServer on a free port, points FyDataManager at
 * it, builds a resumed MainActivity and stops the server afterwards. Token requests run on a real
 * background thread, so results are awaited with idleUntil, which sleeps and drains the main
 * looper. TestPluginTest and HostExample reuse startTokenServer and idleUntil.
 */
package xer.supplier.testplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import tokenserver.TokenServer;
import xer.supplier.testplugin.http.FyDataManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startTokenServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts the token stand-in on a free port and points FyDataManager at it. */
    static HttpServer startTokenServer() throws Exception {
        // Port 0 lets the system pick a free port, so repeated starts in one run don't clash.
        HttpServer server = TokenServer.start(0);
        // tokenUrl is static, so this address stays in force for every later request until the
        // next call overwrites it.
        FyDataManager.tokenUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/token";
        return server;
    }

    /** Idles the main looper until the condition holds or 5 s have passed. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 250 rounds of 20 ms is the 5 s limit. On timeout it returns quietly, and the caller's
        // own assertions then fail.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            // Runs what FyDataManager posted to the main looper. Without this the callback would
            // never run, since Robolectric does not drain the looper on its own.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void choose(int chooser, int button) {
        activity.findViewById(chooser).performClick();
        // Picks the button inside the popup the chooser click just opened, then idles so any work
        // the click posted has run before assertions.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithDefaultsAndNewOrderIdOnResume() throws Exception {
        assertEquals("0002900F0096235", text(R.id.mchntEt));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), text(R.id.orderDateEt));
        // Only the length is checked, since the value depends on the current time.
        assertEquals(14, text(R.id.orderTmStartEt).length());
        assertEquals(View.GONE, activity.findViewById(R.id.wxAppIdLl).getVisibility());
        String orderId = text(R.id.orderIdEt);
        // Thirteen digits is the length of a current millisecond timestamp, like the one
        // HostExample appends to "1077".
        assertTrue(orderId.matches("1077\\d{13}"));
        // Lets the clock move on before pause and resume, so an id built from the current
        // milliseconds must differ.
        Thread.sleep(2);
        controller.pause().resume();
        assertNotEquals(orderId, text(R.id.orderIdEt));
    }

    @Test
    public void environmentPopupSetsLabelAndMerchant() {
        choose(R.id.selectEnvBtn, R.id.uatBtn);
        assertEquals("灰度环境", text(R.id.selectEnvBtn));
        assertEquals("0002900F0279917", text(R.id.mchntEt));
        choose(R.id.selectEnvBtn, R.id.proBtn);
        assertEquals("生产环境", text(R.id.selectEnvBtn));
        assertEquals("0002900F0279917", text(R.id.mchntEt));
        choose(R.id.selectEnvBtn, R.id.devBtn);
        assertEquals("测试环境", text(R.id.selectEnvBtn));
        assertEquals("0002900F0096235", text(R.id.mchntEt));
    }

    @Test
    public void payTypePopupShowsAppIdOnlyForMiniProgram() {
        choose(R.id.selectEnvBtn, R.id.proBtn);
        ((TextView) activity.findViewById(R.id.mchntEt)).setText("typed");
        choose(R.id.selectPayTypeBtn, R.id.wxMiniBtn);
        assertEquals("微信小程序", text(R.id.selectPayTypeBtn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wxAppIdLl).getVisibility());
        assertEquals("0002900F0279917", text(R.id.mchntEt));
        choose(R.id.selectPayTypeBtn, R.id.bocBtn);
        assertEquals("中行", text(R.id.selectPayTypeBtn));
        assertEquals(View.GONE, activity.findViewById(R.id.wxAppIdLl).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.amtLl).getVisibility());
    }

    @Test
    public void showResultRowFlipsRadioButton() {
        RadioButton radio = activity.findViewById(R.id.isShowResultRb);
        activity.findViewById(R.id.isShowResultLl).performClick();
        assertTrue(radio.isChecked());
        activity.findViewById(R.id.isShowResultLl).performClick();
        // The second click unchecks, so the row toggles rather than only checking.
        assertTrue(!radio.isChecked());
    }

    @Test
    public void payGetsTokenThenStartsChosenTypeAndShowsResult() throws Exception {
        ((TextView) activity.findViewById(R.id.amtEt)).setText("100");
        ((TextView) activity.findViewById(R.id.nameEt)).setText("goods");
        choose(R.id.selectPayTypeBtn, R.id.wxBtn);
        String orderId = text(R.id.orderIdEt);
        activity.findViewById(R.id.payBtn).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        String shown = ShadowToast.getTextOfLatestToast();
        // The 32 word characters are the token server's UUID with its four dashes removed (36 -
        // 4).
        assertTrue(shown, shown.matches("isSuc=false\ncode=" + orderId + "\nmsg=unpaid: WX amt=100 token=\\w{32}"));
        // The toast text is also logged under FyLogUtils.TAG.
        assertTrue(ShadowLog.getLogsForTag(FyLogUtils.TAG).stream().anyMatch(log -> log.msg.equals(shown)));
    }

    @Test
    public void amountOutsideLongIsRefusedWithAMessage() {
        ((TextView) activity.findViewById(R.id.amtEt)).setText("99999999999999999999");
        activity.findViewById(R.id.payBtn).performClick();
        assertEquals("订单金额格式错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedTokenRequestShowsNothingAndStartsNoPayment() throws Exception {
        activity.findViewById(R.id.payBtn).performClick();
        // With the untouched form the token server refuses the order with 400.
        idleUntil(() -> logged("order token refused: HTTP 400"));
        // With the server stopped, the second request fails to connect and takes the catch path.
        server.stop(0);
        activity.findViewById(R.id.payBtn).performClick();
        idleUntil(() -> logged("order token request failed"));
        // Gives any late callback time to be posted and run before the test asserts that neither
        // failure produced a toast.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("order token request failed"));
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Matches a prefix because the logged exception text varies.
     */
    private static boolean logged(String prefix) {
        return ShadowLog.getLogsForTag(FyLogUtils.TAG).stream().anyMatch(log -> log.msg.startsWith(prefix));
    }
}
