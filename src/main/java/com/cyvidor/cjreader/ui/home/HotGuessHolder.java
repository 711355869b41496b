/*
 * Builds one home-screen section showing three books. getView inflates the layout, binds the
 * views, sizes the three covers and draws them from the current list. Tapping a row opens the book
 * detail screen with that book's id. Tapping the change button posts the section type to the
 * server, parses the JSON reply into a new list with Gson and redraws the same views. mData and
 * mHotGuess are shared state: the list is read both when drawing and when handling clicks, and
 * mHotGuess both picks the header and is sent as the request type. getView must run before any
 * click or refresh, because both use the bound views.
 */
package com.cyvidor.cjreader.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.BookBean;
import com.cyvidor.cjreader.ui.book.BookDetailActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class HotGuessHolder {
    private Context mContext;
    /**
     * Set by getView. The value "guessBook" switches the header icon and title, and the value is
     * posted as "type" when refreshing.
     */
    private String mHotGuess;
    /**
     * Drawing and click handling both require exactly three books; any other size leaves the views
     * as they are and makes every click a no-op.
     */
    private List<BookBean> mData;
    private View view;
    @Bind(R.id.hot_icon_iv)
    ImageView IconIv;
    @Bind(R.id.hot_title_tv)
    TextView TitleTv;
    @Bind(R.id.hot_one_iv)
    ImageView OneIv;
    @Bind(R.id.hot_one_name)
    TextView OneName;
    @Bind(R.id.hot_one_author)
    TextView OneAuthor;
    @Bind(R.id.hot_one_rl)
    RelativeLayout OneRl;
    @Bind(R.id.hot_two_iv)
    ImageView TwoIv;
    @Bind(R.id.hot_two_name)
    TextView TwoName;
    @Bind(R.id.hot_two_author)
    TextView TwoAuthor;
    @Bind(R.id.hot_two_rl)
    RelativeLayout TwoRl;
    @Bind(R.id.hot_three_iv)
    ImageView ThreeIv;
    @Bind(R.id.hot_three_name)
    TextView ThreeName;
    @Bind(R.id.hot_three_author)
    TextView ThreeAuthor;
    @Bind(R.id.hot_three_rl)
    RelativeLayout ThreeRl;

    public HotGuessHolder(Context context, List<BookBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * Each call inflates a new view and rebinds this object's fields to it. Later refreshes
     * therefore update only the most recently returned view.
     */
    public View getView(String hotguess) {
        view = View.inflate(mContext, R.layout.home_hot_holder, null);
        ButterKnife.bind(this, view);
        this.mHotGuess = hotguess;
        //初始化视图的大小
        DisplayUtil.setMyPicLayoutParam(mContext, OneIv, 4);
        DisplayUtil.setMyPicLayoutParam(mContext, TwoIv, 4);
        DisplayUtil.setMyPicLayoutParam(mContext, ThreeIv, 4);
        initData();

        return view;
    }

    private void initData() {
        // Only "guessBook" changes the icon and title; any other key keeps whatever header the
        // layout defines.
        if ("guessBook".equals(mHotGuess)) {
            IconIv.setImageResource(R.drawable.bookstore_tags_love);
            TitleTv.setText(R.string.bookstore_titles_guess);

        }
        // This check protects the fixed get(0), get(1) and get(2) calls. A list of two books, for
        // example, draws nothing and leaves the previous covers and names on screen.
        if (mData != null && mData.size() == 3) {
            BookBean bookBeans0 = mData.get(0);
            BookBean bookBeans1 = mData.get(1);
            BookBean bookBeans2 = mData.get(2);
            Picasso.with(mContext).load(bookBeans0.bookCover).into(OneIv);//显示封面
            OneName.setText(bookBeans0.bookName);
            OneAuthor.setText(bookBeans0.bookAuthor);
            Picasso.with(mContext).load(bookBeans1.bookCover).into(TwoIv);//显示封面
            TwoName.setText(bookBeans1.bookName);
            TwoAuthor.setText(bookBeans1.bookAuthor);
            Picasso.with(mContext).load(bookBeans2.bookCover).into(ThreeIv);//显示封面
            ThreeName.setText(bookBeans2.bookName);
            ThreeAuthor.setText(bookBeans2.bookAuthor);
        }
    }

    @OnClick({R.id.hot_one_rl, R.id.hot_two_rl, R.id.hot_three_rl, R.id.bookstore_hot_change})
    public void onClick(View view) {
        // The same three-book guard covers the change button. With a null list or one of the wrong
        // size, even a refresh cannot be started from here.
        if (mData != null && mData.size() == 3) {
            switch (view.getId()) {
                case R.id.bookstore_hot_change:
                    IndexChange();
                    break;
                //进入书籍详细界面
                case R.id.hot_one_rl:
                    startDetail(mData.get(0).bookID);
                    break;
                case R.id.hot_two_rl:
                    startDetail(mData.get(1).bookID);
                    break;
                case R.id.hot_three_rl:
                    startDetail(mData.get(2).bookID);
                    break;
            }
        }
    }

    /**
     * The book id travels as a long extra under the key "bookID".
     */
    private void startDetail(long bookID) {
        Intent intent = new Intent(mContext, BookDetailActivity.class);
        intent.putExtra("bookID", bookID);
        mContext.startActivity(intent);
    }

    /**
     * The current section key goes along as "type", so the server can return a new set of the same
     * kind of books.
     */
    private void IndexChange() {
        String url = "https://api.bookstore.example/interface/MobInterface/AppContent.php?act=IndexChange";
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", mHotGuess);
        OkHttpUtils
                .post()
                .url(url)
                .params(paramsMap)
                .build()
                .execute(new Callback<List<BookBean>>() {
                    @Override
                    public List<BookBean> parseNetworkResponse(Response response) throws Exception {
                        // The body string can be read only once, and it is parsed whole into a
                        // list. Gson returns null for an empty body, which onResponse then
                        // reports.
                        String resultStr = response.body().string();
                        List<BookBean> homeBooks = new Gson().fromJson(resultStr, new TypeToken<List<BookBean>>() {
                        }.getType());
                        return homeBooks;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(mContext, "网异常请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(List<BookBean> homeBooks) {

                        if (homeBooks != null) {
                            // A non-null reply replaces mData before the redraw even when it does
                            // not hold three books. Such a list is kept but not drawn, and clicks
                            // stay ignored until a three-book list arrives.
                            mData = homeBooks;
                            initData();
                        } else {
                            Toast.makeText(mContext, "数据加载有误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

}
