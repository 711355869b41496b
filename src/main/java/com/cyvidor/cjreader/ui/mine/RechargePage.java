/*
 * A fragment showing the signed-in user, the balance, a single-choice grid of top-up amounts and
 * an Alipay entry. Picking a cell stores its amount in mAmount. Tapping Alipay sends that amount
 * and the user's token to the alipay URL. Only a reply with paid equal to 1 adds amount × RATE
 * coins to the ClientUser balance and redraws it; any other reply shows the server's message. The
 * view is built once and reused on later onCreateView calls.
 */
package com.cyvidor.cjreader.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.ClientUser;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.util.ResourceUtils;
import com.cyvidor.cjreader.sdk.view.BaseFragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值: the account and its balance, a choice of amounts and payment through Alipay. The order is
 * made on the server; payment itself is a billing service, and the balance changes only when the
 * server says the order was paid.
 */
public class RechargePage extends BaseFragment {
    /** yuan to pay */
    private static final int[] AMOUNTS = {10, 20, 50, 100, 200, 500};
    /** coins per yuan */
    private static final int RATE = 100;

    private View mRootView;
    private TextView mTvBalance;
    /**
     * Yuan chosen in the grid. It starts at the first amount, matching the cell checked in
     * initView.
     */
    private int mAmount = AMOUNTS[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.mine_recharge, container, false);
            initView(mRootView);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView(View v) {
        ((TextView) v.findViewById(R.id.top_title_tv)).setText(R.string.title_recharege);
        v.findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBackClick();
            }
        });
        // The user's name and balance are read once here. Afterwards the balance label changes
        // only after a paid recharge.
        ClientUser user = AppData.getConfig().getClientUser();
        ((TextView) v.findViewById(R.id.recharge_user_tv)).setText(getString(R.string.recharge_user) + user.getUserName());
        mTvBalance = (TextView) v.findViewById(R.id.recharge_balance_tv);
        mTvBalance.setText(ResourceUtils.getBalanceBuilder(getActivity(), user.getBalance()));
        ((TextView) v.findViewById(R.id.pay_rate_tv)).setText(getString(R.string.pay_rate, RATE));

        // One map per amount for SimpleAdapter. For example, 50 becomes "50元" and "5000长江币" (50 ×
        // RATE 100).
        final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (int amount : AMOUNTS) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("rmb", amount + "元");
            item.put("give", amount * RATE + "长江币");
            items.add(item);
        }
        final GridView grid = (GridView) v.findViewById(R.id.pay_gridview);
        grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        grid.setAdapter(new SimpleAdapter(getActivity(), items, R.layout.mine_recharge_pay_item,
                new String[] {"rmb", "give"}, new int[] {R.id.pay_rmb_tv, R.id.pay_give_tv}));
        // The first cell is checked so the grid and mAmount agree before any tap.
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

        v.findViewById(R.id.recharge_alipay_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payByAlipay();
            }
        });
    }

    private void payByAlipay() {
        String token = AppData.getConfig().getClientUser().getToken();
        // Without a token no order is sent, and the user is asked to log in.
        if (token == null || token.equals("")) {
            showToast("请先登录", Toast.LENGTH_SHORT);
            return;
        }
        // The amount is sent in yuan; conversion to coins happens only locally on success.
        String url = UrlHelper.alipay(token, mAmount);
        DebugLog.d(url);
        showProgress("", getString(R.string.processing));
        getRequestQueue().add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                // A missing paid field counts as 0, which means not paid.
                if (response.optInt("paid", 0) == 1) {
                    ClientUser user = AppData.getConfig().getClientUser();
                    // For example, with mAmount 20 and a balance of 300, the new balance is 300 +
                    // 20 × 100 = 2300.
                    user.setBalance(user.getBalance() + mAmount * RATE);
                    mTvBalance.setText(ResourceUtils.getBalanceBuilder(getActivity(), user.getBalance()));
                    showToast("充值成功", Toast.LENGTH_SHORT);
                } else {
                    // Shows the server's msg if the reply has one, otherwise a default "payment
                    // not completed" text.
                    showToast(response.optString("msg", "支付未完成"), Toast.LENGTH_LONG);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both outcomes hide the progress dialog first.
                hideProgress();
                showToast("请检查网络状态", Toast.LENGTH_LONG);
            }
        }));
    }
}
