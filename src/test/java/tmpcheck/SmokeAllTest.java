package tmpcheck;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.app.Activity;
import android.content.Intent;
import com.cyvidor.cjreader.Net;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeAllTest {
  void run(Class<? extends Activity> c, Intent i) {
    try {
      i.setClass(org.robolectric.RuntimeEnvironment.getApplication(), c);
      Activity a = Robolectric.buildActivity(c, i).setup().get();
      Net.settle();
      System.out.println("OK " + c.getSimpleName());
    } catch (Throwable t) {
      System.out.println("FAIL " + c.getSimpleName() + " " + t);
      Throwable x = t; while (x.getCause() != null) x = x.getCause();
      for (StackTraceElement e : x.getStackTrace()) if (e.getClassName().startsWith("com.cyvidor")) { System.out.println("   at " + e); }
      System.out.println("   root " + x);
    }
  }
  @Test public void all() throws Exception {
    Net.server();
    run(com.cyvidor.cjreader.ui.StartActivity.class, new Intent());
    run(com.cyvidor.cjreader.ui.MainActivity.class, new Intent());
    run(com.cyvidor.cjreader.ui.bookshelf.OnlineReadingActivity.class, new Intent().putExtra("OnlineID", 1001).putExtra("BookName","x"));
    run(com.cyvidor.cjreader.ui.bookshelf.OnlineBookContentsActivity.class, new Intent().putExtra("bookID", 1001).putExtra("bookName","x"));
    run(com.cyvidor.cjreader.ui.bookstore.BookDetailActivity.class, new Intent().putExtra("bookID", 1001).putExtra("bookName","x"));
    run(com.cyvidor.cjreader.ui.discover.qrcode.QRCodeCaptureActivity.class, new Intent());
    run(com.cyvidor.cjreader.ui.discover.qrcode.QRCodeResultActivity.class, new Intent().putExtra("result","hello"));
    run(com.cyvidor.cjreader.ui.mine.LoginActivity.class, new Intent());
    run(com.cyvidor.cjreader.ui.mine.FeedbackActivity.class, new Intent());
    run(com.cyvidor.cjreader.ui.CategoryListActivity.class, new Intent().putExtra("category", 0).putExtra("class", 101).putExtra("className","c"));
    run(com.cyvidor.cjreader.ui.CategoryListActivity.class, new Intent().putExtra("category", 5));
    run(com.cyvidor.cjreader.ui.PersonalActivity.class, new Intent());
    run(com.cyvidor.cjreader.ui.SearchActivity.class, new Intent());
    run(com.cyvidor.cjreader.ui.book.BookDetailActivity.class, new Intent().putExtra("bookID", 1001L));
    run(com.cyvidor.cjreader.ui.book.DownloadChapterActivity.class, new Intent().putExtra("bk_id", "1001").putExtra("bk_name","x"));
    run(com.cyvidor.cjreader.ui.book.MoreCommentActivity.class, new Intent().putExtra("bk_id", 1001));
    run(com.cyvidor.cjreader.ui.book.ReplyActivity.class, new Intent().putExtra("bk_id", 1001).putExtra("id","10010"));
    run(com.cyvidor.cjreader.ui.book.ToCommentActivity.class, new Intent().putExtra("bk_id", 1001));
    run(com.cyvidor.cjreader.ui.book.OnlineReadActivity.class, new Intent().putExtra("OnlineID", 1001));
    run(com.cyvidor.cjreader.reader.ChaptersActivity.class, new Intent().putExtra("bookID", 1001).putExtra("bookName","x"));
    run(com.cyvidor.cjreader.ui.personal.LoginActivity.class, new Intent());
    run(com.cyvidor.cjreader.ui.personal.SignActivity.class, new Intent());
    run(com.cyvidor.cjreader.ui.personal.BindPhoneActivity.class, new Intent().putExtra("type", 2));
    run(com.cyvidor.cjreader.ui.personal.ChangePassword.class, new Intent());
    run(com.cyvidor.cjreader.ui.personal.GrzlActivity.class, new Intent());
    run(com.cyvidor.cjreader.ui.personal.WddsActivity.class, new Intent().putExtra("personal", 0));
    run(com.cyvidor.cjreader.ui.personal.ChargeActivity.class, new Intent());
    run(com.cyvidor.cjreader.ui.personal.GywmActivity.class, new Intent());
    run(com.cyvidor.cjreader.ui.web.NewsDetailActivity.class, new Intent().putExtra("newId", 1).putExtra("time","t"));
    run(com.cyvidor.cjreader.ui.web.WebActivity.class, new Intent().putExtra("webURL", "http://www.novelsite.example/news.php?id=1"));
  }
}
