/*
 * Builds request URLs for the site's mobile content interface by filling String.format templates
 * held as constants. Most templates extend one base query whose "act" parameter selects the
 * operation; the screen-book template uses a second base, and registration uses its own page. Each
 * public method passes its arguments into the template's %s placeholders in order, and some add
 * fixed values or the app name read from AppData's config. A few URLs have no placeholders and are
 * returned or exposed unchanged.
 */
package com.cyvidor.cjreader.reader.utils;

import com.cyvidor.cjreader.model.AppData;

public class UrlHelper {

    /**
     * Ends with '?' so every template built on it can append "act=..." directly.
     */
    private static final String mUrlBase = "https://www.novelsite.example/interface/MobInterface/AppContent.php?";
    private static final String mUrlScreenBase = "https://www.novelsite.example/interface/screenbook/index.php?";
    /**
     * The app slot is filled with the configured app name by bookshelfDefault, and count comes
     * from the caller.
     */
    private static final String bookshelf_default = mUrlBase + "act=initcase&app=%s&count=%s";
    private static final String book_detail = mUrlBase + "act=Bk_info&bk_id=%s&type=All";
    private static final String book_base = mUrlBase + "act=book_base&bk_id=%s";

    @Deprecated
    private static final String chapter_bookid = mUrlBase + "act=Chapter_list&bk_id=%s";
    @Deprecated
    private static final String chapter_bookid_startid_endid = mUrlBase + "act=Chapter_list&bk_id=%s&start=%s&end=%s";

    /**
     * Placeholders are book id, start chapter and end chapter, in that order.
     */
    private static final String chapters = mUrlBase + "act=chapters&bk_id=%s&start=%s&end=%s";
    private static final String chapter_public = mUrlBase + "act=PublicChapter&bk_id=%s&ch_id=%s";
    /**
     * Unlike the public chapter template, the token comes first, then the book and chapter ids.
     */
    private static final String chapter_vip = mUrlBase + "act=VipChapter&token=%s&bk_id=%s&ch_id=%s";
    private static final String feedback = mUrlBase + "act=FeedBack&token=%s&feed=%s";
    private static final String comments = mUrlBase + "act=comments&bk_id=%s&page=%s&size=%s";

    /**
     * Built on a separate registration page rather than mUrlBase.
     */
    private static final String userReg = "https://www.novelsite.example/User_reg.php?action=reg&type=Mob&user=%s&pass=%s";
    private static final String userLogin = mUrlBase + "act=UserLogin&UserName=%s&Password=%s";
    private static final String userInfo = mUrlBase + "act=UserInfo&token=%s";
    /**
     * Has no placeholders, so userGuessedBooks returns it unchanged.
     */
    private static final String userGuessedBooks = mUrlBase + "act=UserInfo&Mod=BookList";
    /**
     * The second %s follows the token with no separator, so params must carry its own leading
     * "&key=value" pairs; token "abc" with params "&nick=x" gives "...token=abc&nick=x".
     */
    private static final String userInfoUpdate = mUrlBase + "act=UserData&Mod=Update&token=%s%s";
    private static final String userPasswordUpdate = mUrlBase + "act=ChangePassword&token=%s&NewPassword=%s";
    private static final String sysMessage = mUrlBase + "act=Msg&token=%s&timestamp=%s&page=%s&limit=%s";


    /**
     * These public constants have no placeholders and are used as complete URLs.
     */
    public static final String MAIN_ALL = mUrlBase + "act=AppIndex";
    public static final String MAIN_CHANGE = mUrlBase + "act=IndexChange";
    public static final String MAIN_LIST_FINISH = mUrlBase + "act=finshBook";
    public static final String MAIN_LIST_SHORT = mUrlBase + "act=finshBook";
    public static final String MAIN_LIST_PUBLISH = mUrlBase + "act=finshBook";
    public static final String MAIN_LIST_WOMEN = mUrlBase + "act=bookList&channel=0";
    public static final String MAIN_LIST_MAN = mUrlBase + "act=bookList&channel=1";


    private static final String search_recommend = mUrlBase + "act=SearchPage&app=%s";
    private static final String search = mUrlBase + "act=Search&key=%s&page=%s&limit=%s";

    private static final String rechargeLog = mUrlBase + "act=ChargeLog&token=%s&page=%s";
    private static final String alipay = mUrlBase + "act=Alipay&Mod=Gettradeno&token=%s&Amount=%s";

    /**
     * A standalone address on a different host, not built from either base.
     */
    public static final String URL_CJREADER = "http://app.novelsite.example/index.php";

    private static final String book_update_timestamp = mUrlBase + "act=BookTime&bk_id=%s";

    /**
     * The last slot takes "GetInfo" or "Buy", chosen by buyChapterGetInfo and buyChapter.
     */
    private static final String buy_chapter = mUrlBase + "act=BuyChapter&token=%s&bk_id=%s&ch_id=%s&type=%s";

    private static final String circle = mUrlBase + "act=Circle&Mod=Read&newId=%s";
    private static final String circle_list = mUrlBase + "act=Circle&Mod=%s&page=%s&limit=%s";
    private static final String rankings_category = mUrlBase + "act=RankingPage&Mod=RankingInfo";
    private static final String rankings_list = mUrlBase + "act=RankingPage&Mod=List&Code=%s&Page=%s&Limit=%s";
    private static final String review = mUrlBase + "act=Review&Mod=List&bk_id=%s";
    private static final String largess = mUrlBase + "act=Largess&Mod=List&bk_id=%s";
    private static final String friend_list = mUrlBase + "act=Friend&token=%s&page=%s&limit=%s";
    /**
     * Uses the screen-book base, and the id parameter is named bkid rather than bk_id.
     */
    private static final String screenBook = mUrlScreenBase + "act=book&bkid=%s";


    @Deprecated
    public static String chapter(int bookId) {
        return String.format(chapter_bookid, bookId);
    }

    @Deprecated
    public static String chapter(int bookId, int chapterStart, int chapterEnd) {
        return String.format(chapter_bookid_startid_endid, bookId, chapterStart, chapterEnd);
    }

    /**
     * %s renders ints as decimal text, so chapters(12, 1, 50) ends with
     * "act=chapters&bk_id=12&start=1&end=50".
     */
    public static String chapters(int bookId, int chapterStart, int chapterEnd) {
        return String.format(chapters, bookId, chapterStart, chapterEnd);
    }

    public static String chapterPublic(int bookId, int chapterId) {
        return String.format(chapter_public, bookId, chapterId);
    }

    /**
     * Overload for ids already held as strings; they are inserted exactly as given.
     */
    public static String chapterPublic(String bookId, String chapterId) {
        return String.format(chapter_public, bookId, chapterId);
    }

    public static String chapterVip(String token, int bookId, int chapterId) {
        return String.format(chapter_vip, token, bookId, chapterId);
    }

    /**
     * Same template as buyChapter, but with type=GetInfo.
     */
    public static String buyChapterGetInfo(String token, int bookId, int chapterId) {
        return String.format(buy_chapter, token, bookId, chapterId, "GetInfo");
    }

    public static String buyChapter(String token, int bookId, int chapterId) {
        return String.format(buy_chapter, token, bookId, chapterId, "Buy");
    }

    public static String bookUpdateTimestamp(int bookId) {
        return String.format(book_update_timestamp, bookId);
    }

    public static String rankingsCategory() {
        return rankings_category;
    }

    /**
     * The rank code string fills Code, followed by the page and the limit.
     */
    public static String rankingsList(String rankCode, int page, int limit) {
        return String.format(rankings_list, rankCode, page, limit);
    }

    public static String circle(int id) {
        return String.format(circle, id);
    }

    public static String circleList(String mod, int page, int limit) {
        return String.format(circle_list, mod, page, limit);
    }

    public static String friendList(String token, int page, int limit) {
        return String.format(friend_list, token, page, limit);
    }

    public static String bookDetail(int bookId) {
        return String.format(book_detail, bookId);
    }

    public static String review(int bookId) {
        return String.format(review, bookId);
    }

    /**
     * The page size is fixed at 10, so comments(5, 2) ends with "bk_id=5&page=2&size=10".
     */
    public static String comments(int bookId, int page) {
        return String.format(comments, bookId, page, 10);
    }

    public static String largess(int bookId) {
        return String.format(largess, bookId);
    }

    public static String userLogin(String uName, String uPwd) {
        return String.format(userLogin, uName, uPwd);
    }

    public static String userInfo(String token) {
        return String.format(userInfo, token);
    }

    public static String userGuessedBooks(){
        return userGuessedBooks;
    }

    /**
     * params is appended directly after the token; see the template above for the expected form.
     */
    public static String userInfoUpdate(String token, String params) {
        return String.format(userInfoUpdate, token, params);
    }

    public static String userPasswordUpdate(String token, String newPassword) {
        return String.format(userPasswordUpdate, token, newPassword);
    }

    /**
     * The long timestamp is written in decimal, followed by the page and the limit.
     */
    public static String sysMessage(String token, long timestamp, int page, int limit) {
        return String.format(sysMessage, token, timestamp, page, limit);
    }

    public static String feedback(String token, String feed) {
        return String.format(feedback, token, feed);
    }

    public static String userReg(String uName, String uPwd) {
        return String.format(userReg, uName, uPwd);
    }

    public static String rechargeLog(String token, int page) {
        return String.format(rechargeLog, token, page);
    }

    public static String alipay(String token, int amount) {
        return String.format(alipay, token, amount);
    }



    public static String bookshelfDefault(int count) {
        // The app name is read from AppData's config on every call, not cached.
        return String.format(bookshelf_default, AppData.getConfig().getAppName(), count);
    }

    public static String bookBase(int bookId) {
        return String.format(book_base, bookId);
    }

    public static String bookScreen(int bookId) {
        return String.format(screenBook, bookId);
    }

    public static String searchRecommendList() {
        // Uses the same configured app name as bookshelfDefault.
        return String.format(search_recommend, AppData.getConfig().getAppName());
    }

    public static String search(String key, int page, int limit) {
        return String.format(search, key, page, limit);
    }


    /**
     * Running the class standalone prints the rankings-category URL.
     */
    public static void main(String[] args) {
        System.out.println(rankingsCategory());
    }
}
