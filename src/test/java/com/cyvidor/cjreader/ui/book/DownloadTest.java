/*
 * Exercises chapter downloading from DownloadChapterActivity, the resume path of DownloadService
 * and the news and web pages under Robolectric, with Net.server() called before each test. The
 * open() helper builds the chapter list screen and waits for its adapter to fill. state() reads a
 * row's label, which changes as chapters are selected, bought and downloaded. The service test
 * itself writes a half-finished file and the matching database rows before starting the service,
 * so the order of those writes matters.
 */
package com.cyvidor.cjreader.ui.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.reader.beans.DownLoadThreadInfo;
import com.cyvidor.cjreader.reader.services.DownloadService;
import com.cyvidor.cjreader.ui.personal.ChargeActivity;
import com.cyvidor.cjreader.ui.web.NewsDetailActivity;
import com.cyvidor.cjreader.ui.web.WebActivity;
import com.cyvidor.cjreader.utils.SharedPreUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.weyye.hipermission.PermissionActivity;

/** Chapter downloads (free, paid, the permission and the coins), the download service, news and web pages. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Before
    public void setUp() {
        Net.server();
    }

    /**
     * Returns only after the chapter list adapter has at least one row, so row views and totals
     * can be asserted right away.
     */
    private static DownloadChapterActivity open(String id, String name) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DownloadChapterActivity.class)
                .putExtra("bk_id", id).putExtra("bk_name", name);
        DownloadChapterActivity a = Robolectric.buildActivity(DownloadChapterActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.download_lv);
        Net.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return a;
    }

    /**
     * A row's vip_tv label shows its price, a free mark or the downloaded mark, depending on the
     * chapter.
     */
    private static String state(ListView list, int row) {
        return T.text(list.getChildAt(row), R.id.vip_tv);
    }

    @Test
    public void freeChaptersDownloadAfterThePermissionIsGranted() {
        // Book 1002 has four chapters, all free: one tapped row selects one chapter, select-all
        // selects four, and the total price stays 0.
        DownloadChapterActivity a = open("1002", "西湖札记");
        ListView list = a.findViewById(R.id.download_lv);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("免费", state(list, 0));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("已选择1章", T.text(a, R.id.top_title_tv));
        T.click(a, R.id.tv_select_all);
        assertEquals("已选择4章", T.text(a, R.id.top_title_tv));
        assertEquals("价格：0长江币", T.text(a, R.id.all_price_tv));

        // the storage permission is asked first
        T.click(a, R.id.download_bt);
        Intent ask = T.next(a);
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // The permission screen is built from its intent. The grant goes to the shadow application
        // and is then reported through onRequestPermissionsResult with request code 1, after which
        // the download runs.
        PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        p.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Rows 0 and 3 are the first and last of the four chapters, and a chapters folder for book
        // 1002 under the read cache root must exist afterwards.
        Net.waitFor(() -> "已下载".equals(state(list, 0)) && "已下载".equals(state(list, 3)));
        assertTrue(new File(AppData.getConfig().getReadCacheRoot() + "/1002/chapters").exists());
    }

    @Test
    public void paidChaptersNeedALoginAndEnoughCoinsThenAreBought() {
        // The permission is granted before the screen opens, so pressing download here does not
        // pass through PermissionActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadChapterActivity a = open("1001", "南风夜话");
        ListView list = a.findViewById(R.id.download_lv);
        // Row 3 of book 1001 costs 5 coins and select-all totals 15; without a login, download
        // stops at a toast.
        assertEquals("5长江币", state(list, 3));
        T.click(a, R.id.tv_select_all);
        assertEquals("价格：15长江币", T.text(a, R.id.all_price_tv));
        T.click(a, R.id.download_bt);
        assertEquals("请先登录才能下载付费章节哦", T.toast());

        // logged in with no coins: off to recharge
        String name = T.loginNew();
        // A stored balance of 0 is below the 15 needed, so download refuses and opens
        // ChargeActivity.
        SharedPreUtil.writeData(a, "userBalance", "0");
        T.click(a, R.id.download_bt);
        assertEquals("余额不足请先充值", T.toast());
        assertEquals(ChargeActivity.class.getName(), T.next(a).getComponent().getClassName());

        // with coins (given by the test): confirm, buy and download
        T.giveCoins(name, 100);
        SharedPreUtil.writeData(a, "userBalance", "100");
        T.click(a, R.id.download_bt);
        T.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_tv));
        Net.waitFor(() -> "下载完毕".equals(T.toast()));
        // Row 5 reaching the downloaded mark shows the paid chapters were fetched, and the balance
        // line must read 100 - 15 = 85.
        Net.waitFor(() -> "已下载".equals(state(list, 5)));
        assertEquals("余额：85长江币", T.text(a, R.id.mine_money_tv));
        // opened again, the screen shows the balance the purchase left
        assertEquals("余额：85长江币", T.text(open("1001", "南风夜话"), R.id.mine_money_tv));
    }

    @Test
    public void theServiceDownloadsAFileAndResumesWhereItStopped() throws Exception {
        // whole holds the UTF-8 bytes of T.page(url), and half = length / 2 splits them; for
        // example, 1000 bytes give half 500.
        String url = "http://www.novelsite.example/download/book1037.txt";
        byte[] whole = T.page(url).getBytes(StandardCharsets.UTF_8);
        // an earlier run stopped half way: the first half is on disk (marked here), and the table says so
        int half = whole.length / 2;
        DownLoadThreadInfo row = AppData.getDB().getDownLoadThreadsByUrl(url);
        File file = new File(DownloadService.DOWNLOAD_PATH, row.getName());
        file.getParentFile().mkdirs();
        // expected keeps the real bytes after half but 'x' before it. A service that downloaded
        // from byte 0 again would overwrite the x bytes, and the comparison below would fail.
        byte[] expected = whole.clone();
        java.util.Arrays.fill(expected, 0, half, (byte) 'x');
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(whole.length);
            raf.write(expected, 0, half);
        }
        // The row gets the full length and end = length - 1, the inclusive last byte index. It
        // then gets status 2, the paused label and half as its last argument, the point the
        // service must resume from for the file to match.
        AppData.getDB().updateDownLoadThreadLengthAndEnd(whole.length, whole.length - 1, url);
        AppData.getDB().updateDownLoadThread(url, 2, "暂停中", half);

        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.onStartCommand(new Intent(DownloadService.ACTION_START).putExtra("threadInfo", row), 0, 1);
        // Status 1 is awaited as the end of the run, and the last broadcast sent must be
        // ACTION_FINISHED.
        Net.waitFor(() -> AppData.getDB().getDownLoadThreadsByUrl(url).getStatus() == 1);
        // only the rest was asked for
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(DownloadService.ACTION_FINISHED, sent.get(sent.size() - 1).getAction());

        // a connection that fails leaves the download paused, not downloading
        String broken = "http://www.novelsite.example:81/download/book1037.txt";
        // The second row is reset to status 0 and 0 progress and points at port 81, where the
        // connection fails. The service must leave it at status 2, the status the first row was
        // given together with the paused label.
        DownLoadThreadInfo other = AppData.getDB().getDownLoadThreadsByUrl(broken);
        AppData.getDB().updateDownLoadThreadLengthAndEnd(whole.length, whole.length - 1, broken);
        AppData.getDB().updateDownLoadThread(broken, 0, "", 0);
        service.onStartCommand(new Intent(DownloadService.ACTION_START).putExtra("threadInfo", other), 0, 2);
        Net.waitFor(() -> AppData.getDB().getDownLoadThreadsByUrl(broken).getStatus() == 2);
    }

    @Test
    public void newsAndWebPagesShowTheirContent() {
        // The news screen gets an id and a time extra. It shows the time as passed and the title
        // once the server answers, and it loads the body into its WebView with a base URL.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("newId", 1).putExtra("time", "2024-06-10");
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
        Net.waitFor(() -> "书城夏季阅读季开幕".equals(T.text(news, R.id.news_title_tv)));
        assertEquals("2024-06-10", T.text(news, R.id.news_time_tv));
        assertTrue(shadowOf((android.webkit.WebView) news.findViewById(R.id.news_content_wv)).getLastLoadDataWithBaseURL().data.contains("编辑部"));

        String url = "http://app.reader.example/book/index.php?bkid=1001";
        // WebActivity loads the "webURL" extra unchanged into the WebView held in its mWebView
        // field.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("webURL", url)).setup().get();
        assertEquals(url, shadowOf(T.<android.webkit.WebView>field(web, "mWebView")).getLastLoadedUrl());
    }
}
