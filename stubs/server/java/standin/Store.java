/*
 * Part of the server stand-in (stubs/server): its data (data.json beside it: books, chapters, news, users,
 * messages, rankings, circle, staff pages) and the state it keeps while it runs: accounts, tokens, shelves,
 * bookmarks, comments, replies, likes, tips, purchases and the SMS codes it has sent.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class Store {
    final JsonObject data;
    final List<JsonObject> books = new ArrayList<JsonObject>();
    final Map<Integer, JsonObject> bookById = new HashMap<Integer, JsonObject>();
    final List<User> users = new ArrayList<User>();
    final Map<String, User> tokens = new HashMap<String, User>();
    final Map<Integer, List<Comment>> comments = new HashMap<Integer, List<Comment>>();
    final Map<Integer, List<JsonObject>> largess = new HashMap<Integer, List<JsonObject>>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final Map<String, Integer> rotation = new HashMap<String, Integer>();
    final List<String> feedback = new ArrayList<String>();
    private final Random random = new Random();
    private int nextCommentId = 1;

    static final class User {
        int id;
        String name;
        String password;
        String mobile = "";
        int sex = 3;
        String email = "";
        String birthday = "";
        String regDate;
        int balance;
        String openid;
        int loginType = -1;
        String picture = "";
        final Set<Integer> shelf = new LinkedHashSet<Integer>();
        final List<JsonObject> bookmarks = new ArrayList<JsonObject>();
        final Set<String> bought = new LinkedHashSet<String>();
        final List<JsonObject> tips = new ArrayList<JsonObject>();
        final List<JsonObject> reviews = new ArrayList<JsonObject>();
        final List<JsonObject> charges = new ArrayList<JsonObject>();
    }

    static final class Comment {
        int id;
        int bookId;
        String userName;
        String avatar = "";
        String datetime;
        String content;
        int zan;
        final Set<Integer> likedBy = new LinkedHashSet<Integer>();
        final List<Comment> replies = new ArrayList<Comment>();
    }

    Store() {
        Reader in = new InputStreamReader(Store.class.getResourceAsStream("/data.json"), StandardCharsets.UTF_8);
        data = new JsonParser().parse(in).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            books.add(b);
            int id = b.get("id").getAsInt();
            bookById.put(id, b);
            List<Comment> list = new ArrayList<Comment>();
            for (JsonElement c : b.getAsJsonArray("comments")) {
                JsonObject o = c.getAsJsonObject();
                Comment cm = new Comment();
                cm.id = o.get("id").getAsInt();
                cm.bookId = id;
                cm.userName = o.get("user").getAsString();
                cm.datetime = o.get("datetime").getAsString();
                cm.content = o.get("content").getAsString();
                cm.zan = o.get("zan").getAsInt();
                list.add(cm);
                nextCommentId = Math.max(nextCommentId, cm.id + 1);
            }
            comments.put(id, list);
            List<JsonObject> tips = new ArrayList<JsonObject>();
            for (JsonElement t : b.getAsJsonArray("largess")) {
                tips.add(t.getAsJsonObject());
            }
            largess.put(id, tips);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.name = o.get("name").getAsString();
            u.password = o.get("password").getAsString();
            u.mobile = o.get("mobile").getAsString();
            u.sex = o.get("sex").getAsInt();
            u.email = o.get("email").getAsString();
            u.birthday = o.get("birthday").getAsString();
            u.regDate = o.get("regDate").getAsString();
            u.balance = o.get("balance").getAsInt();
            users.add(u);
        }
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    synchronized User user(String token) {
        return token == null ? null : tokens.get(token);
    }

    synchronized User userById(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    synchronized User userByName(String name) {
        for (User u : users) {
            if (u.name.equals(name) || (!u.mobile.isEmpty() && u.mobile.equals(name))) {
                return u;
            }
        }
        return null;
    }

    synchronized User userByOpenid(int type, String openid) {
        for (User u : users) {
            if (openid.equals(u.openid) && u.loginType == type) {
                return u;
            }
        }
        return null;
    }

    synchronized User addUser(String name, String password) {
        User u = new User();
        u.id = users.isEmpty() ? 1 : users.get(users.size() - 1).id + 1;
        u.name = name;
        u.password = password;
        u.regDate = now("yyyy-MM-dd");
        users.add(u);
        return u;
    }

    synchronized String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    /** An SMS code for a phone and purpose; the stand-in's SMS gateway prints what it sends. */
    synchronized String sendSms(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "/" + type, code);
        System.out.println("[stand-in SMS to " + mobile + "] verification code " + code);
        return code;
    }

    /** true once, for the code last sent to that phone for that purpose */
    synchronized boolean checkSms(String mobile, String type, String code) {
        String sent = smsCodes.get(mobile + "/" + type);
        if (sent != null && sent.equals(code)) {
            smsCodes.remove(mobile + "/" + type);
            return true;
        }
        return false;
    }

    synchronized Comment addComment(int bookId, String userName, String content) {
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.bookId = bookId;
        c.userName = userName;
        c.datetime = now("yyyy-MM-dd HH:mm");
        c.content = content;
        return c;
    }

    synchronized Comment comment(int bookId, int id) {
        List<Comment> list = comments.get(bookId);
        if (list == null) {
            return null;
        }
        for (Comment c : list) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    JsonObject book(int id) {
        return bookById.get(id);
    }

    static JsonArray chapters(JsonObject book) {
        return book.getAsJsonArray("chapters");
    }

    static JsonObject chapter(JsonObject book, int chapterId) {
        for (JsonElement e : chapters(book)) {
            if (e.getAsJsonObject().get("id").getAsInt() == chapterId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static int chapterIndex(JsonObject book, int chapterId) {
        JsonArray list = chapters(book);
        for (int k = 0; k < list.size(); k++) {
            if (list.get(k).getAsJsonObject().get("id").getAsInt() == chapterId) {
                return k;
            }
        }
        return -1;
    }

    /** A chapter's paragraphs, joined by the "<br>" the readers split on. */
    static String text(JsonObject chapter) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement p : chapter.getAsJsonArray("text")) {
            if (sb.length() > 0) {
                sb.append("<br>");
            }
            sb.append("\u3000\u3000").append(p.getAsString());
        }
        return sb.toString();
    }

    static int words(JsonObject book) {
        int n = 0;
        for (JsonElement c : chapters(book)) {
            n += text(c.getAsJsonObject()).replace("<br>", "").length();
        }
        return n;
    }

    static long lastUpdate(JsonObject book) {
        JsonArray list = chapters(book);
        return list.get(list.size() - 1).getAsJsonObject().get("update").getAsLong();
    }

    static boolean hasVip(JsonObject book) {
        for (JsonElement c : chapters(book)) {
            if (c.getAsJsonObject().get("vip").getAsInt() != 0) {
                return true;
            }
        }
        return false;
    }

    synchronized boolean owns(User u, JsonObject book, JsonObject chapter) {
        return chapter.get("vip").getAsInt() == 0 || u.bought.contains(book.get("id").getAsInt() + "/" + chapter.get("id").getAsInt());
    }

    /** The next n books of a list, starting where the last call for this key stopped. */
    synchronized List<JsonObject> rotate(String key, List<JsonObject> from, int n) {
        int start = rotation.containsKey(key) ? rotation.get(key) : n; // the first change skips the set the page shows
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int k = 0; k < n && k < from.size(); k++) {
            out.add(from.get((start + k) % from.size()));
        }
        rotation.put(key, (start + n) % Math.max(1, from.size()));
        return out;
    }
}
