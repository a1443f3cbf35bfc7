/*
 * Builds a payment test form: the user picks an SDK environment and a payment type, and the pay
 * button turns the form into an FUPayParamModel. goPay requests an order token through
 * FyDataManager and, once the token arrives, hands the model to FUPaySDK.startPayType. onCreate
 * must bind the views in initView before initData fills the defaults and setListener wires the
 * popups, because both of those use the view fields. The chosen environment (curEnv) and payment
 * type (curFuPayType) are kept in fields and read only when a payment starts, so the SDK is told
 * the environment at pay time. onResume writes a new order id each time the screen comes back to
 * the foreground.
 */
package xer.supplier.testplugin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fuiou.pay.sdk.EnvType;
import com.fuiou.pay.sdk.FUPayCallBack;
import com.fuiou.pay.sdk.FUPayParamModel;
import com.fuiou.pay.sdk.FUPaySDK;
import com.fuiou.pay.sdk.FUPayType;

import java.text.SimpleDateFormat;
import java.util.Date;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;

import xer.supplier.testplugin.http.FyDataManager;
import xer.supplier.testplugin.http.FyHttpStatus;
import xer.supplier.testplugin.http.FyOnDataListener;
import xer.supplier.testplugin.http.FyTokenRes;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mchntLl;
    private EditText mchntEt;
    private LinearLayout orderDateLl;
    private EditText orderDateEt;
    private LinearLayout amtLl;
    private EditText amtEt;
    private LinearLayout orderIdLl;
    private EditText orderIdEt;
    private LinearLayout nameLl;
    private EditText nameEt;
    private LinearLayout detailLl;
    private EditText detailEt;
    private LinearLayout forwardUrlLl;
    private EditText forwardUrlEt;
    private LinearLayout backUrlLl;
    private EditText backUrlEt;
    private LinearLayout moneyTypeLl;
    private EditText moneyTypeEt;
    private LinearLayout orderTmStartLl;
    private EditText orderTmStartEt;
    private LinearLayout orderTmEndLl;
    private EditText orderTmEndEt;
    private LinearLayout rem1Ll;
    private EditText rem1Et;
    private LinearLayout rem2Ll;
    private EditText rem2Et;
    private LinearLayout rem3Ll;
    private EditText rem3Et;
    private LinearLayout wxAppIdLl;
    private EditText wxAppIdEt;
    private LinearLayout tradTypeLl;
    private EditText tradTypeEt;
    private Button payBtn;

    private TextView selectEnvBtn;//选择环境
    /**
     * Starts as DEV to agree with the FUPaySDK.setPayEnvType(EnvType.DEV) call in initData and
     * with the DEV merchant number; only the environment popup changes it.
     */
    private EnvType curEnv = EnvType.DEV;//当前环境

    private TextView selectPayTypeBtn;//选择支付方式
    public static final String TAG = "MainActivity";
    /**
     * Starts as ALL_PAY and is overwritten by each pay-type popup entry. goPay reads it inside the
     * token callback, so a change made while the token request is pending decides which type is
     * started.
     */
    private FUPayType curFuPayType = FUPayType.ALL_PAY;//当前选中支付方式

    private LinearLayout isShowResultLl;
    private RadioButton isShowResultRb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Order matters: initView binds every field that initData and setListener dereference, so
        // calling either of them first would throw NullPointerException.
        initView();
        initData();
        setListener();
    }

    /**
     * 初始化事件
     */
    private void setListener() {
        // The whole row flips the radio button, because tapping a checked RadioButton by itself
        // does not uncheck it; goPay reads this state to decide whether the SDK shows its own
        // result page.
        isShowResultLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowResultRb.setChecked(!isShowResultRb.isChecked());
            }
        });

        payBtn.setOnClickListener(this);

        //选择环境
        selectEnvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each environment entry sets the label, stores the EnvType in curEnv and rewrites
                // the merchant number through initMechntWithEnvAndPayType; FUPaySDK is not told of
                // the change until goPay runs.
                QuickPopupBuilder.with(MainActivity.this).contentView(R.layout.pop_env).config(new QuickPopupConfig().gravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                        .withClick(R.id.devBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectEnvBtn.setText("测试环境");
                                curEnv = EnvType.DEV;
                                initMechntWithEnvAndPayType();
                            }
                        }, true)
                        .withClick(R.id.uatBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectEnvBtn.setText("灰度环境");
                                curEnv = EnvType.UAT;
                                initMechntWithEnvAndPayType();
                            }
                        }, true)
                        .withClick(R.id.proBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectEnvBtn.setText("生产环境");
                                curEnv = EnvType.PRO;
                                initMechntWithEnvAndPayType();
                            }
                        }, true)
                ).show(R.id.selectLl);
            }
        });

        //选择支付方式
        selectPayTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry sets the label and curFuPayType and then calls handlePayTypeClick;
                // only the mini-program entry passes true, which is what makes the WeChat app id
                // row visible.
                QuickPopupBuilder.with(MainActivity.this).contentView(R.layout.pop_paytype).config(new QuickPopupConfig().gravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                        .withClick(R.id.allBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectPayTypeBtn.setText("聚合");
                                curFuPayType = FUPayType.ALL_PAY;//当前选中支付方式
                                handlePayTypeClick(false);
                            }
                        }, true)
                        .withClick(R.id.unionBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectPayTypeBtn.setText("云闪付");
                                curFuPayType = FUPayType.UNPAY;//当前选中支付方式
                                handlePayTypeClick(false);
                            }
                        }, true)
                        .withClick(R.id.cmbBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectPayTypeBtn.setText("招行");
                                curFuPayType = FUPayType.CMB;//当前选中支付方式
                                handlePayTypeClick(false);
                            }
                        }, true)
                        .withClick(R.id.icbcBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectPayTypeBtn.setText("工行");
                                curFuPayType = FUPayType.ICBC;//当前选中支付方式
                                handlePayTypeClick(false);
                            }
                        }, true)
                        .withClick(R.id.ccbBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectPayTypeBtn.setText("建行");
                                curFuPayType = FUPayType.CCB;//当前选中支付方式
                                handlePayTypeClick(false);
                            }
                        }, true)
                        .withClick(R.id.abcBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectPayTypeBtn.setText("农行");
                                curFuPayType = FUPayType.ABC;//当前选中支付方式
                                handlePayTypeClick(false);
                            }
                        }, true)
                        .withClick(R.id.wxBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectPayTypeBtn.setText("微信");
                                curFuPayType = FUPayType.WX;//当前选中支付方式
                                handlePayTypeClick(false);
                            }
                        }, true)
                        .withClick(R.id.alipayBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectPayTypeBtn.setText("支付宝");
                                curFuPayType = FUPayType.ALIPAY;//当前选中支付方式
                                handlePayTypeClick(false);
                            }
                        }, true)
                        .withClick(R.id.wxMiniBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectPayTypeBtn.setText("微信小程序");
                                curFuPayType = FUPayType.WX_MINI_PROGRAM;//当前选中支付方式
                                handlePayTypeClick(true);
                            }
                        }, true)
                        .withClick(R.id.webBankPayBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectPayTypeBtn.setText("银行卡支付");
                                curFuPayType = FUPayType.QUICK_PAY;//当前选中支付方式
                                handlePayTypeClick(false);
                            }
                        }, true)
                        .withClick(R.id.installBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectPayTypeBtn.setText("信用卡分期");
                                curFuPayType = FUPayType.INSTALL_PAY;//当前选中支付方式
                                handlePayTypeClick(false);
                            }
                        }, true)
                        .withClick(R.id.bocBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectPayTypeBtn.setText("中行");
                                curFuPayType = FUPayType.BOC;
                                handlePayTypeClick(false);
                            }
                        }, true)
                ).show(R.id.selectLl);
            }
        });
    }

    /**
     * Hides and then re-shows the twelve rows that showAllView covers, so in the end all of them
     * are visible except the app id row, which stays visible only when isShowWxMiniProgram is
     * true. It then resets the merchant number for the current environment, which discards any
     * manual edit.
     */
    private void handlePayTypeClick(boolean isShowWxMiniProgram) {
        //重置界面显示
        initViewShow();
        //显示所有控件
        showAllView(View.VISIBLE);

        //如果不是微信小程序,隐藏appid输入框,其他都显示
        if (!isShowWxMiniProgram) {
            wxAppIdLl.setVisibility(View.GONE);
        } else {
            wxAppIdLl.setVisibility(View.VISIBLE);
        }

        //根据 环境 和 支付方式 初始化商户号
        initMechntWithEnvAndPayType();

    }

    /**
     * Applies one visibility value to the listed rows; the currency, order start time, order end
     * time and trade type rows are not in the list and keep whatever visibility they already had.
     */
    private void showAllView(int status) {
        mchntLl.setVisibility(status);
        orderDateLl.setVisibility(status);
        amtLl.setVisibility(status);
        orderIdLl.setVisibility(status);
        nameLl.setVisibility(status);
        detailLl.setVisibility(status);
        forwardUrlLl.setVisibility(status);
        backUrlLl.setVisibility(status);
        rem1Ll.setVisibility(status);
        rem2Ll.setVisibility(status);
        rem3Ll.setVisibility(status);
        wxAppIdLl.setVisibility(status);
    }

    /**
     * 重置界面显示
     */
    private void initViewShow() {
        showAllView(View.GONE);
    }

    /**
     * 初始化数据,主要是设置默认值
     */
    private void initData() {
        //商户号能输入
        mchntEt.setEnabled(true);
        //微信appid
        wxAppIdEt.setText("YOUR_WX_APP_ID");

        // sdf1 gives the order date and sdf2 the start and end timestamps, in the formats noted
        // beside the model fields in goPay; both use the device's default time zone.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        // The end time is now plus 7,200,000 ms, which is 7,200 s, or two hours after the start
        // time.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
        //订单日期
        orderDateEt.setText(sdf1.format(new Date()));
        //订单开始时间
        orderTmStartEt.setText(sdf2.format(new Date()));
        //订单结束时间(超时时间)
        orderTmEndEt.setText(sdf2.format(new Date(System.currentTimeMillis() + 7200000)));
        //默认商户号
        mchntEt.setText("0002900F0096235");

        // Matches the default curEnv, so the SDK and the form agree before any environment is
        // picked; goPay sets it again from curEnv.
        FUPaySDK.setPayEnvType(EnvType.DEV);//设置当前为测试环境
    }

    @Override
    protected void onResume() {
        super.onResume();
        //订单号设置,防止重复
        String oid = "1077"+System.currentTimeMillis() ;
        // Runs on every return to the foreground, so a fresh id is shown after the payment screen
        // closes; the id is 1077 followed by the epoch milliseconds, e.g. 123 ms gives 1077123.
        orderIdEt.setText(oid);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Each pair binds a row (…Ll) and its input (…Et); every id must exist in activity_main,
        // or findViewById returns null and later calls throw NullPointerException.
        mchntLl = findViewById(R.id.mchntLl);
        mchntEt = findViewById(R.id.mchntEt);
        orderDateLl = findViewById(R.id.orderDateLl);
        orderDateEt = findViewById(R.id.orderDateEt);
        amtLl = findViewById(R.id.amtLl);
        amtEt = findViewById(R.id.amtEt);
        orderIdLl = findViewById(R.id.orderIdLl);
        orderIdEt = findViewById(R.id.orderIdEt);
        nameLl = findViewById(R.id.nameLl);
        nameEt = findViewById(R.id.nameEt);
        detailLl = findViewById(R.id.detailLl);
        detailEt = findViewById(R.id.detailEt);
        forwardUrlLl = findViewById(R.id.forwardUrlLl);
        forwardUrlEt = findViewById(R.id.forwardUrlEt);
        backUrlLl = findViewById(R.id.backUrlLl);
        backUrlEt = findViewById(R.id.backUrlEt);
        moneyTypeLl = findViewById(R.id.moneyTypeLl);
        moneyTypeEt = findViewById(R.id.moneyTypeEt);
        orderTmStartLl = findViewById(R.id.orderTmStartLl);
        orderTmStartEt = findViewById(R.id.orderTmStartEt);
        orderTmEndLl = findViewById(R.id.orderTmEndLl);
        orderTmEndEt = findViewById(R.id.orderTmEndEt);
        rem1Ll = findViewById(R.id.rem1Ll);
        rem1Et = findViewById(R.id.rem1Et);
        rem2Ll = findViewById(R.id.rem2Ll);
        rem2Et = findViewById(R.id.rem2Et);
        rem3Ll = findViewById(R.id.rem3Ll);
        rem3Et = findViewById(R.id.rem3Et);
        wxAppIdLl = findViewById(R.id.wxAppIdLl);
        wxAppIdEt = findViewById(R.id.wxAppIdEt);
        tradTypeLl = findViewById(R.id.tradTypeLl);
        tradTypeEt = findViewById(R.id.tradTypeEt);
        payBtn = findViewById(R.id.payBtn);
        selectEnvBtn = findViewById(R.id.selectEnvBtn);
        selectPayTypeBtn = findViewById(R.id.selectPayTypeBtn);

        isShowResultLl = findViewById(R.id.isShowResultLl);
        isShowResultRb = findViewById(R.id.isShowResultRb);
    }

    @Override
    public void onClick(View view) {
        // Only payBtn is registered with the activity as its listener; the id check sends that tap
        // to goPay.
        if(view.getId() == R.id.payBtn) {
            goPay();
        }
    }

    /**
     * 根据 环境 和 支付方式 初始化商户号
     */
    private void initMechntWithEnvAndPayType() {
        //测试环境用 0002900F0096235
        // 其他 0002900F0279917
        switch (curEnv) {
            // PRO and UAT fall through and share one merchant number, DEV uses the other, and the
            // default branch leaves the field unchanged.
            case PRO:
            case UAT:
                mchntEt.setText("0002900F0279917");
                break;
            case DEV:
                mchntEt.setText("0002900F0096235");
                break;
            default:
                break;
        }
    }

    /**
     * 发起支付
     */
    private void goPay() {
        // All values are read at the moment of the tap; only the amount is checked, so empty
        // fields go into the model as empty strings.
        FUPayParamModel payModel = new FUPayParamModel();

        payModel.mchntCd = mchntEt.getText().toString().trim();//商户号
        payModel.orderDate = orderDateEt.getText().toString().trim();//订单日期yyyyMMdd
        // An empty amount field is sent as 0. Other text that is no whole number (long) is refused with a message.
        String amt = amtEt.getText().toString().trim();
        try {
            payModel.orderAmt = Long.parseLong(TextUtils.isEmpty(amt)?"0":amt);//订单金额
        } catch (NumberFormatException e) {
            Toast.makeText(this, "订单金额格式错误", Toast.LENGTH_SHORT).show();
            // This return comes before the environment is set, WeChat is initialised and the token
            // is requested, so a bad amount leaves the SDK untouched.
            return;
        }
        payModel.orderId = orderIdEt.getText().toString().trim();//订单号
        payModel.pageNotifyUrl = forwardUrlEt.getText().toString().trim();//页面通知地址
        payModel.backNotifyUrl = backUrlEt.getText().toString().trim();//通知地址
        payModel.goodsName = nameEt.getText().toString().trim();//商品名称
        payModel.goodsDetail = detailEt.getText().toString().trim();//商品详情
        payModel.orderTmStart = orderTmStartEt.getText().toString().trim();//订单开始时间yyyyMMddHHmmss
        payModel.orderTmEnd = orderTmEndEt.getText().toString().trim();//订单结束时间yyyyMMddHHmmss
        payModel.appScheme = "fuioupay://"+mchntEt.getText().toString().toLowerCase()+"/01";//CallBack URLScheme

        // Pushes the environment chosen in the popup; it runs before startPayType, so the payment
        // uses it.
        FUPaySDK.setPayEnvType(curEnv);//设置当前的环境

        //初始化微信
        FUPaySDK.initWXApi(wxAppIdEt.getText().toString().trim());

        // Receives the SDK's outcome and shows the result, the order id (labelled code) and the
        // message as a long toast, then writes the same text to the log.
        final FUPayCallBack payCallBack = new FUPayCallBack() {
            @Override
            public void payResultCallBack(boolean result, String result_msg, String orderId) {
                String r = "isSuc="+result+"\n"+"code="+orderId+"\n"+"msg="+result_msg;
                Toast.makeText(MainActivity.this, r, Toast.LENGTH_LONG).show();
                FyLogUtils.d(r);
            }
        };

        //设置是否显示支付结果页面
        FUPaySDK.setShowFUResultView(isShowResultRb.isChecked());

        //请求token,请求成功后再发起支付
        FyDataManager.getInstance().doAllToken(payModel, new FyOnDataListener<FyTokenRes>() {
            @Override
            public void callBack(FyHttpStatus<FyTokenRes> status) {
                // A failed request starts nothing and shows no message. On success the token is
                // copied into payModel; if reading status.obj.order_token throws, for example when
                // obj is null, the token stays empty and payment still starts.
                if (status.success) {
                    //没则为"";
                    String orderToken = "";
                    try {
                        orderToken = status.obj.order_token;//没则为""
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    payModel.order_token = orderToken;//没则为"";

                    //开始支付
                    FUPaySDK.startPayType(MainActivity.this, MainActivity.this.curFuPayType, payModel, payCallBack);

                }
            }

        });


    }

}
