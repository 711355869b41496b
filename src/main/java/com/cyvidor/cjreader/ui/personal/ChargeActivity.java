/*
 * An activity, filled in through the base class's getContentView, initView, initListener and
 * initData hooks. It shows the stored balance, a single-choice grid of amounts, and Alipay and
 * WeChat Pay buttons. Either button posts the stored token and the chosen amount to its own URL
 * with OkHttpUtils, and the reply is parsed by Gson into a JsonObject. A reply with paid equal to
 * 1 adds amount × RATE to the "userBalance" preference, redraws the balance, and posts an
 * EventBean "chargeSuccess" on EventBus. Destroying the activity posts the string "chargeFinish".
 */
package com.cyvidor.cjreader.ui.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.EventBean;
import com.cyvidor.cjreader.conf.Contants;
import com.cyvidor.cjreader.ui.BaseImmersionActivity;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import okhttp3.Call;
import okhttp3.Response;

/**
 * 充值: the balance, a choice of amounts and payment by Alipay or WeChat Pay. The order is made on
 * the server; payment is a billing service, so the balance changes only when the server says the
 * order was paid ("chargeSuccess"). Leaving tells the screens that wait ("chargeFinish").
 */
public class ChargeActivity extends BaseImmersionActivity implements View.OnClickListener {
    private static final int[] AMOUNTS = {10, 20, 50, 100, 200, 500};
    /**
     * Coins per yuan: each yuan paid adds 100 to the balance.
     */
    private static final int RATE = 100;
    private TextView mBalanceTv;
    /**
     * Starts at the first amount, matching the grid cell checked in initView.
     */
    private int mAmount = AMOUNTS[0];

    @Override
    protected int getContentView() {
        return R.layout.activity_charge;
    }

    @Override
    protected void initView() {
        mBalanceTv = (TextView) findViewById(R.id.charge_balance_tv);
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (int amount : AMOUNTS) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("rmb", amount + "元");
            // For example, 100 yields "100元" and "10000长江币".
            item.put("give", amount * RATE + "长江币");
            items.add(item);
        }
        final GridView grid = (GridView) findViewById(R.id.pay_gridview);
        grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        grid.setAdapter(new SimpleAdapter(this, items, R.layout.mine_recharge_pay_item,
                new String[] {"rmb", "give"}, new int[] {R.id.pay_rmb_tv, R.id.pay_give_tv}));
        grid.setItemChecked(0, true);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions follow the order of AMOUNTS, so the position indexes AMOUNTS
                // directly.
                mAmount = AMOUNTS[position];
                grid.setItemChecked(position, true);
            }
        });
    }

    @Override
    protected void initListener() {
        findViewById(R.id.charge_back_ib).setOnClickListener(this);
        findViewById(R.id.charge_alipay_bt).setOnClickListener(this);
        findViewById(R.id.charge_wx_bt).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The balance is stored as text. An empty or missing value is shown as 0.
        String balance = SharedPreUtil.readData(this, "userBalance");
        mBalanceTv.setText((TextUtils.isEmpty(balance) ? "0" : balance) + "长江币");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_back_ib:
                finish();
                break;
            case R.id.charge_alipay_bt:
                // The two payment buttons differ only in the URL the order is sent to.
                pay(Contants.ALIPAYURL);
                break;
            case R.id.charge_wx_bt:
                pay(Contants.WXURL);
                break;
        }
    }

    private void pay(String url) {
        String token = SharedPreUtil.readData(this, "token");
        // Without a stored token no order is made and LoginActivity is opened. This screen stays
        // open underneath.
        if (TextUtils.isEmpty(token)) {
            ToastUtils.showText(this, "请先登录");
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // The amount goes out in yuan as a text parameter, taken from mAmount at the time of the
        // tap.
        OkHttpUtils.post().url(url).addParams("token", token).addParams("amount", mAmount + "").build()
                .execute(new Callback<JsonObject>() {
                    @Override
                    public JsonObject parseNetworkResponse(Response response) throws Exception {
                        // The body is read as text and parsed into a generic JsonObject, so
                        // onResponse checks its fields by name.
                        return new Gson().fromJson(response.body().string(), JsonObject.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showText(ChargeActivity.this, "网络异常");
                    }

                    @Override
                    public void onResponse(JsonObject response) {
                        if (response == null) {
                            ToastUtils.showText(ChargeActivity.this, "支付异常");
                        } else if (response.has("paid") && response.get("paid").getAsInt() == 1) {
                            String old = SharedPreUtil.readData(ChargeActivity.this, "userBalance");
                            // For example, a stored "500" plus 10 yuan paid gives 500 + 10 × 100 =
                            // 1500, which is written back as "1500".
                            int balance = (TextUtils.isEmpty(old) ? 0 : Integer.parseInt(old)) + mAmount * RATE;
                            SharedPreUtil.writeData(ChargeActivity.this, "userBalance", balance + "");
                            mBalanceTv.setText(balance + "长江币");
                            EventBean event = new EventBean();
                            event.event = "chargeSuccess";
                            // The event carries only the coins added by this payment, not the new
                            // total.
                            event.balance = mAmount * RATE;
                            EventBus.getDefault().post(event);
                        } else {
                            // Shows the server's msg when the reply has one, otherwise a default
                            // "payment not completed" text.
                            ToastUtils.showText(ChargeActivity.this, response.has("msg") ? response.get("msg").getAsString() : "支付未完成");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted as a plain String rather than an EventBean, so only subscribers that accept a
        // String receive it.
        EventBus.getDefault().post("chargeFinish");
    }
}
