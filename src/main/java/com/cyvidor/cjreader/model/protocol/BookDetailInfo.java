package com.cyvidor.cjreader.model.protocol;

/**
 * 
 * @description：包含了一部书的详细信息
 */
public class BookDetailInfo {

    /**
     * 猜你喜欢的列数：SIZE_GUSSS
     */
    public static final int SIZE_GUSSS = 3;
    /**
     * 重量级推荐的列表数组大小：SIZE_HEAVY
     */
    public static final int SIZE_HEAVY = 2;

    /**
     * The Bk_commision.
     */
    public String    bk_commision;

    /**
     * The Bk_words.
     */
    public String words;

    /**
     * The Classify.
     */
    public String    classify;

    /**
     * The Brief.
     */
    public String    brief;

    /**
     * The BookID.
     */
    public int    bookID;

    /**
     * The BookName.
     */
    public String    bookName;

    /**
     * The Author.
     */
    public String    author;

    /**
     * The Click.
     */
    public int    click;

    /**
     * The LatestSection
     */
    public String    latestSection;

    /**
     * The LatestTime
     */
    public String    latestTime;

    /**
     * The Image.
     */
    public String    image;

    /**
     * The Status 状态 0（连载只出免费）.
     */
    public int    status;

    /**
     * The Price 价格 若status为1，则有值.
     */
    public int    price;

    /**
     * 书籍频道值
     */
    public int    Channel;

    /**
     * The Guess 猜你喜欢大小：3
     */
    public ChannelText[] Guess = new ChannelText[SIZE_GUSSS];

    /**
     * The Heavy 重量级推荐大小：2
     */
    public ChannelText[] Heavy;


    /**
     * 
     * @description：构造函数，创建并填充猜你喜欢和重量级推荐的数组
     */
    public BookDetailInfo() {
        // Guess is already sized SIZE_GUSSS by its field initializer, which runs before this
        // constructor body.
        for (int i = 0; i < Guess.length; i++) {
            Guess[i] = new ChannelText();
        }
        // Heavy is sized here instead. Both arrays end up holding empty ChannelText objects, never
        // null slots, so callers can set bookID, bookName and classify directly without creating
        // elements first.
        Heavy = new ChannelText[SIZE_HEAVY];
        for (int i = 0; i < Heavy.length; i++) {
            Heavy[i] = new ChannelText();
        }
    }

    /**
     * 
     * @description：多列数据块的一种数据结构，只包含名字和ID
     */
    public static class ChannelText {
        /**
         * The BookID.
         */
        public int    bookID;

        /**
         * The BookName.
         */
        public String    bookName;

        /**
         * The Classify.
         */
        public String    classify;
    }
}
