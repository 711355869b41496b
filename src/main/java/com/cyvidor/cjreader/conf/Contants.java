/*
 * Holds the app's shared constants: two float scale factors, time limits in milliseconds, a cache
 * file name, and the request addresses of one book server. Most addresses call AppContent.php with
 * an act parameter that picks the operation, some adding mode or Mod. Others call index.php with c
 * and a, or separate scripts under interface/User and interface/sms. A few entries hold only a
 * query string, with no host.
 */
package com.cyvidor.cjreader.conf;

public class Contants {

    public static final float ShelfScale = 1.3939394f;

    public static final float BannerScale = 0.4735376f;

    /**
     * 5 × 60 × 1000 = 300,000 ms, which is five minutes.
     */
    public static final long CACHE_TIME = 5 * 60 * 1000;

    /**
     * 14 × 24 × 60 × 60 = 1,209,600 is computed as an int, and multiplying by 1000L turns it into
     * the long 1,209,600,000 ms, which is fourteen days.
     */
    public static final long TOKEN_OUT_TIME = 14 * 24 * 60 * 60 * 1000L;

    /**
     * Every AppContent.php address has the same path and differs only in its query string, so the
     * operation is chosen by act, not by path.
     */
    public static final String HOME_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=AppIndex";

    public static final String RANK_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=RankList";

    public static final String SEARCH_HOT_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=hotSearch";

    public static final String SEARCH_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=Search";

    public static final String INDEXCHANGE_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=IndexChange";

    //书籍列表
    public static final String CHANNEL_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?";

    /**
     * Unlike CHANNEL_URL, this list goes through index.php and picks its handler with c=store and
     * a=bookList instead of act.
     */
    public static final String CHANNEL_URL_NEW = "https://www.bookserver.example/interface/MobInterface/index.php?c=store&a=bookList";

    /**
     * BASE_URL2 and BASE_URL stop at the script name with no query, so every parameter must come
     * from the caller.
     */
    public static final String BASE_URL2 = "https://www.bookserver.example/interface/MobInterface/index.php";

    public static final String BASE_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php";

    //书籍信息
    public static final String BOOKINFO_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=BookInfo";
    public static final String BOOKINFOCHANGE_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=bookInfoChange";
    public static final String BOOKINFOCOMMENTS_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=comments";

    public static final String BOOK_CHAPTER_INFO_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=chapters";

    //登陆页
    public static final String LOGIN_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=UserLogin";
    public static final String SIGN_URL = "https://www.bookserver.example/User_reg.php? action=reg&type=Mob";
    public static final String FORGETPSD_URL = "https://www.bookserver.example/interface/User/resetUserPass.php";
    public static final String GETYZM_URL = "https://www.bookserver.example/interface/sms/sms.php?act=get";
    public static final String THIRDLOGINBIND = "https://www.bookserver.example/interface/User/AuthUser.php";
    public static final String UNBINDMOB_URL = "https://www.bookserver.example/interface/User/disableBindMob.php";
    public static final String BINDMOB_URL = "https://www.bookserver.example/interface/User/UserBindMob.php";

    //个人中心
    public static final String USERINFO_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=UserInfo";
    public static final String CHANGEPSW_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=ChangePassword";
    public static final String CHANGE_INFO = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=UserData&Mod=Update";
    public static final String PERSONAL_WDDS = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=MyLargess";
    /**
     * Same address as MARK_LIST below.
     */
    public static final String PERSONAL_WDSQ = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=bookMark&mode=list";
    public static final String PERSONAL_WDPL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=MyReview";
    /**
     * The charge log uses the index.php c/a form rather than act.
     */
    public static final String PERSONAL_WDCZ = "https://www.bookserver.example/interface/MobInterface/index.php?c=user&a=chargeLog";

    //充值
    public static final String ALIPAYURL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=Alipay";
    public static final String WXURL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=WeiXinPay";


    //阅读相关
    public static final String TOCOMMENT_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=Review&Mod=Post";
    public static final String COMMENTRELAYS_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=commentRelay";
    public static final String NEWS_CONTANT_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=news";
    public static final String COMMENTZAN_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=Review&Mod=zan";
    public static final String DS_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=Largess&Mod=DoLaress";

    /**
     * The three bookCase entries share act=bookCase and differ only in mode: add, deleteMore and
     * list.
     */
    public static final String ADDSHELF_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=bookCase&mode=add";

    public static final String DELETESHELF_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=bookCase&mode=deleteMore";

    public static final String BOOKSHELF_URL = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=bookCase&mode=list";

    /**
     * Holds only a query fragment, without a host or '?'. CHANNEL_URL is the one address here that
     * ends in '?'.
     */
    public static final String SHORT_CHANNEL_URL = "act=shortBook";

    /**
     * The host that every full address in this class begins with.
     */
    public static final String SERVER_DOMAIN = "https://www.bookserver.example";

    /**
     * Name of the private file that MyBookStoreCallBack writes the home response and its timestamp
     * into.
     */
    public static final String CACHE_FILE_HOME = "HomeCache";

    /**
     * The two bookList fragments differ only in channel: 0 here and 1 below.
     */
    public static final String WOMAN_CHANNEL_URL = "act=bookList&channel=0";

    public static final String MAN_CHANNEL_URL = "act=bookList&channel=1";

    public static final String FINISH_CHANNEL_URL = "act=finshBook";

    public static final String PUBLISH_CHANNEL_URL = "act=chuban";

    public static final String NEWS_CHANNEL_URL = "act=newsList";

    public static final String STORE_CATE = "https://www.bookserver.example/interface/MobInterface/index.php?c=store&a=info";

    /**
     * The bookmark entries share act=bookMark and switch on mode: add, list and del.
     */
    public static final String ADD_MARK = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=bookMark&mode=add";

    public static final String MARK_LIST = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=bookMark&mode=list";

    public static final String DELETE_MARK = "https://www.bookserver.example/interface/MobInterface/AppContent.php?act=bookMark&mode=del";

}
