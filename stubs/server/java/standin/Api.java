/*
 * Part of the server stand-in (stubs/server): the app's JSON interfaces, AppContent.php?act=..., index.php?c=&a=,
 * the account interfaces under interface/User, the SMS gateway and registration. Every answer is computed from
 * the data and the state in Store and has the fields the app's screens read.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import standin.Store.Comment;
import standin.Store.User;

final class Api {
    static final String IMAGE_HOST = "http://www.novelsite.example";
    private final Store s;

    Api(Store store) {
        this.s = store;
    }

    static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String cover(JsonObject b) {
        return IMAGE_HOST + "/cover/" + b.get("id").getAsInt() + ".png";
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            String key = (String) kv[k];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else o.addProperty(key, v == null ? null : v.toString());
        }
        return o;
    }

    static JsonObject code(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    static int id(JsonObject b) {
        return b.get("id").getAsInt();
    }

    /** the newer screens' book row (bean.BookBean) */
    static JsonObject bookBean(JsonObject b) {
        return obj("bookID", id(b), "bookName", str(b, "name"), "bookAuthor", str(b, "author"), "bookCover", cover(b),
                "bookClass", str(b, "className"), "bookIntro", str(b, "brief"));
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    static JsonArray bookBeans(List<JsonObject> books) {
        JsonArray a = new JsonArray();
        for (JsonObject b : books) a.add(bookBean(b));
        return a;
    }

    /**
     * Pages are 1-based: page 2 of size 10 on 25 items gives items 10..19, page 3 gives 20..24,
     * and page 4 is empty. Page 0 or below starts at 0, as page 1 does. A size of 0 or less gives
     * an empty list.
     */
    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (size <= 0 || from >= list.size()) return new ArrayList<T>();
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    List<JsonObject> channel(int channel) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : s.books) if (b.get("channel").getAsInt() == channel) out.add(b);
        return out;
    }

    /**
     * Orders by click, highest first. Collections.sort is stable, so books with equal clicks keep
     * their order in the input.
     */
    List<JsonObject> byClick(List<JsonObject> books) {
        List<JsonObject> out = new ArrayList<JsonObject>(books);
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("click").getAsInt() - a.get("click").getAsInt();
            }
        });
        return out;
    }

    List<JsonObject> finished(List<JsonObject> books, int finished) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : books) if (b.get("finished").getAsInt() == finished) out.add(b);
        return out;
    }

    /** The ranking lists of both generations, by the ranking's code. */
    List<JsonObject> ranking(String code) {
        List<JsonObject> all = new ArrayList<JsonObject>(s.books);
        if ("words".equals(code)) {
            Collections.sort(all, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Store.words(b) - Store.words(a);
                }
            });
            return all;
        }
        if ("new".equals(code)) {
            Collections.sort(all, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(Store.lastUpdate(b), Store.lastUpdate(a));
                }
            });
            return all;
        }
        if ("finish".equals(code)) return byClick(finished(all, 1));
        if ("vip".equals(code)) {
            List<JsonObject> vip = new ArrayList<JsonObject>();
            for (JsonObject b : all) if (Store.hasVip(b)) vip.add(b);
            return byClick(vip);
        }
        return byClick(all);
    }

    void appContent(Http r) throws IOException {
        String act = r.p("act");
        String mod = r.p("Mod");
        switch (act) {
            case "AppIndex": r.json(appIndex()); return;
            case "IndexChange": r.json(bookBeans(s.rotate("index/" + r.p("type"), indexChange(r.p("type")), 3))); return;
            case "RankList": r.json(rankList(r)); return;
            case "hotSearch": r.json(obj("keys", strings(s.data.getAsJsonArray("hotKeys")))); return;
            case "Search": r.json(search(r)); return;
            case "SearchPage": r.json(searchPage()); return;
            case "bookList": case "shortBook": case "finshBook": case "chuban": r.json(channelList(act, r)); return;
            case "newsList": r.json(newsList(r)); return;
            case "news": r.json(news(r.i("id", 0))); return;
            case "BookInfo": r.json(bookInfo(r)); return;
            case "bookInfoChange": r.json(obj("code", 1, "books", rank01(s.rotate("bookInfoChange", byClick(s.books), 6)))); return;
            case "comments": r.json(comments(r)); return;
            case "commentRelay": r.json(replies(r)); return;
            case "chapters": r.json(chapters(r)); return;
            case "Review": r.json("Post".equals(mod) ? postReview(r) : "zan".equals(mod) ? zan(r) : reviewList(r)); return;
            case "Largess": r.json("DoLaress".equals(mod) ? doLargess(r) : largessList(r)); return;
            case "UserLogin": r.json(login(r.p("UserName"), r.p("Password"))); return;
            case "UserInfo": r.json(userInfo(s.user(r.p("token")))); return;
            case "UserData": r.json(updateUser(r)); return;
            case "ChangePassword": r.json(changePassword(r)); return;
            case "MyLargess": r.json(myList(r, "tips")); return;
            case "MyReview": r.json(myList(r, "reviews")); return;
            case "bookMark": r.json(bookMark(r)); return;
            case "bookCase": r.json(bookCase(r)); return;
            case "Alipay": case "WeiXinPay": r.json(pay(r, act)); return;
            case "ChargeLog": r.json(chargeLog(r)); return;
            case "book_base": r.json(bookBase(s.book(r.i("bk_id", 0)))); return;
            case "initcase": r.json(initCase(r.i("count", 5))); return;
            case "BookTime": r.json(bookTime(r)); return;
            case "Chapter_list": r.json(chapterList(r)); return;
            case "PublicChapter": r.json(publicChapter(r)); return;
            case "VipChapter": r.json(vipChapter(r)); return;
            case "BuyChapter": r.json(buyChapter(r)); return;
            case "Bk_info": r.json(bkInfo(s.book(r.i("bk_id", 0)))); return;
            case "Circle": r.json("Read".equals(mod) ? topic(r) : topics(r)); return;
            case "Friend": r.json(friends(r)); return;
            case "FeedBack": r.json(feedback(r)); return;
            case "Msg": r.json(messages(r)); return;
            case "RankingPage": r.json("List".equals(mod) ? rankingPage(r) : rankingInfo()); return;
            case "checkVersion": r.json(s.data.getAsJsonObject("version")); return;
            default: r.json(code(-9, "unknown act: " + act));
        }
    }

    static JsonArray strings(JsonArray from) {
        return from.deepCopy();
    }

    /**
     * What the home page's hot or guess section changes through: its own three books, then the books
     * that neither section shows, which the guess section walks from the middle so the two differ.
     */
    List<JsonObject> indexChange(String type) {
        // Needs at least six books, since the first six belong to the two fixed sections. With 20
        // books, rest holds 14, and guessBook turns it by 7. Its change list then starts with
        // hot[3..6) and walks from the eighth remaining book, while hotBook starts with hot[0..3)
        // and walks from the first.
        List<JsonObject> hot = byClick(s.books);
        boolean guess = "guessBook".equals(type);
        List<JsonObject> rest = new ArrayList<JsonObject>(hot.subList(6, hot.size()));
        if (guess) Collections.rotate(rest, rest.size() / 2);
        List<JsonObject> out = new ArrayList<JsonObject>(hot.subList(guess ? 3 : 0, guess ? 6 : 3));
        out.addAll(rest);
        return out;
    }

    JsonObject appIndex() {
        List<JsonObject> hot = byClick(s.books);
        JsonArray banner = new JsonArray();
        // The first three banner slides are the three most-clicked books. The fourth slide links
        // to the first news item.
        for (int k = 0; k < 3; k++) {
            JsonObject b = hot.get(k);
            banner.add(obj("bookID", id(b), "img", cover(b), "url", ""));
        }
        JsonObject firstNews = s.data.getAsJsonArray("news").get(0).getAsJsonObject();
        banner.add(obj("bookID", 0, "img", IMAGE_HOST + "/banner/news.png", "url", IMAGE_HOST + "/news.php?id=" + firstNews.get("id").getAsInt()));
        JsonObject o = obj("news", obj("newsID", firstNews.get("id").getAsInt(), "title", str(firstNews, "title")), "indexRank01", banner,
                "indexRank02", bookBeans(hot.subList(0, 3)), "indexRank03", bookBeans(hot.subList(3, 6)));
        String[] ranks = {"04", "05", "06", "07", "08", "09"};
        // The channels 1, 0 and 2 fill the rank pairs 04/05, 06/07 and 08/09 in turn. Each pair
        // holds the channel's top book and then at most eight more. Every channel must hold at
        // least one book.
        int[] channels = {1, 0, 2};
        for (int k = 0; k < 3; k++) {
            List<JsonObject> list = byClick(channel(channels[k]));
            o.add("indexRank" + ranks[2 * k], bookBean(list.get(0)));
            o.add("indexRank" + ranks[2 * k + 1], bookBeans(list.subList(1, Math.min(list.size(), 9))));
        }
        return o;
    }

    JsonObject rankList(Http r) {
        // type 0 woman, 1 man, 2 publish, 3 finish
        int type = r.i("type", 0);
        // Type 3 ranks finished books of every channel. Any other type ranks that one channel.
        List<JsonObject> list = type == 3 ? ranking("finish") : byClick(channel(type));
        return obj("code", 1, "total", list.size(), "books", bookBeans(page(list, r.i("page", 1), r.i("size", 10))));
    }

    List<JsonObject> match(String key) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : s.books) {
            // An empty key (after the trim in search) matches nothing, so a blank search gives
            // count "0".
            if (!key.isEmpty() && (str(b, "name").contains(key) || str(b, "author").contains(key))) out.add(b);
        }
        return out;
    }

    JsonObject search(Http r) {
        List<JsonObject> found = match(r.p("key").trim());
        // The limit parameter (default 10) wins when present; otherwise size applies, defaulting
        // to 20. The count reports every match, not just this page.
        int size = r.params.containsKey("limit") ? r.i("limit", 10) : r.i("size", 20);
        JsonArray list = new JsonArray();
        for (JsonObject b : page(found, r.i("page", 1), size)) {
            JsonArray ch = Store.chapters(b);
            JsonObject last = ch.get(ch.size() - 1).getAsJsonObject();
            list.add(obj("bookID", id(b), "bookName", str(b, "name"), "image", cover(b), "author", str(b, "author"),
                    "const", Store.words(b), "status", Store.hasVip(b) ? 1 : 0, "latestSection", str(last, "name"),
                    "latestTime", Store.now("yyyy-MM-dd"), "brief", enc(str(b, "brief"))));
        }
        return obj("bk_list", list, "count", String.valueOf(found.size()));
    }

    JsonObject searchPage() {
        JsonObject o = new JsonObject();
        String[] codes = {"click", "vip", "new"};
        for (int k = 0; k < 3; k++) {
            JsonArray a = new JsonArray();
            for (JsonObject b : ranking(codes[k]).subList(0, 4)) a.add(obj("bookID", id(b), "image", cover(b), "bookName", str(b, "name")));
            o.add("Search_ranking" + (k + 1), a);
        }
        o.add("Search_ranking4", strings(s.data.getAsJsonArray("hotKeys")));
        return o;
    }

    JsonObject channelList(String act, Http r) {
        List<JsonObject> list;
        if ("finshBook".equals(act)) list = finished(s.books, 1);
        else if ("chuban".equals(act)) list = channel(2);
        else if ("shortBook".equals(act)) {
            list = new ArrayList<JsonObject>();
            for (JsonObject b : s.books) if (Store.chapters(b).size() <= 4) list.add(b);
        } else list = channel(r.i("channel", 0));
        list = byClick(list);
        return obj("code", 1, "total", list.size(), "books", bookBeans(page(list, r.i("page", 1), r.i("size", 20))));
    }

    JsonObject newsList(Http r) {
        JsonArray all = s.data.getAsJsonArray("news");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement e : all) {
            JsonObject n = e.getAsJsonObject();
            items.add(obj("newId", n.get("id").getAsInt(), "title", str(n, "title"), "pub_time", str(n, "time")));
        }
        return obj("code", 1, "total", items.size(), "list", array(page(items, r.i("page", 1), r.i("size", 10))));
    }

    JsonObject newsItem(int id) {
        for (JsonElement e : s.data.getAsJsonArray("news")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject news(int id) {
        JsonObject n = newsItem(id);
        if (n == null) return obj("code", -1, "news", null);
        return obj("code", 1, "news", obj("title", enc(str(n, "title")), "content", enc(str(n, "content"))));
    }

    JsonObject commentJson(Comment c, User viewer) {
        return obj("id", String.valueOf(c.id), "avatar", c.avatar.isEmpty() ? IMAGE_HOST + "/avatar/0.png" : c.avatar,
                "user_name", c.userName, "datetime", c.datetime, "content", c.content, "zan", c.zan,
                "haveZan", viewer != null && c.likedBy.contains(viewer.id), "reply", c.replies.size());
    }

    static JsonArray rank01(List<JsonObject> books) {
        JsonArray a = new JsonArray();
        for (JsonObject b : books) a.add(obj("bookID", id(b), "bookCover", cover(b), "bookName", str(b, "name"), "bookAuthor", str(b, "author")));
        return a;
    }

    JsonObject bookInfo(Http r) {
        JsonObject b = s.book(r.i("bk_id", 0));
        if (b == null) return code(-1, "没有这本书");
        User viewer = s.user(r.p("token"));
        JsonArray cs = new JsonArray();
        synchronized (s) {
            for (Comment c : latest(s.comments.get(id(b)))) cs.add(commentJson(c, viewer));
        }
        List<JsonObject> others = new ArrayList<JsonObject>();
        // The current book is left out by identity. rank_01 is then the top six of the rest, and
        // rank_02 the next three with intro and class, so at least ten books are needed.
        for (JsonObject o : byClick(s.books)) if (o != b) others.add(o);
        JsonArray looking = new JsonArray();
        for (JsonObject o : others.subList(6, 9)) {
            JsonObject x = rank01(Collections.singletonList(o)).get(0).getAsJsonObject();
            x.addProperty("bookIntro", str(o, "brief"));
            x.addProperty("bookClass", str(o, "className"));
            looking.add(x);
        }
        return obj("code", 1, "bookName", str(b, "name"), "bookAuthor", str(b, "author"), "bookClass", str(b, "className"),
                "bookCover", cover(b), "bookIntro", str(b, "brief"), "words", String.valueOf(Store.words(b)),
                "status", b.get("finished").getAsInt() == 1 ? "完本" : "连载", "comments", cs,
                "rank_01", rank01(others.subList(0, 6)), "rank_02", looking);
    }

    static List<Comment> latest(List<Comment> list) {
        List<Comment> out = new ArrayList<Comment>(list);
        Collections.reverse(out);
        return out;
    }

    JsonObject comments(Http r) {
        int bookId = r.i("bk_id", 0);
        User viewer = s.user(r.p("token"));
        JsonArray a = new JsonArray();
        int count;
        synchronized (s) {
            List<Comment> all = s.comments.containsKey(bookId) ? latest(s.comments.get(bookId)) : new ArrayList<Comment>();
            count = all.size();
            for (Comment c : page(all, r.i("page", 1), r.i("size", 10))) a.add(commentJson(c, viewer));
        }
        return obj("code", 1, "comment_count", count, "comments", a);
    }

    JsonObject replies(Http r) {
        User viewer = s.user(r.p("token"));
        JsonArray a = new JsonArray();
        synchronized (s) {
            Comment c = s.comment(r.i("bk_id", 0), r.i("id", 0));
            if (c == null) return obj("code", -1, "comment_count", 0, "comments", null);
            List<Comment> all = new ArrayList<Comment>();
            all.add(c);
            all.addAll(c.replies);
            for (Comment x : page(all, r.i("page", 1), r.i("size", 10))) a.add(commentJson(x, viewer));
            return obj("code", 1, "comment_count", all.size(), "comments", a);
        }
    }

    JsonObject chapterBean(JsonObject ch) {
        return obj("ch_id", String.valueOf(ch.get("id").getAsInt()), "ch_name", str(ch, "name"), "ch_vip", String.valueOf(ch.get("vip").getAsInt()),
                "ch_sale", ch.get("price").getAsInt(), "ch_update", String.valueOf(ch.get("update").getAsLong()));
    }

    /** chapters [start, end) of the book, first to last or (order=desc) last to first */
    JsonObject chapters(Http r) {
        JsonObject b = s.book(r.i("bk_id", 0));
        if (b == null) return obj("code", 404, "all_count", 0, "chapters", new JsonArray());
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : Store.chapters(b)) list.add(e.getAsJsonObject());
        // The list is reversed before slicing, so start=0, end=5 with order=desc gives the last
        // five chapters, newest first. start and end are clamped to the list.
        if ("desc".equals(r.p("order"))) Collections.reverse(list);
        int start = Math.max(0, r.i("start", 0));
        int end = Math.min(list.size(), r.i("end", list.size()));
        JsonArray a = new JsonArray();
        for (int k = start; k < end; k++) a.add(chapterBean(list.get(k)));
        return obj("code", 200, "all_count", list.size(), "chapters", a);
    }

    JsonObject postReview(Http r) {
        User u = s.user(r.p("token"));
        if (u == null) return code(-2, "登录已失效，请重新登录");
        String text = r.p("review").trim();
        JsonObject b = s.book(r.i("bk_id", 0));
        if (b == null || text.isEmpty()) return code(-3, text.isEmpty() ? "评论内容不能为空" : "没有这本书");
        synchronized (s) {
            Comment c = s.addComment(id(b), u.name, text);
            if (r.params.containsKey("re_id")) {
                Comment parent = s.comment(id(b), r.i("re_id", 0));
                if (parent == null) return code(-3, "评论不存在");
                parent.replies.add(c);
            } else {
                s.comments.get(id(b)).add(c);
            }
            u.reviews.add(obj("bookName", str(b, "name"), "content", text, "date", c.datetime));
        }
        return code(1, "发表成功");
    }

    JsonObject zan(Http r) {
        User u = s.user(r.p("token"));
        if (u == null) return code(-1, "请先登录");
        synchronized (s) {
            Comment c = s.comment(r.i("bk_id", 0), r.i("tid", 0));
            if (c == null) return code(-1, "评论不存在");
            // likedBy is a per-user guard. A second like from the same user returns code 1 without
            // counting, while a first like counts and returns 0.
            if (!c.likedBy.add(u.id)) return code(1, "已经赞过了");
            c.zan++;
        }
        return code(0, "点赞成功");
    }

    /** the older screens' reviews: the latest three (Mod=List), or all of them paged by 10 (Mod=AllReview) */
    JsonArray reviewList(Http r) {
        JsonArray a = new JsonArray();
        synchronized (s) {
            List<Comment> all = latest(s.comments.containsKey(r.i("bk_id", 0)) ? s.comments.get(r.i("bk_id", 0)) : new ArrayList<Comment>());
            all = "AllReview".equals(r.p("Mod")) ? page(all, r.i("page", 1), 10) : page(all, 1, 3);
            for (Comment c : all) a.add(obj("id", c.id, "content", c.content, "reply", c.replies.size(), "user_name", c.userName, "datetime", c.datetime));
        }
        return a;
    }

    JsonObject largessList(Http r) {
        JsonArray a = new JsonArray();
        int total = 0;
        synchronized (s) {
            List<JsonObject> tips = s.largess.containsKey(r.i("bk_id", 0)) ? s.largess.get(r.i("bk_id", 0)) : new ArrayList<JsonObject>();
            // Walks the tips newest first. The total still sums every tip for the book.
            for (int k = tips.size() - 1; k >= 0; k--) {
                JsonObject t = tips.get(k);
                total += t.get("amount").getAsInt();
                a.add(obj("time", str(t, "time"), "user_name", str(t, "user"), "amount", t.get("amount").getAsInt()));
            }
        }
        return obj("Largess_total", total, "Laress_list", a);
    }

    JsonObject doLargess(Http r) {
        User u = s.user(r.p("token"));
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JsonObject b = s.book(r.i("bk_id", 0));
        int amount = r.i("amount", 0);
        if (b == null || amount <= 0) return code(-3, "打赏数额不正确");
        synchronized (s) {
            // The balance check and the debit run under one lock, so two tips at once cannot both
            // pass on a balance that covers only one.
            if (u.balance < amount) return code(-1, "余额不足，请先充值");
            u.balance -= amount;
            String time = Store.now("yyyy-MM-dd HH:mm");
            s.largess.get(id(b)).add(obj("user", u.name, "amount", amount, "time", time));
            u.tips.add(obj("bookName", str(b, "name"), "amount", String.valueOf(amount), "bookAuthor", str(b, "author"), "date", time));
            if (!r.p("review").trim().isEmpty()) s.comments.get(id(b)).add(s.addComment(id(b), u.name, r.p("review").trim()));
        }
        return code(1, "感谢您的打赏");
    }

    JsonObject login(String name, String password) {
        User u = s.userByName(name);
        // Accounts made through authUser have no password, so they cannot sign in here.
        if (u == null || u.password == null || !u.password.equals(password)) return code(-1, "用户名或密码错误");
        return obj("code", 1, "userID", u.id, "token", s.login(u), "userName", u.name, "msg", "登录成功");
    }

    static JsonObject userInfo(User u) {
        if (u == null) return code(-1, "登录已失效，请重新登录");
        return obj("code", 1, "userID", u.id, "userName", u.name, "balance", u.balance,
                "image", u.picture.isEmpty() ? IMAGE_HOST + "/avatar/" + u.id + ".png" : u.picture, "messageNum", 0,
                "Sex", u.sex, "RegDate", u.regDate, "Email", u.email, "BirthDay", u.birthday, "userMobi", u.mobile, "msg", "");
    }

    JsonObject updateUser(Http r) {
        User u = s.user(r.p("token"));
        if (u == null) return code(-1, "登录已失效，请重新登录");
        synchronized (s) {
            if (r.params.containsKey("Sex")) u.sex = r.i("Sex", u.sex);
            if (r.params.containsKey("Email")) u.email = r.p("Email");
            if (r.params.containsKey("BirthDay")) u.birthday = r.p("BirthDay");
        }
        return code(1, "修改成功");
    }

    JsonObject changePassword(Http r) {
        User u = s.user(r.p("token"));
        if (u == null) return code(-2, "登录已失效，请重新登录");
        if (r.p("NewPassword").isEmpty()) return code(-1, "新密码不能为空");
        synchronized (s) {
            u.password = r.p("NewPassword");
        }
        return code(1, "密码修改成功");
    }

    JsonObject myList(Http r, String which) {
        User u = s.user(r.p("token"));
        if (u == null) return obj("code", -1, "msg", "登录已失效，请重新登录", "data", null, "pageCount", 0);
        synchronized (s) {
            List<JsonObject> list = new ArrayList<JsonObject>("tips".equals(which) ? u.tips : u.reviews);
            Collections.reverse(list);
            int size = r.i("size", 10);
            // pageCount rounds up: 21 entries with size 10 give 3 pages.
            return obj("code", 1, "data", array(page(list, r.i("page", 1), size)), "pageCount", (list.size() + size - 1) / Math.max(1, size));
        }
    }

    JsonObject bookMark(Http r) {
        User u = s.user(r.p("token"));
        String mode = r.p("mode");
        if (u == null) return obj("code", -1, "msg", "登录已失效，请重新登录", "books", null);
        JsonObject b = s.book(r.i("bk_id", 0));
        synchronized (s) {
            if ("add".equals(mode) || "del".equals(mode)) {
                JsonObject ch = b == null ? null : Store.chapter(b, r.i("ch_id", 0));
                if (ch == null) return code(-3, "章节不存在");
                for (JsonObject m : u.bookmarks) {
                    // A bookmark matches on book id and chapter id, both kept as strings. A
                    // repeated add reports that the bookmark exists. A del removes the first match
                    // and returns at once, leaving the loop before the list can change under it.
                    if (m.get("bookID").getAsString().equals(String.valueOf(id(b))) && m.get("chapterId").getAsString().equals(String.valueOf(ch.get("id").getAsInt()))) {
                        if ("del".equals(mode)) {
                            u.bookmarks.remove(m);
                            return code(1, "书签已删除");
                        }
                        return code(1, "书签已存在");
                    }
                }
                if ("del".equals(mode)) return code(-3, "没有这个书签");
                u.bookmarks.add(obj("bookName", str(b, "name"), "chapterName", str(ch, "name"),
                        "chapterShot", enc(ch.getAsJsonArray("text").get(0).getAsString().substring(0, 20)), "bookAuthor", str(b, "author"),
                        "inDate", Store.now("yyyy-MM-dd"), "tag", String.valueOf(b.get("finished").getAsInt()), "bookID", String.valueOf(id(b)),
                        "chapterId", String.valueOf(ch.get("id").getAsInt()), "chapterIndex", Store.chapterIndex(b, ch.get("id").getAsInt())));
                return code(1, "添加书签成功");
            }
            List<JsonObject> list = new ArrayList<JsonObject>(u.bookmarks);
            Collections.reverse(list);
            return obj("code", 1, "books", array(list), "total", list.size());
        }
    }

    JsonObject bookCase(Http r) {
        User u = s.user(r.p("token"));
        String mode = r.p("mode");
        if (u == null) return obj("code", -1, "msg", "登录已失效，请重新登录", "total", 0, "books", null);
        synchronized (s) {
            if ("add".equals(mode)) {
                JsonObject b = s.book(r.i("bookID", 0));
                if (b == null) return code(-3, "没有这本书");
                if (!u.shelf.add(id(b))) return code(0, "已在书架中");
                return code(1, "已加入书架");
            }
            if ("deleteMore".equals(mode)) {
                // Takes ids separated by commas; entries that are not numbers are skipped.
                for (String idText : r.p("bookIDS").split(",")) {
                    try {
                        u.shelf.remove(Integer.parseInt(idText.trim()));
                    } catch (NumberFormatException e) {
                        // an empty entry
                    }
                }
                return code(1, "删除成功");
            }
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (int id : u.shelf) list.add(s.book(id));
            Collections.reverse(list);
            return obj("code", 1, "total", list.size(), "books", bookBeans(list));
        }
    }

    /** Payment is a billing service: an order is made, and it stays unpaid. */
    JsonObject pay(Http r, String act) {
        User u = s.user(r.p("token"));
        if (u == null) return code(-2, "登录已失效，请重新登录");
        int amount = r.params.containsKey("Amount") ? r.i("Amount", 0) : r.i("amount", 0);
        if (amount <= 0) return code(-3, "充值金额不正确");
        return obj("code", 0, "paid", 0, "tradeno", act + "-" + u.id + "-" + System.currentTimeMillis(), "amount", amount,
                "msg", "支付未完成：本机没有可用的支付服务");
    }

    JsonArray chargeLog(Http r) {
        User u = s.user(r.p("token"));
        JsonArray a = new JsonArray();
        if (u == null) return a;
        synchronized (s) {
            for (JsonObject c : page(u.charges, r.i("page", 1), 10)) a.add(obj("datetime", str(c, "datetime"), "amount", c.get("amount").getAsInt(), "deadline", str(c, "deadline"), "memo", str(c, "memo")));
        }
        return a;
    }

    static JsonObject bookBase(JsonObject b) {
        if (b == null) return null;
        return obj("bookID", id(b), "bookName", str(b, "name"), "image", cover(b), "lastDate", Store.lastUpdate(b));
    }

    JsonArray initCase(int count) {
        JsonArray a = new JsonArray();
        // count is capped at the number of books, so a large count returns every book ranked by
        // click.
        for (JsonObject b : byClick(s.books).subList(0, Math.min(count, s.books.size()))) a.add(bookBase(b));
        return a;
    }

    JsonObject bookTime(Http r) {
        JsonObject b = s.book(r.i("bk_id", 0));
        return obj("bookUpdate", b == null ? 0 : Store.lastUpdate(b));
    }

    /** without start and end: the count and the book's name; with them: chapters start..end, end included */
    JsonElement chapterList(Http r) {
        JsonObject b = s.book(r.i("bk_id", 0));
        if (!r.params.containsKey("start")) {
            if (b == null) return code(-1, "没有这本书");
            return obj("bookID", String.valueOf(id(b)), "bkname", str(b, "name"), "count", Store.chapters(b).size());
        }
        JsonArray a = new JsonArray();
        if (b == null) return a;
        JsonArray list = Store.chapters(b);
        // Here end is inclusive: start=0, end=9 gives ten chapters. Without end, the range runs to
        // the last chapter.
        int end = Math.min(list.size() - 1, r.i("end", list.size() - 1));
        for (int k = Math.max(0, r.i("start", 0)); k <= end; k++) {
            JsonObject ch = list.get(k).getAsJsonObject();
            a.add(obj("ch_id", ch.get("id").getAsInt(), "ch_name", str(ch, "name"), "ch_vip", ch.get("vip").getAsInt(), "ch_update", ch.get("update").getAsLong()));
        }
        return a;
    }

    static JsonObject content(JsonObject ch) {
        return obj("code", 1, "ch_name", enc(str(ch, "name")), "ch_content", enc(Store.text(ch)));
    }

    JsonObject publicChapter(Http r) {
        JsonObject b = s.book(r.i("bk_id", 0));
        JsonObject ch = b == null ? null : Store.chapter(b, r.i("ch_id", 0));
        if (ch == null) return code(-3, "章节不存在");
        if (ch.get("vip").getAsInt() != 0) return code(-1, "本章为VIP章节");
        return content(ch);
    }

    JsonObject vipChapter(Http r) {
        User u = s.user(r.p("token"));
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JsonObject b = s.book(r.i("bk_id", 0));
        JsonObject ch = b == null ? null : Store.chapter(b, r.i("ch_id", 0));
        if (ch == null) return code(-3, "章节不存在");
        // A VIP chapter is served only once Store.owns accepts it for this user. BuyChapter and
        // book/getChapters record the purchases it reads.
        if (!s.owns(u, b, ch)) return code(-1, "本章节尚未购买");
        return content(ch);
    }

    JsonObject buyChapter(Http r) {
        User u = s.user(r.p("token"));
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JsonObject b = s.book(r.i("bk_id", 0));
        JsonObject ch = b == null ? null : Store.chapter(b, r.i("ch_id", 0));
        if (ch == null) return code(-3, "章节不存在");
        int price = ch.get("price").getAsInt();
        synchronized (s) {
            // type=GetInfo only quotes the price and balance, and buys nothing.
            if ("GetInfo".equals(r.p("type"))) return obj("code", 1, "Price", price, "balance", u.balance);
            if (s.owns(u, b, ch)) return code(1, "已购买");
            if (u.balance < price) return code(-1, "余额不足，请先充值");
            u.balance -= price;
            u.bought.add(id(b) + "/" + ch.get("id").getAsInt());
        }
        return code(1, "购买成功");
    }

    JsonObject bkInfo(JsonObject b) {
        if (b == null) return null;
        JsonArray ch = Store.chapters(b);
        JsonObject last = ch.get(ch.size() - 1).getAsJsonObject();
        List<JsonObject> same = new ArrayList<JsonObject>();
        List<JsonObject> other = new ArrayList<JsonObject>();
        for (JsonObject o : byClick(s.books)) {
            if (o == b) continue;
            (o.get("channel").getAsInt() == b.get("channel").getAsInt() ? same : other).add(o);
        }
        JsonArray guess = new JsonArray();
        for (JsonObject o : same.subList(0, 3)) guess.add(obj("bookID", id(o), "bookName", str(o, "name"), "classify", str(o, "className")));
        JsonArray heavy = new JsonArray();
        for (JsonObject o : other.subList(0, 2)) heavy.add(obj("bookID", id(o), "bookName", str(o, "name"), "classify", str(o, "className")));
        return obj("bookID", id(b), "bookName", str(b, "name"), "author", str(b, "author"), "classify", str(b, "className"),
                "click", b.get("click").getAsInt(), "words", String.valueOf(Store.words(b)), "status", b.get("status").getAsInt(),
                "price", Store.hasVip(b) ? 5 : 0, "Channel", b.get("channel").getAsInt(), "latestSection", str(last, "name"),
                "latestTime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(last.get("update").getAsLong() * 1000)),
                "image", cover(b), "brief", str(b, "brief"), "bk_commision", "", "Guess", guess, "Heavy", heavy);
    }

    JsonArray topics(Http r) {
        JsonArray all = s.data.getAsJsonObject("circle").getAsJsonArray("topics");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : all) {
            JsonObject t = e.getAsJsonObject();
            list.add(obj("id", t.get("id").getAsInt(), "bk_id", t.get("bk_id").getAsInt(), "User_name", str(t, "user"), "Datetime", str(t, "datetime"),
                    "Title", str(t, "title"), "Content", str(t, "content"), "Rreply", t.get("replies").getAsInt()));
        }
        return array(page(list, r.i("page", 1), r.i("limit", 10)));
    }

    JsonObject topic(Http r) {
        int id = r.params.containsKey("newId") ? r.i("newId", 0) : r.i("id", 0);
        for (JsonElement e : s.data.getAsJsonObject("circle").getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("id").getAsInt() == id) {
                return obj("Title", str(t, "title"), "Contcent", str(t, "content"), "Author", str(t, "user"), "Datetime", str(t, "datetime"));
            }
        }
        return null;
    }

    JsonArray friends(Http r) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        int k = 0;
        for (JsonElement e : s.data.getAsJsonObject("circle").getAsJsonArray("friends")) {
            JsonObject f = e.getAsJsonObject();
            list.add(obj("image", IMAGE_HOST + "/avatar/f" + (k++) + ".png", "userName", str(f, "userName"), "group", str(f, "group"), "hot", f.get("hot").getAsInt()));
        }
        return array(page(list, r.i("page", 1), r.i("limit", 10)));
    }

    JsonObject feedback(Http r) {
        User u = s.user(r.p("token"));
        if (u == null) return code(-1, "请先登录");
        if (r.p("feed").trim().isEmpty()) return code(-2, "反馈内容不能为空");
        synchronized (s) {
            s.feedback.add(u.name + ": " + r.p("feed"));
        }
        return code(1, "感谢您的反馈");
    }

    /** system messages newer than timestamp (seconds or milliseconds), paged */
    JsonArray messages(Http r) {
        JsonArray a = new JsonArray();
        if (s.user(r.p("token")) == null) return a;
        long since = 0;
        try {
            since = Long.parseLong(r.p("timestamp"));
        } catch (NumberFormatException e) {
            // none
        }
        // A value above 10^11 is taken as milliseconds: 1700000000000 becomes 1700000000. A
        // missing or unparsable timestamp stays 0, so every message is returned.
        if (since > 100000000000L) since /= 1000;
        List<JsonObject> list = new ArrayList<JsonObject>();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonElement e : s.data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            try {
                if (f.parse(str(m, "datetime")).getTime() / 1000 > since) list.add(obj("title", str(m, "title"), "content", str(m, "content"), "datetime", str(m, "datetime")));
            } catch (java.text.ParseException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return array(page(list, r.i("page", 1), r.i("limit", 10)));
    }

    JsonObject rankingInfo() {
        JsonArray a = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("rankings")) {
            JsonObject k = e.getAsJsonObject();
            a.add(obj("rankName", str(k, "name"), "rankCode", str(k, "code")));
        }
        return obj("rankInfo", a);
    }

    JsonArray rankingPage(Http r) {
        JsonArray a = new JsonArray();
        for (JsonObject b : page(ranking(r.p("Code")), r.i("Page", 1), r.i("Limit", 15))) {
            a.add(obj("author", str(b, "author"), "bookID", id(b), "bookName", str(b, "name"), "brief", enc(str(b, "brief")), "image", cover(b)));
        }
        return a;
    }

    // ---- index.php?c=&a=

    void indexPhp(Http r) throws IOException {
        String route = r.p("c") + "/" + r.p("a");
        User u = s.user(r.p("token"));
        switch (route) {
            case "store/bookList": {
                int channel = r.i("channel", 0);
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject b : channel(channel)) {
                    // class 0 and finish 0 each mean no filter. Any nonzero finish keeps finished
                    // books only.
                    if ((r.i("class", 0) == 0 || b.get("classCode").getAsInt() == r.i("class", 0)) && (r.i("finish", 0) == 0 || b.get("finished").getAsInt() == 1)) list.add(b);
                }
                list = byClick(list);
                r.json(obj("code", 1, "total", list.size(), "books", bookBeans(page(list, r.i("page", 1), r.i("size", 20)))));
                return;
            }
            case "store/info": r.json(storeInfo(r.i("channel", 0), r.i("finish", 0))); return;
            case "user/chargeLog": {
                if (u == null) { r.json(obj("code", -1, "msg", "登录已失效，请重新登录", "data", null, "pageCount", 0)); return; }
                JsonArray a = new JsonArray();
                int size = r.i("size", 10);
                synchronized (s) {
                    for (JsonObject c : page(u.charges, r.i("page", 1), size)) a.add(obj("amount", String.valueOf(c.get("amount").getAsInt()), "memo", str(c, "memo"), "datetime", str(c, "datetime")));
                    r.json(obj("code", 1, "data", a, "pageCount", (u.charges.size() + size - 1) / size));
                }
                return;
            }
            case "book/buyList": {
                JsonObject b = s.book(r.i("bk_id", 0));
                JsonArray a = new JsonArray();
                if (u == null || b == null) { r.json(obj("code", -1, "list", a, "msg", "登录已失效，请重新登录")); return; }
                synchronized (s) {
                    for (String key : u.bought) {
                        String[] part = key.split("/");
                        if (Integer.parseInt(part[0]) == id(b)) a.add(obj("chapterId", Integer.parseInt(part[1]), "chapterIndex", Store.chapterIndex(b, Integer.parseInt(part[1]))));
                    }
                }
                r.json(obj("code", 0, "list", a));
                return;
            }
            case "book/getChapters": r.json(getChapters(r, u)); return;
            default: r.json(code(-9, "unknown route: " + route));
        }
    }

    JsonObject storeInfo(int channel, int finish) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("classes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("channel").getAsInt() != channel) continue;
            List<JsonObject> books = new ArrayList<JsonObject>();
            for (JsonObject b : s.books) {
                if (b.get("classCode").getAsInt() == c.get("classCode").getAsInt() && (finish == 0 || b.get("finished").getAsInt() == 1)) books.add(b);
            }
            books = byClick(books);
            JsonArray top = new JsonArray();
            for (JsonObject b : books.subList(0, Math.min(3, books.size()))) top.add(obj("bookId", String.valueOf(id(b)), "bookName", str(b, "name"), "bookCover", cover(b)));
            list.add(obj("classCode", c.get("classCode").getAsInt(), "className", str(c, "className"), "total", books.size(), "classTop", top));
        }
        return obj("code", 0, "channel", channel, "list", list);
    }

    /** Buys the unpaid chapters among those asked for, then gives all of them, in the order asked. */
    JsonObject getChapters(Http r, User u) {
        if (u == null) return obj("code", -2, "msg", "登录已失效，请重新登录", "chapterList", null);
        JsonObject b = s.book(r.i("bk_id", 0));
        if (b == null) return obj("code", -3, "msg", "没有这本书", "chapterList", null);
        List<JsonObject> asked = new ArrayList<JsonObject>();
        for (String idText : r.p("chapters").split(",")) {
            try {
                JsonObject ch = Store.chapter(b, Integer.parseInt(idText.trim()));
                if (ch != null) asked.add(ch);
            } catch (NumberFormatException e) {
                // an empty entry
            }
        }
        JsonArray list = new JsonArray();
        synchronized (s) {
            int price = 0;
            // The price counts only chapters not owned yet, and the buy is all or nothing. For
            // three chapters at 5 each, with one already bought, 10 is charged. If the balance
            // falls short, nothing is debited or returned.
            for (JsonObject ch : asked) if (!s.owns(u, b, ch)) price += ch.get("price").getAsInt();
            if (u.balance < price) return obj("code", -1, "msg", "余额不足，请先充值", "chapterList", null);
            u.balance -= price;
            for (JsonObject ch : asked) {
                u.bought.add(id(b) + "/" + ch.get("id").getAsInt());
                list.add(obj("ch_name", enc(str(ch, "name")), "ch_content", enc(Store.text(ch))));
            }
        }
        return obj("code", 1, "chapterList", list);
    }

    // ---- interface/User, sms, registration

    void user(Http r, String name) throws IOException {
        switch (name) {
            case "AuthUser.php": r.json(authUser(r)); return;
            case "UserBindMob.php": r.json(bindMobile(r)); return;
            case "disableBindMob.php": r.json(unbindMobile(r)); return;
            case "resetUserPass.php": r.json(resetPassword(r)); return;
            default: r.notFound();
        }
    }

    /** A QQ (0), Weibo (1) or WeChat (2) identity signs in to an account of its own, made on first use. */
    JsonObject authUser(Http r) {
        // Without a type, the default of 3 is rejected, as is an empty openid.
        int type = r.i("type", 3);
        String openid = r.p("openid");
        if (type < 0 || type > 2 || openid.isEmpty()) return obj("code", -1, "msg", "授权信息不完整", "user", null);
        User u;
        synchronized (s) {
            u = s.userByOpenid(type, openid);
            if (u == null) {
                // With no nickname, the name is "user" and the first six characters of the openid.
                String nick = r.p("nickname").isEmpty() ? "user" + openid.substring(0, Math.min(6, openid.length())) : r.p("nickname");
                u = s.addUser(nick, null);
                u.openid = openid;
                u.loginType = type;
            }
            if (!r.p("userpic").isEmpty()) u.picture = r.p("userpic");
        }
        return obj("code", 1, "user", obj("uid", u.id, "uname", u.name, "loginType", type, "mobNum", u.mobile,
                "mobBind", u.mobile.isEmpty() ? 0 : 1, "token", s.login(u)));
    }

    JsonObject bindMobile(Http r) {
        User u = s.userById(r.i("uid", 0));
        String mob = r.p("mob");
        if (u == null) return code(2, "用户不存在");
        if (!s.checkSms(mob, "21", r.p("verify"))) return code(1, "验证码错误");
        // Takes the password from newPassword, or else from newPasword. An empty value keeps the
        // old password.
        String pass = r.params.containsKey("newPassword") ? r.p("newPassword") : r.p("newPasword");
        synchronized (s) {
            User other = s.userByName(mob);
            if (other != null && other != u) return code(3, "该手机号已绑定其他账号");
            u.mobile = mob;
            if (!pass.isEmpty()) u.password = pass;
        }
        return code(0, "绑定成功");
    }

    JsonObject unbindMobile(Http r) {
        User u = s.userById(r.i("uid", 0));
        if (u == null) return code(2, "用户不存在");
        if (!u.mobile.equals(r.p("mob"))) return code(3, "手机号不一致");
        if (!s.checkSms(r.p("mob"), "21", r.p("verify"))) return code(1, "验证码错误");
        synchronized (s) {
            u.mobile = "";
        }
        return code(0, "解绑成功");
    }

    JsonObject resetPassword(Http r) {
        User u = s.userByName(r.p("mob"));
        if (u == null || !u.mobile.equals(r.p("mob"))) return code(2, "该手机号未注册");
        if (!s.checkSms(r.p("mob"), "23", r.p("verify"))) return code(1, "验证码错误");
        if (r.p("newPassword").isEmpty()) return code(3, "新密码不能为空");
        synchronized (s) {
            u.password = r.p("newPassword");
        }
        return code(0, "密码已重置");
    }

    /** act=get: sends a code for sign-up (22), bind or unbind (21) or a forgotten password (23) */
    JsonObject sms(Http r) {
        String mob = r.p("mob");
        String type = r.p("type");
        // The number must be 11 digits starting with 1. Types 22 and 23 check whether an account
        // already uses it, and type 21 needs an existing uid.
        if (!mob.matches("1\\d{10}")) return code(-1, "手机号格式不正确");
        User owner = s.userByName(mob);
        if ("22".equals(type) && owner != null) return code(-1, "该手机号已注册");
        if ("23".equals(type) && owner == null) return code(-1, "该手机号未注册");
        if ("21".equals(type) && s.userById(r.i("uid", 0)) == null) return code(-1, "用户不存在");
        s.sendSms(mob, type);
        return code(1, "验证码已发送");
    }

    /** sign-up with a phone and the code sent to it; the older form sends user and pass only */
    JsonObject register(Http r) {
        String user = r.p("user").trim();
        String pass = r.p("pass");
        if (user.isEmpty() || pass.isEmpty()) return obj("success", 0, "code", -1, "msg", "用户名和密码不能为空");
        // The code is checked only when verify is sent, so the older form registers with user and
        // pass alone. A name of 11 digits starting with 1 also becomes the account's mobile.
        if (r.params.containsKey("verify") && !s.checkSms(user, "22", r.p("verify"))) return obj("success", 0, "code", -1, "msg", "验证码错误");
        synchronized (s) {
            if (s.userByName(user) != null) return obj("success", 0, "code", -1, "msg", "该用户已注册");
            User u = s.addUser(user, pass);
            if (user.matches("1\\d{10}")) u.mobile = user;
            if (!r.p("email").isEmpty()) u.email = r.p("email");
        }
        return obj("success", 1, "code", 1, "msg", "注册成功");
    }
}
