package com.cyvidor.cjreader.model.config;

import com.cyvidor.cjreader.model.AppData;

/**
 * 请求完整链接生成类
 */
public class UrlHelper
{
	/** 书城首页 */
	public static final String URL_CJREADER = "http://app.novelsite.example/index.php";
	/** 员工之家网页 */
	public static final String URL_STAFF = "http://app.novelsite.example/staffhome.php";
	
	
	/** 默认 URL */
	private static final String mUrlBase = "https://www.novelsite.example/interface/MobInterface/AppContent.php?";

	/** 书库请求 获取活动+推荐书籍  bookshelf */
	private static final String bookshelf_default = mUrlBase + "act=initcase&app=%s&count=%s";
	
	/** 书籍详细 书籍基本信息 */
	private static final String book_base = mUrlBase + "act=book_base&bk_id=%s";
	
	/** 书籍更新时间 */
	private static final String book_update_timestamp = mUrlBase + "act=BookTime&bk_id=%s";
	
	/** 搜索 推荐书籍列表 */
	private static final String search_recommend = mUrlBase + "act=SearchPage&app=%s";
	
	/** 搜索 完整关键词 */
	private static final String search = mUrlBase + "act=Search&key=%s&page=%s&limit=%s";
	
	// 排行榜
	/** 排行类型 */
	private static final String rankings_category = mUrlBase + "act=RankingPage&Mod=RankingInfo";
	
	/** 排行榜列表 */
	private static final String rankings_list = mUrlBase + "act=RankingPage&Mod=List&Code=%s&Page=%s&Limit=%s";
	
	// 公会 圈子
	/** 圈子文章列表 */
	private static final String circle_list = mUrlBase + "act=Circle&Mod=%s&page=%s&limit=%s";
	
	/** 圈子文章内容 */
	private static final String circle = mUrlBase + "act=Circle&Mod=Read&id=%s";
	
	/** 好友列表 */
	private static final String friend_list = mUrlBase + "act=Friend&token=%s&page=%s&limit=%s";
	
	// 书籍详情
	/** 书籍详细 书籍详细信息 */
	private static final String book_detail = mUrlBase + "act=Bk_info&bk_id=%s&type=All";
	
	/** 书籍详细 书籍评论 */
	private static final String review = mUrlBase + "act=Review&Mod=List&bk_id=%s";
	
	/** 书籍详细 评论分页 评论全部 */
	private static final String review_page = mUrlBase + "act=Review&Mod=List&bk_id=%s&Mod=AllReview&page=%s";
	
	/** 书籍详细 打赏列表 */
	private static final String largess = mUrlBase + "act=Largess&Mod=List&bk_id=%s";
	
	// 书章节目录
	/**最新 书籍 章节列表 */
	private static final String chapter_bookid = mUrlBase + "act=Chapter_list&bk_id=%s";
	private static final String chapter_bookid_startid_endid = mUrlBase + "act=Chapter_list&bk_id=%s&start=%s&end=%s";
    
	// 公共章节
	private static final String chapter_public = mUrlBase + "act=PublicChapter&bk_id=%s&ch_id=%s";
	
	// 普通章节、VIP章节
	private static final String chapter_vip = mUrlBase + "act=VipChapter&token=%s&bk_id=%s&ch_id=%s";
	
	// 章节购买
	private static final String buy_chapter = mUrlBase + "act=BuyChapter&token=%s&bk_id=%s&ch_id=%s&type=%s";
	
	/**
	 * 获取章节列表
	 * @param bkId
	 * @return
	 */
	public static String chapter(int bkId)
	{
		return String.format(chapter_bookid, bkId);
	}
	
	/**
	 * 获取指定范围的章节列表
	 * @param bkId
	 * @param start
	 * @param end
	 * @return
	 */
	public static String chapter(int bkId, int start, int end)
	{
		return String.format(chapter_bookid_startid_endid, bkId, start, end);
	}
	
	/**
	 * 公共章节
	 * @param bkId
	 * @param chId
	 * @return
	 */
	/// 公共章节 bookid chapterid
	public static String chapterPublic(int bkId, int chId)
	{
		return String.format(chapter_public, bkId, chId);
	}
	
	/**
	 * VIP 章节
	 * @param token
	 * @param bkId
	 * @param chId
	 * @return
	 */
	/// VIP 章节 token bookid chapterid
	public static String chapterVip(String token, int bkId, int chId)
	{
		return String.format(chapter_vip, token, bkId, chId); 
	}
	
	/**
	 * 获取章节购买信息
	 * @param token
	 * @param bkId
	 * @param chId
	 * @return
	 */
	public static String buyChapterGetInfo(String token, int bkId, int chId)
	{
		return String.format(buy_chapter, token, bkId, chId, "GetInfo");
	}

	/**
	 * 购买章节
	 * @param token
	 * @param bkId
	 * @param chId
	 * @return
	 */
	public static String buyChapter(String token, int bkId, int chId)
	{
		return String.format(buy_chapter, token, bkId, chId, "Buy");
	}

	/**
	 * 书籍更新时间
	 * @param bookId
	 * @return
	 */
	public static String bookUpdateTimestamp(int bookId)
	{
		return String.format(book_update_timestamp, bookId);
	}
	
	/**
	 * 获取排行类型
	 * @return
	 */
	public static String rankingsCategory()
	{
		return rankings_category;
	}

	/**
	 * 获取排行 列表
	 * @param rankCode
	 * @param page
	 * @param limit
	 * @return
	 */
	public static String rankingsList(String rankCode, int page, int limit)
	{
		return String.format(rankings_list, rankCode, page, limit);
	}
	
	/**
	 * 圈子 具体文章
	 * @param id
	 * @return
	 */
	public static String circle(int id)
	{
		return String.format(circle, id);
	}
	
	/**
	 * 圈子 公会,版主,前辈 文章列表
	 * @param mode
	 * @param page
	 * @param limit
	 * @return
	 */
	public static String circleList(String mode, int page, int limit)
	{
		return String.format(circle_list, mode, page, limit);
	}
	
	/**
	 * 好友列表
	 * @param token
	 * @param page
	 * @param count	
	 * @return
	 */
	public static String friendList(String token, int page, int count)
	{
		return String.format(friend_list, token, page, count);
	}
	
	/**
	 * 获取书籍详情
	 * @param bookid
	 * @return
	 */
	public static String bookDetail(int bookid)
	{
		return String.format(book_detail, bookid);
	}
	
	/**
	 * 获取书籍评论
	 * @param bkId
	 * @return
	 */
	public static String review(int bkId)
	{
		return String.format(review, bkId);
	}

	/**
	 * 获取书籍评论 所有 分页
	 * @param bkId
	 * @param page
	 * @return
	 */
	public static String reviewPage(int bkId, int page)
	{
		return String.format(review_page, bkId, page);
	}
	
	/**
	 * 获取打赏
	 * @param bkId
	 * @return
	 */
	public static String largess(int bkId)
	{
		return String.format(largess, bkId);
	}
	
	
	/**
	 * 用户登陆
	 * @param username
	 * @param password
	 * @return
	 */
	private static final String userLogin = mUrlBase + "act=UserLogin&UserName=%s&Password=%s";
	public static String userLogin(String username, String password)
	{
		return String.format(userLogin, username, password);
	}
	
	/**
	 * 获取登陆信息
	 * @param token
	 * @return
	 */
	private static final String userInfo = mUrlBase + "act=UserInfo&token=%s";
	public static String userInfo(String token)
	{
		return String.format(userInfo, token);
	}
	
	/**
	 * 获取用户猜测的书
	 * @return
	 */
	private static final String userGuessedBooks = mUrlBase + "act=UserInfo&Mod=BookList";
	public static String userGuessedBooks()
	{
		return userGuessedBooks;
	}
	
	/**
	 * 后台更新用户信息
	 * @param token
	 * @param param
	 * @return
	 */
	private static final String userInfoUpdate = mUrlBase + "act=UserData&Mod=Update&token=%s%s";
	public static String userInfoUpdate(String token, String param)
	{
		return String.format(userInfoUpdate, token, param);
	}
	
	/**
	 * 修改用户密码
	 * @param token
	 * @param newpasswdMd5
	 * @return
	 */
	private static final String userPasswordUpdate = mUrlBase + "act=ChangePassword&token=%s&NewPassword=%s";
	public static String userPasswordUpdate(String token, String newpasswdMd5)
	{
		return String.format(userPasswordUpdate, token, newpasswdMd5);
	}
	//msg -- 按时间戳分页获取系统消息
	private static final String sysMessage = mUrlBase + "act=Msg&token=%s&timestamp=%s&page=%s&limit=%s";
	public static String sysMessage(String token, long timestamp, int page, int limit)
	{
		return String.format(sysMessage, token, timestamp, page, limit);
	}
	
	

	private static final String feedback = mUrlBase + "act=FeedBack&token=%s&feed=%s" ;
	public static String feedback(String token, String feedback)
	{
		return String.format(UrlHelper.feedback, token, feedback);
	}
	
	private static final String userReg = "https://www.novelsite.example/User_reg.php?action=reg&type=Mob&user=%s&pass=%s";// 用户注册
	public static String userReg(String userName, String userPass)
	{
			return String.format(userReg, userName, userPass);
	}

	private static final String rechargeLog = mUrlBase + "act=ChargeLog&token=%s&page=%s" ;
	public static String rechargeLog(String token, int page)
	{
		return String.format(rechargeLog, token, page);
	}
	
	private static final String alipay = mUrlBase + "act=Alipay&Mod=Gettradeno&token=%s&Amount=%s";
	public static String alipay(String token, int price)
	{
		return String.format(alipay, token, price);
	}

	/**
	 * 书库请求 获取活动+推荐书籍
	 * @param num
	 * @return
	 */
	public static String bookshelfDefault(int num)
	{
		return String.format(bookshelf_default, AppData.getConfig().getAppMode().getAppName(), num);
	}

	///书籍详细 书籍基本信息 bookid
	public static String bookBase(int bookId)
	{
		return String.format(book_base, bookId);
	}

	///搜索 推荐书籍列表
	public static String searchRecommendList()
	{
		return String.format(search_recommend, AppData.getConfig().getAppMode().getAppName());
	}

	/**
	 * 完整关键词搜索 search
	 * @param keyword
	 * @param page
	 * @param limit
	 */
	public static String search(String keyword, int page, int limit)
	{
		return String.format(search, keyword, page, limit);
	}

	//-----测试用
	public static void main(String[] args) {
		System.out.println(rankingsCategory());
	}
}
