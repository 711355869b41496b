/*
 * Builds one bookstore home section: a featured book shown large above eight smaller books, each
 * of which opens that book's detail screen when tapped. The constructor only stores the context
 * and the books. getView inflates home_man_holder, binds the views, sizes the covers and fills
 * them, so it must run before any click can arrive. The category string switches the header icon
 * and title, and it also picks the code handed to MainActivity when the more button is tapped.
 * Taps reach onClick by view id and either start BookDetailActivity with a bookID extra or change
 * the main page.
 */
package com.cyvidor.cjreader.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.BookBean;
import com.cyvidor.cjreader.ui.MainActivity;
import com.cyvidor.cjreader.ui.book.BookDetailActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ManHolder {
    private Context mContext;
    /**
     * Category code sent with the more button. It stays 1 unless initData sees woman (0) or
     * publish (3).
     */
    private int mCategory = 1;
    private BookBean mBigBook;//大图书籍
    private List<BookBean> mSmallBooks;//小图书籍组
    /**
     * Root of the latest getView inflation. Each call replaces it and rebinds every field below.
     */
    private View view;
    /**
     * These views are package-private so the binder in this package can assign them. They stay
     * null until getView binds them.
     */
    @Bind(R.id.big_iv)
    ImageView bigIv;
    @Bind(R.id.big_title)
    TextView bigTitle;
    @Bind(R.id.big_author)
    TextView bigAuthor;
    @Bind(R.id.big_class)
    TextView bigClass;
    @Bind(R.id.big_intro)
    TextView bigIntro;
    @Bind(R.id.one_iv)
    ImageView oneIv;
    @Bind(R.id.one_name)
    TextView oneName;
    @Bind(R.id.one_author)
    TextView oneAuthor;
    @Bind(R.id.two_iv)
    ImageView twoIv;
    @Bind(R.id.two_name)
    TextView twoName;
    @Bind(R.id.two_author)
    TextView twoAuthor;
    @Bind(R.id.three_iv)
    ImageView threeIv;
    @Bind(R.id.three_name)
    TextView threeName;
    @Bind(R.id.three_author)
    TextView threeAuthor;
    @Bind(R.id.four_iv)
    ImageView fourIv;
    @Bind(R.id.four_name)
    TextView fourName;
    @Bind(R.id.four_author)
    TextView fourAuthor;
    @Bind(R.id.five_iv)
    ImageView fiveIv;
    @Bind(R.id.five_name)
    TextView fiveName;
    @Bind(R.id.five_author)
    TextView fiveAuthor;
    @Bind(R.id.six_iv)
    ImageView sixIv;
    @Bind(R.id.six_name)
    TextView sixName;
    @Bind(R.id.six_author)
    TextView sixAuthor;
    @Bind(R.id.seven_iv)
    ImageView sevenIv;
    @Bind(R.id.seven_name)
    TextView sevenName;
    @Bind(R.id.seven_author)
    TextView sevenAuthor;
    @Bind(R.id.eight_iv)
    ImageView eightIv;
    @Bind(R.id.eight_name)
    TextView eightName;
    @Bind(R.id.eight_author)
    TextView eightAuthor;
    @Bind(R.id.icon_iv)
    ImageView iconIv;
    @Bind(R.id.title_tv)
    TextView titleTv;

    /**
     * The books are held by reference, not copied. smallBooks needs at least eight entries by the
     * time getView and onClick read it.
     */
    public ManHolder(Context context, BookBean bigBook, List<BookBean> smallBooks) {
        mContext = context;
        mBigBook = bigBook;
        mSmallBooks = smallBooks;
    }

    public View getView(String category) {
        view = View.inflate(mContext, R.layout.home_man_holder, null);
        ButterKnife.bind(this, view);
        // Sizes each cover through DisplayUtil before any image loads, using argument 4 for the
        // featured cover and 6 for the eight small ones.
        DisplayUtil.setMyPicLayoutParam(mContext,bigIv,4);
        DisplayUtil.setMyPicLayoutParam(mContext,oneIv,6);
        DisplayUtil.setMyPicLayoutParam(mContext,twoIv,6);
        DisplayUtil.setMyPicLayoutParam(mContext,threeIv,6);
        DisplayUtil.setMyPicLayoutParam(mContext,fourIv,6);
        DisplayUtil.setMyPicLayoutParam(mContext,fiveIv,6);
        DisplayUtil.setMyPicLayoutParam(mContext,sixIv,6);
        DisplayUtil.setMyPicLayoutParam(mContext,sevenIv,6);
        DisplayUtil.setMyPicLayoutParam(mContext,eightIv,6);
        // Runs after binding because initData writes through the fields bound just above.
        initData(category);
        return view;
    }

    private void initData(String category) {
        // equals is called on the literal, so a null category is accepted. Any other value, null
        // included, keeps the layout's own icon and title and leaves mCategory as it was.
        if ("woman".equals(category)) {
            iconIv.setImageResource(R.drawable.main_tags_women);
            titleTv.setText(R.string.bookstore_titles_woman);
            mCategory = 0;
        } else if ("publish".equals(category)) {
            iconIv.setImageResource(R.drawable.bookstore_tags_jingpin);
            titleTv.setText(R.string.bookstore_titles_publish);
            mCategory = 3;
        }
        // mBigBook must be non-null here. The author and intro get text prefixes, while the class
        // text is shown bare.
        Picasso.with(mContext).load(mBigBook.bookCover).into(bigIv);
        bigTitle.setText(mBigBook.bookName);
        bigAuthor.setText("作者：" + mBigBook.bookAuthor);
        bigClass.setText(mBigBook.bookClass);
        bigIntro.setText("简介：" + mBigBook.bookIntro);

        // Parallel arrays line slot i up with its cover, name and author views. So smallBooks
        // index 0 fills the one_ views and index 7 fills the eight_ views.
        ImageView[] ivs =  new ImageView[]{oneIv,twoIv,threeIv,fourIv,fiveIv,sixIv,sevenIv,eightIv};
        TextView[] tvNames = new TextView[]{oneName,twoName,threeName,fourName,fiveName,sixName,sevenName,eightName};
        TextView[] tvAuthors = new TextView[]{oneAuthor,twoAuthor,threeAuthor,fourAuthor,fiveAuthor,sixAuthor,sevenAuthor,eightAuthor};
        // Exactly eight books are read. A shorter list throws IndexOutOfBoundsException partway,
        // after the earlier slots are filled, and any extra entries are ignored.
        for (int i = 0;i< 8;i++){
            BookBean smallBook = mSmallBooks.get(i);
            ImageView iv = ivs[i];
            TextView name = tvNames[i];
            TextView author = tvAuthors[i];
            initSmallBooks(smallBook, iv, name, author);
        }
    }

    /**
     * Unlike the featured book, the small books show the author with no prefix.
     */
    private void initSmallBooks(BookBean smallBook, ImageView iv, TextView name, TextView author) {
        Picasso.with(mContext).load(smallBook.bookCover).into(iv);
        name.setText(smallBook.bookName);
        author.setText(smallBook.bookAuthor);
    }

    @OnClick({R.id.one_ll, R.id.two_ll, R.id.three_ll, R.id.md_rl, R.id.four_ll, R.id.five_ll, R.id.six_ll, R.id.seven_ll, R.id.eight_ll, R.id.bookstore_more})
    public void onClick(View view) {
        // The id-to-index mapping mirrors the slot order in initData. For example, tapping two_ll
        // opens mSmallBooks.get(1), the book drawn in that row.
        switch (view.getId()) {
            case R.id.md_rl:
                startDetail(mBigBook.bookID);
                break;
            case R.id.one_ll:
                startDetail(mSmallBooks.get(0).bookID);
                break;
            case R.id.two_ll:
                startDetail(mSmallBooks.get(1).bookID);
                break;
            case R.id.three_ll:
                startDetail(mSmallBooks.get(2).bookID);
                break;
            case R.id.four_ll:
                startDetail(mSmallBooks.get(3).bookID);
                break;
            case R.id.five_ll:
                startDetail(mSmallBooks.get(4).bookID);
                break;
            case R.id.six_ll:
                startDetail(mSmallBooks.get(5).bookID);
                break;
            case R.id.seven_ll:
                startDetail(mSmallBooks.get(6).bookID);
                break;
            case R.id.eight_ll:
                startDetail(mSmallBooks.get(7).bookID);
                break;
            // Requires mContext to be a MainActivity, since any other context fails with
            // ClassCastException. It passes 2 together with the category code chosen in initData.
            case R.id.bookstore_more:
                ((MainActivity) mContext).setPage(2, mCategory);
                break;
        }
    }

    /**
     * The detail screen receives the id as a long extra under the key bookID.
     */
    private void startDetail(long bookID) {
        Intent intent = new Intent(mContext, BookDetailActivity.class);
        intent.putExtra("bookID", bookID);
        mContext.startActivity(intent);
    }

}
