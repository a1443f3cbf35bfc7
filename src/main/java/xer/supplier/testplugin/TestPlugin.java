/*
 * Exposes three methods to JavaScript through UniModule. testAsyncFunc adds an author field to the
 * options, starts FuioPayActivity for a result with the options as JSON, and keeps the JS
 * callback; onActivityResult later passes the activity's response string to that callback.
 * testClose finishes the running FuioPayActivity instance, and testSyncFunc returns a fixed object
 * at once.
 */
package xer.supplier.testplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class TestPlugin extends UniModule {
    public static int REQUEST_CODE = 1000;
    public static String RESPONSE_TAG = "response";
    public static String TAG = "TestPlugin";
    /**
     * Holds only the callback from the latest testAsyncFunc call; a second call made before the
     * result arrives replaces it.
     */
    private UniJSCallback callback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, no data or no response extra go to the base module
        // instead.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra(RESPONSE_TAG)) {
            Log.e(TAG, "testAsyncFunc return data: " + data.getStringExtra(RESPONSE_TAG));
            callback.invoke(data.getStringExtra(RESPONSE_TAG));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 关闭FuioPayActivity页面
     */
    @UniJSMethod(uiThread = true)
    public void testClose() {
        Log.e(TAG, "testAsyncFunc close FuioPayActivity...");
        FuioPayActivity.instance.finish();
    }

    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        Log.d(TAG, "testAsyncFunc: " + options);
        if (options == null) {
            options = new JSONObject();
        }
        // 添加author字段, 这里可以处理业务逻辑, 如支付
        options.put("author", "demo_user");
        // If the SDK instance is missing or its context is not an Activity, no screen opens and
        // the callback is never invoked.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();

            Intent intent = new Intent(mUniSDKInstance.getContext(), FuioPayActivity.class);
            // 将options以json序列化形式传递
            intent.putExtra("data", options.toString());

            //uni回调
            this.callback = callback;

            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        JSONObject data = new JSONObject();
        data.put("code", "success");
        return data;
    }
}
