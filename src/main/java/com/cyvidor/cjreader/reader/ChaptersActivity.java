package com.cyvidor.cjreader.reader;

import android.content.Intent;
import android.os.Bundle;

import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.protocol.OnlineChapterInfo;
import com.cyvidor.cjreader.model.task.CallBackMsg;
import com.cyvidor.cjreader.reader.beans.ChapterBean;
import com.cyvidor.cjreader.reader.model.Model;
import com.cyvidor.cjreader.ui.book.OnlineReadActivity;
import com.cyvidor.cjreader.ui.bookshelf.OnlineBookContentsActivity;
import com.cyvidor.cjreader.ui.bookshelf.OnlineReadingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The newer screens' table of contents: the contents screen, given the reader's chapter
 * (chapterIndex). Opened from the reader it returns the chosen chapter (result 16, ChapterPos); else a
 * chosen chapter opens in the newer reader.
 */
public class ChaptersActivity extends OnlineBookContentsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("chapterPos", getIntent().getIntExtra("chapterIndex", 0));
        super.onCreate(savedInstanceState);
        // The newer reader keeps no contents file but the book's chapter list (BookModel), which
        // stands in as the cached list, so the contents show offline too.
        int bookID = getIntent().getIntExtra("bookID", 0);
        Object saved = Model.readObject(AppData.getConfig().getReadCacheRoot() + "/" + bookID + "/chapters");
        if (getIntent().getBooleanExtra("fromReading", false) && saved instanceof List && !((List<?>) saved).isEmpty()
                && !new File(AppData.getConfig().getOnlineContentsFilePath(bookID)).isFile()) {
            ArrayList<OnlineChapterInfo> contents = new ArrayList<OnlineChapterInfo>();
            for (Object o : (List<?>) saved) {
                OnlineChapterInfo info = new OnlineChapterInfo();
                info.id = ((ChapterBean) o).getChapterId();
                info.name = ((ChapterBean) o).getChapterName();
                info.type = ((ChapterBean) o).isVip() ? OnlineChapterInfo.TYPE_VIP : OnlineChapterInfo.TYPE_PUBLIC;
                info.status = OnlineChapterInfo.Status.UNLOAD;
                contents.add(info);
            }
            AppData.getClient().sendCallBackMsg(CallBackMsg.INPUT_OBJECT_COMPLETED, contents);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent.getComponent() != null && OnlineReadingActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent.setClass(this, OnlineReadActivity.class);
        }
        super.startActivity(intent);
    }
}
