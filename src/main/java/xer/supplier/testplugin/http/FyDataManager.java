/*
 * Runs one POST per doAllToken call on a new thread: the pay model is serialized to JSON, sent to
 * tokenUrl, and a 200 reply is parsed into FyTokenRes. In every outcome a FyHttpStatus is then
 * posted to the main looper, so the listener runs on the main thread. success is true only when
 * the reply was 200 and parsing did not throw. tokenUrl is read at request time, so changing it
 * affects later requests.
 */
package xer.supplier.testplugin.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.fuiou.pay.sdk.FUPayParamModel;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import xer.supplier.testplugin.FyLogUtils;

/**
 * Talks to the order token server over HTTP, off the main thread.
 */
public class FyDataManager {
    /**
     * Address of the order token server; by default the one on this machine.
     */
    public static String tokenUrl = "http://127.0.0.1:8090/token";

    /**
     * Created eagerly; it holds no state of its own, only the static tokenUrl.
     */
    private static final FyDataManager INSTANCE = new FyDataManager();

    public static FyDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the order as JSON and calls back on the main thread, with the token on success.
     */
    public void doAllToken(final FUPayParamModel payModel, final FyOnDataListener<FyTokenRes> listener) {
        // A new thread per call with no pooling, so overlapping calls run independently and each
        // gets its own callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FyHttpStatus<FyTokenRes> status = new FyHttpStatus<>();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(tokenUrl).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(JSON.toJSONBytes(payModel));
                    }
                    // Any other code, such as the 400 the token server sends for an incomplete
                    // order, leaves success false and obj null. The error body is not read.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = conn.getInputStream()) {
                            status.obj = JSON.parseObject(in, FyTokenRes.class);
                        }
                        // Set only after parsing, so a parse that throws goes to the catch block
                        // with success still false.
                        status.success = true;
                    } else {
                        FyLogUtils.d("order token refused: HTTP " + conn.getResponseCode());
                    }
                } catch (Exception e) {
                    // Unreachable hosts, IO errors and JSON errors all end here. MainActivityTest
                    // matches this log prefix.
                    FyLogUtils.d("order token request failed: " + e);
                }
                // Posted from the worker thread after the try/catch, so the listener is called
                // whether the request succeeded, was refused or threw.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.callBack(status);
                    }
                });
            }
        }).start();
    }
}
