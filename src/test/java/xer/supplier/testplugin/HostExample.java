package xer.supplier.testplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

/**
 * The start, run by the README: plays the uni-app host for TestPlugin, then opens the demo app and
 * pays once, against the token stand-in server. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        HttpServer server = MainActivityTest.startTokenServer();

        // uni-app host: a page whose context is a started Activity.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        TestPlugin plugin = new TestPlugin();
        plugin.mUniSDKInstance = new UniSDKInstance(page);
        System.out.println("testSyncFunc: " + plugin.testSyncFunc());

        JSONObject options = new JSONObject();
        options.put("mchntCd", "0002900F0096235");
        options.put("orderId", "1077" + System.currentTimeMillis());
        options.put("orderAmt", 1);
        options.put("goodsName", "demo");
        plugin.testAsyncFunc(options, data -> System.out.println("testAsyncFunc callback: " + data));
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        FuioPayActivity pay = Robolectric.buildActivity(FuioPayActivity.class, asked.intent).setup().get();
        MainActivityTest.idleUntil(pay::isFinishing);
        plugin.onActivityResult(asked.requestCode, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());

        plugin.testAsyncFunc(options, data -> System.out.println("testAsyncFunc callback: " + data));
        Robolectric.buildActivity(FuioPayActivity.class, shadowOf(page).getNextStartedActivityForResult().intent).setup();
        plugin.testClose();
        System.out.println("testClose: FuioPayActivity finishing=" + FuioPayActivity.instance.isFinishing());

        // Demo app: the launcher activity, an amount, 支付.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.amtEt)).setText("1");
        main.findViewById(R.id.payBtn).performClick();
        MainActivityTest.idleUntil(() -> ShadowToast.getLatestToast() != null);
        System.out.println("MainActivity Toast:\n" + ShadowToast.getTextOfLatestToast());
        server.stop(0);
    }
}
