/*
 * Shows the text from a scanned code passed in the "result" extra, and adds the book to the
 * bookshelf when the text is a book link on the site's host. onCreate hands the string to dispose,
 * which displays it. For a matching link, dispose parses the query into a map, reads bkid through
 * getBookId and getInt, and calls putBookshelf. putBookshelf fetches the book's details with a
 * Volley request, stores them through IntentActivity.putBookshelf, and closes the activity on
 * success; failures show a toast and leave the screen open.
 */
package com.cyvidor.cjreader.ui.discover.qrcode;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.cyvidor.cjreader.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.IntentActivity;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.model.protocol.BookBase;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class QRCodeResultActivity extends BaseActivity {
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qrcode_main);

        mTextView = (TextView) findViewById(R.id.result);

        ((TextView)findViewById(R.id.top_title_tv)).setText(R.string.discover_qrcode);
        ImageButton mButtonBack = (ImageButton) findViewById(R.id.top_back_btn);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRCodeResultActivity.this.finish();
            }
        });

        // Without extras dispose is never called, so the result view stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String result = bundle.getString("result");
            dispose(result);
        }
    }

    /**
     * Null input leaves the view empty. Non-network strings and strings that URL rejects are shown
     * as text. A network URL is shown as text too; a matching book link also triggers the bookshelf
     * request.
     */
    private void dispose(String s) {
        if (s != null) {
            if (!URLUtil.isNetworkUrl(s)) {
                mTextView.setText(s);
            } else {
                // The raw string is shown first, so the user sees it whether or not the book
                // request below runs or succeeds.
                mTextView.setText(s);
                URL url = null;
                try {
                    url = new URL(s);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    mTextView.setText(s);
                    return;
                }

                // Only http or https links whose host ends with the suffix checked in isCJUrl and
                // whose path begins with /book/index.php are acted on. For the query
                // "bkid=42&from", the map holds bkid as "42" and from as "", which gives bookId
                // 42. A missing or non-numeric bkid gives 0, which is still passed to
                // putBookshelf.
                if (isCJUrl(url)) {
                    Map<String, String> map = getQueryMap(url.getQuery());
                    if (url.getPath().startsWith("/book/index.php")) {
                        int bookId = getBookId(map);
                        DebugLog.d(String.format("bookId:%s", bookId));
                        putBookshelf(bookId);
                    }
                }
            }
        }
    }

    private boolean isCJUrl(URL url) {
        return (url.getProtocol().equals("http") || url.getProtocol().equals("https")) && url.getHost().endsWith(".novelsite.example");
    }

    /**
     * Splits on "&" and then on "=". Values are not URL-decoded, a repeated key keeps its last
     * value, and for "a=b=c" only "b" is stored under "a".
     */
    private Map<String, String> getQueryMap(String query)
    {
        Map<String, String> map = new HashMap<>();
        if (query != null && query.length() > 0) {
            String[] params = query.split("&");
            for (int i = 0, len = params.length; i < len; i++) {
                String[] fields = params[i].split("=");
                // parameters without a value are stored with an empty value
                map.put(fields[0], fields.length > 1 ? fields[1] : "");
            }
        }
        return map;
    }

    private int getBookId(Map<String, String> map) {
        return getInt(map.get("bkid"), 0);
    }

    /**
     * Returns the fallback i for null, empty or unparseable input; for example, "12x" logs the
     * parse error and getBookId then yields 0.
     */
    private int getInt(String str, int i) {
        if (str != null && !str.equals("")) {
            try {
                i = Integer.parseInt(str);
            } catch (Exception e) {
                DebugLog.e(e.getMessage());
            }
        }
        return i;
    }

    /**
     * Shows a progress dialog, then issues a GET for the book's base data; each listener hides the
     * dialog before showing its toast.
     */
    private void putBookshelf(final int bookId){
        String url = UrlHelper.bookBase(bookId);
        DebugLog.d(url);
        showProgress("","正在添加到书架...");
        StringRequest GsonRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        BookBase bean = null;
                        try {
                            bean = AppData.getGson().fromJson(response,BookBase.class);
                        } catch (JsonSyntaxException e) {
                            DebugLog.d(e.toString());
                        }
                        // A body that fails to parse (caught above) and a null parse result both
                        // land here, so the user gets the same network toast as on a request error
                        // and stays on this screen.
                        if (bean == null) {
                            hideProgress();
                            showToast("请检查网络状态",Toast.LENGTH_LONG);
                            return;
                        }
                        // The activity finishes only after the book is stored, so a failed add
                        // leaves the scanned text visible.
                        IntentActivity.putBookshelf(bookId, bean.bookName, bean.image, bean.lastDate);
                        hideProgress();
                        showToast(String.format("《%s》已经放入书架",bean.bookName), Toast.LENGTH_LONG);
                        quit();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.d(error.toString());
                hideProgress();
                showToast("请检查网络状态",Toast.LENGTH_LONG);
            }
        });
        getRequestQueue().add(GsonRequest);
    }

    private void quit()
    {
        finish();
    }
}
