/*
 * Robolectric tests for TestPlugin as a uni-app module: a plain Activity acts as the host page
 * through UniSDKInstance, and whatever the plugin hands to the JS callback is collected in fromJs.
 * Robolectric does not launch the started activity, so a test reads the Intent the plugin started
 * for result, builds FuioPayActivity from it, waits for it to finish and passes its result to
 * onActivityResult. A TokenServer on a free port backs every test and is stopped afterwards.
 */
package xer.supplier.testplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class TestPluginTest {
    private HttpServer server;
    private Activity host;
    private TestPlugin plugin;
    /**
     * Each callback invocation appends one value, so its size is the number of answers JS
     * received.
     */
    private final List<Object> fromJs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = MainActivityTest.startTokenServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new TestPlugin();
        plugin.mUniSDKInstance = new UniSDKInstance(host);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Merchant, id and an amount of 100 pass all of the token server's checks. Returns the Intent
     * the plugin started.
     */
    private ShadowActivity.IntentForResult openPay() {
        JSONObject options = new JSONObject();
        options.put("mchntCd", "0002900F0096235");
        options.put("orderId", "1077123");
        options.put("orderAmt", 100);
        plugin.testAsyncFunc(options, fromJs::add);
        return shadowOf(host).getNextStartedActivityForResult();
    }

    @Test
    public void asyncFuncPaysInFuioPayActivityAndAnswersJs() throws Exception {
        ShadowActivity.IntentForResult started = openPay();
        assertEquals(TestPlugin.REQUEST_CODE, started.requestCode);
        JSONObject data = JSON.parseObject(started.intent.getStringExtra("data"));
        // "author" is not among the options, so the test expects the plugin to add it to the data
        // extra.
        assertEquals("demo_user", data.getString("author"));
        assertEquals("1077123", data.getString("orderId"));

        FuioPayActivity pay = Robolectric.buildActivity(FuioPayActivity.class, started.intent).setup().get();
        // The finish comes only after the background token request and its posted callback.
        // idleUntil drives both.
        MainActivityTest.idleUntil(pay::isFinishing);
        plugin.onActivityResult(started.requestCode, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());

        assertEquals(1, fromJs.size());
        JSONObject response = JSON.parseObject((String) fromJs.get(0));
        // FUPaySDK.startPayType always reports false, so an unpaid result is the expected success
        // path here.
        assertEquals(false, response.getBoolean("result"));
        assertEquals("1077123", response.getString("orderId"));
        // ALL_PAY because FuioPayActivity always starts that type; the amount 100 comes from
        // openPay, and the token is 32 characters.
        assertTrue(response.getString("message").matches("unpaid: ALL_PAY amt=100 token=\\w{32}"));
    }

    @Test
    public void closeFinishesOpenPayActivity() {
        // With the server stopped, the token request fails and the activity never finishes by
        // itself, so isFinishing can only come from testClose.
        server.stop(0);
        FuioPayActivity pay = Robolectric.buildActivity(FuioPayActivity.class, openPay().intent).setup().get();
        plugin.testClose();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void syncFuncAnswersSuccess() {
        // An exact string comparison, so key order and spacing matter.
        assertEquals("{\"code\":\"success\"}", plugin.testSyncFunc().toJSONString());
    }

    @Test
    public void otherResultsDoNotReachJs() {
        openPay();
        Intent response = new Intent().putExtra(TestPlugin.RESPONSE_TAG, "{}");
        // Three cases: a foreign request code, the right code with no response extra, and a cancel
        // with a null Intent. None of them may reach JS.
        plugin.onActivityResult(TestPlugin.REQUEST_CODE + 1, Activity.RESULT_OK, response);
        plugin.onActivityResult(TestPlugin.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        plugin.onActivityResult(TestPlugin.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertTrue(fromJs.isEmpty());
    }
}
