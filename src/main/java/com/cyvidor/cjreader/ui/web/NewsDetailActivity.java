/*
 * Shows one news item. initView reads the news id and time from the launching intent. initData
 * shows a loading bar and posts the id to the news endpoint. A parsed reply fills the title, the
 * time and a WebView body, and the loading bar is hidden after either an error or a response.
 */
package com.cyvidor.cjreader.ui.web;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.NewsDetailBean;
import com.cyvidor.cjreader.ui.BaseImmersionActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class NewsDetailActivity extends BaseImmersionActivity {


    private String content;
    private String title;
    private int id;
    private String time;
    private WebSettings settings;
    @Bind(R.id.newdetail_top_rl)
    RelativeLayout newdetailTopRl;
    @Bind(R.id.news_detail_loading_ll)
    LinearLayout loading_ll;
    @Bind(R.id.news_title_tv)
    TextView newsTitleTv;
    @Bind(R.id.news_time_tv)
    TextView newsTimeTv;
    @Bind(R.id.news_content_wv)
    WebView newsContentWv;

    @Override
    protected int getContentView() {
        return R.layout.activity_news_detail;
    }

    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            newdetailTopRl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getApplicationContext(), 50.0f)));
            newdetailTopRl.setPadding(0, 0, 0, 0);
        }
        // A missing newId extra falls back to 0, and that 0 is then sent as the id. A missing time
        // extra shows as the text null.
        id = getIntent().getIntExtra("newId", 0);
        time = getIntent().getStringExtra("time");
    }

    @Override
    protected void initData() {
        loading_ll.setVisibility(View.VISIBLE);
        loadData();
    }

    @Override
    protected void initListener() {

    }

    /**
     * Reads the id set in initView, so that must have run first. The id goes out as a decimal form
     * field, e.g. 42 becomes "42".
     */
    private void loadData() {
        String url = "https://www.novel-site.example/interface/MobInterface/AppContent.php?act=news";
        Map<String, String> map = new HashMap<>();
        map.put("id",id + "");
        OkHttpUtils.post()
                .url(url)
                .params(map)
                .build()
                .execute(new Callback<NewsDetailBean>() {
                    @Override
                    public NewsDetailBean parseNetworkResponse(Response response) throws Exception {
                        // The whole body is read as one string and mapped by Gson onto
                        // NewsDetailBean. A parse failure is thrown out of this method.
                        String string = response.body().string();
                        NewsDetailBean newsDetail = new Gson().fromJson(string, NewsDetailBean.class);
                        return newsDetail;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(NewsDetailActivity.this,"网络问题加载失败",Toast.LENGTH_SHORT).show();
                        // On failure the loading bar is hidden and the title, time and body views
                        // keep whatever they already showed.
                        loading_ll.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(NewsDetailBean newsDetail) {
                        if (newsDetail != null){
                            try {
                                // Title and content arrive URL-encoded, and URLDecoder also turns
                                // '+' into a space, e.g. "a+b%21" becomes "a b!". A null news
                                // object or null field throws NullPointerException, which is
                                // caught below.
                                title = URLDecoder.decode(newsDetail.news.title, "utf-8");
                                content = URLDecoder.decode(newsDetail.news.content, "utf-8");
                                newsTitleTv.setText(title + "");
                                settings = newsContentWv.getSettings();
                                settings.setJavaScriptEnabled(true);
                                // Two full-width spaces are put before the HTML to indent its
                                // first line.
                                newsContentWv.loadDataWithBaseURL(null,"　　" + content,  "text/html", "utf-8", null);
                                newsContentWv.setHorizontalScrollBarEnabled(false);//水平不显示
                                newsContentWv.setVerticalScrollBarEnabled(false); //垂直不显示
                                newsTimeTv.setText(time + "");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e){
                                // Reached when news, its title or its content is null; views after
                                // the failing line stay unchanged.
                                e.printStackTrace();
                                ToastUtils.showText(NewsDetailActivity.this,"新闻详情为空");
                            }

                        }
                        // Runs for a null bean and after either caught exception, so the loading
                        // bar is hidden after every reply.
                        loading_ll.setVisibility(View.GONE);
                    }
                });
    }

    @OnClick(R.id.newdetail_back_ib)
    public void onClick() {
        finish();
    }

}
