/*
 * Part of the server stand-in (stubs/server): the web pages the app's WebViews open (the store, book pages
 * with the links the app catches, the staff portal, news), the images (covers and avatars, plain placeholder
 * PNGs in each book's colour), files for download (a book's text, with Range support), and plain stand-ins for
 * the sign-in services' web APIs (WeChat sns, Weibo) that the app's own code calls.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static standin.Api.obj;
import static standin.Api.str;

final class Pages {
    private final Store s;
    private final Api api;

    Pages(Store store, Api api) {
        this.s = store;
        this.api = api;
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<script>function addedBookshelf(){var a=document.getElementById('add');if(a){a.innerHTML='已在书架';a.removeAttribute('href');}}</script>"
                + "</head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    /** The store's home: the books by channel, each linking to its page on the same host. */
    String storeHome(String host, boolean staff) {
        StringBuilder sb = new StringBuilder();
        if (staff) {
            sb.append("<p>员工之家</p>");
        }
        String[] channels = {"女生", "男生", "出版"};
        for (int c = 0; c < 3; c++) {
            sb.append("<h2>").append(channels[c]).append("</h2><ul>");
            for (JsonObject b : api.byClick(api.channel(c))) {
                sb.append("<li><a href=\"http://").append(host).append("/book/index.php?bkid=").append(Api.id(b)).append("\">")
                        .append(str(b, "name")).append("</a> ").append(str(b, "author")).append("</li>");
            }
            sb.append("</ul>");
        }
        return page(staff ? "员工书城" : "书城", sb.toString());
    }

    /** A book's page: its chapters as read links, and the add-to-shelf link. */
    String bookPage(String host, JsonObject b) {
        StringBuilder sb = new StringBuilder("<p>").append(str(b, "author")).append(" · ").append(str(b, "className"))
                .append("</p><p>").append(str(b, "brief")).append("</p>");
        sb.append("<p><a id=\"add\" href=\"http://").append(host).append("/book/add.php?act=add_bookshelf&bkid=").append(Api.id(b)).append("\">加入书架</a></p><ol>");
        JsonArray chapters = Store.chapters(b);
        for (int k = 0; k < chapters.size(); k++) {
            JsonObject ch = chapters.get(k).getAsJsonObject();
            sb.append("<li><a href=\"http://").append(host).append("/book/read.php?act=read&bkid=").append(Api.id(b))
                    .append("&chid=").append(ch.get("id").getAsInt()).append("&chpos=").append(k).append("\">").append(str(ch, "name")).append("</a></li>");
        }
        return page(str(b, "name"), sb.append("</ol>").toString());
    }

    /** The staff portal: a section's list, and its items. */
    String staffPage(String section, String file) {
        String key = "study".equals(section) ? "study" : section;
        JsonArray items = s.data.getAsJsonObject("staff").getAsJsonArray(key);
        if (items == null) {
            return null;
        }
        if (file.matches("\\d+\\.html")) {
            int n = Integer.parseInt(file.substring(0, file.indexOf('.')));
            if (n < 1 || n > items.size()) {
                return null;
            }
            return page(items.get(n - 1).getAsString(), "<p>" + items.get(n - 1).getAsString() + "</p><p><a href=\"http://app.staffportal.example/"
                    + section + "/" + ("news".equals(section) ? "newslist" : "study".equals(section) ? "list" : "index") + ".html\">返回</a></p>");
        }
        StringBuilder sb = new StringBuilder("<ul>");
        for (int k = 0; k < items.size(); k++) {
            sb.append("<li><a href=\"http://app.staffportal.example/").append(section).append("/").append(k + 1).append(".html\">")
                    .append(items.get(k).getAsString()).append("</a></li>");
        }
        return page("news".equals(section) ? "员工新闻" : "study".equals(section) ? "员工培训" : "员工风采", sb.append("</ul>").toString());
    }

    void serve(Http r) throws IOException {
        String path = r.path;
        if (path.matches("/cover/\\d+\\.png")) {
            JsonObject b = s.book(Integer.parseInt(path.replaceAll("\\D", "")));
            if (b == null) {
                r.notFound();
                return;
            }
            r.send(200, "image/png", png(90, 120, Integer.parseInt(str(b, "color").substring(1), 16)));
            return;
        }
        if (path.matches("/avatar/\\w+\\.png")) {
            r.send(200, "image/png", png(64, 64, 0x7f9fbf));
            return;
        }
        if (path.matches("/banner/\\w+\\.png")) {
            r.send(200, "image/png", png(240, 100, 0xd08040));
            return;
        }
        if (path.matches("/download/book\\d+\\.txt")) {
            JsonObject b = s.book(Integer.parseInt(path.replaceAll("\\D", "")));
            if (b == null) {
                r.notFound();
                return;
            }
            StringBuilder sb = new StringBuilder(str(b, "name")).append("\n");
            for (JsonElement ch : Store.chapters(b)) {
                sb.append("\n").append(str(ch.getAsJsonObject(), "name")).append("\n").append(Store.text(ch.getAsJsonObject()).replace("<br>", "\n")).append("\n");
            }
            r.file("text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/index.php") || path.equals("/") || path.equals("/staffhome.php")) {
            r.html(storeHome(r.host, path.equals("/staffhome.php")));
            return;
        }
        if (path.equals("/book/index.php") || path.equals("/interface/screenbook/index.php") || path.equals("/book/read.php") || path.equals("/book/add.php")) {
            JsonObject b = s.book(r.i("bkid", 0));
            if (b == null) {
                r.notFound();
                return;
            }
            r.html(bookPage(r.host, b));
            return;
        }
        if (path.equals("/news.php")) {
            JsonObject n = api.newsItem(r.i("id", 0));
            if (n == null) {
                r.notFound();
                return;
            }
            r.html(page(str(n, "title"), "<p>" + str(n, "time") + "</p>" + str(n, "content")));
            return;
        }
        if (r.host.equals("app.staffportal.example") && path.matches("/(news|show|study)/\\w+\\.html")) {
            String[] part = path.substring(1).split("/");
            String html = staffPage(part[0], part[1]);
            if (html == null) {
                r.notFound();
                return;
            }
            r.html(html);
            return;
        }
        if (r.host.equals("api.weixin.qq.com")) {
            weixin(r);
            return;
        }
        if (r.host.equals("api.weibo.com")) {
            weibo(r);
            return;
        }
        r.notFound();
    }

    /** WeChat's sns API, a plain stand-in: an authorization code yields a token and a stand-in profile. */
    void weixin(Http r) throws IOException {
        String openid = r.p("openid");
        switch (r.path) {
            case "/sns/oauth2/access_token":
                if (r.p("code").isEmpty()) {
                    r.json(obj("errcode", 40029, "errmsg", "invalid code"));
                    return;
                }
                // WeChat checks the code together with the app's id and secret, but here any
                // non-empty code is taken; the openid is a name-based UUID of the code, so the
                // same code always yields the same openid.
                openid = "wx" + UUID.nameUUIDFromBytes(r.p("code").getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 16);
                // falls through: a new token pair
            case "/sns/oauth2/refresh_token":
                if (openid.isEmpty()) {
                    // The refresh token built below starts with the openid's 16 characters after
                    // "wx", so a token issued here maps back to the same openid, for example
                    // "wx1a2b..." gives a token starting "1a2b...".
                    openid = "wx" + r.p("refresh_token").substring(0, Math.min(16, r.p("refresh_token").length()));
                }
                r.json(obj("access_token", UUID.randomUUID().toString().replace("-", ""), "expires_in", 7200,
                        "refresh_token", openid.substring(2) + UUID.randomUUID().toString().replace("-", ""), "openid", openid,
                        "scope", "snsapi_userinfo", "unionid", "u" + openid));
                return;
            case "/sns/auth":
                // Any non-empty access_token is answered as valid, whereas WeChat checks the token
                // against the openid.
                r.json(r.p("access_token").isEmpty() ? obj("errcode", 40001, "errmsg", "invalid credential") : obj("errcode", 0, "errmsg", "ok"));
                return;
            case "/sns/userinfo":
                // The profile is built from the openid alone, without checking the access_token
                // that WeChat requires.
                r.json(obj("openid", openid, "nickname", "微信用户" + openid.substring(Math.max(0, openid.length() - 4)),
                        "headimgurl", Api.IMAGE_HOST + "/avatar/" + openid + ".png", "unionid", "u" + openid));
                return;
            default:
                r.notFound();
        }
    }

    /** Weibo's API, a plain stand-in: the profile of a uid, and token revocation. */
    void weibo(Http r) throws IOException {
        if (r.path.equals("/2/users/show.json")) {
            String uid = r.p("uid");
            if (uid.isEmpty() || r.p("access_token").isEmpty()) {
                r.send(400, "application/json", "{\"error\":\"invalid_access_token\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            r.json(obj("id", uid, "name", "微博用户" + uid.substring(Math.max(0, uid.length() - 4)), "profile_image_url", Api.IMAGE_HOST + "/avatar/wb" + uid + ".png"));
        } else if (r.path.equals("/oauth2/revokeoauth2")) {
            // Revocation reports success without looking at any token.
            r.json(obj("result", "true"));
        } else {
            r.notFound();
        }
    }

    /** A solid-colour PNG image. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) {
            z.write(row);
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
