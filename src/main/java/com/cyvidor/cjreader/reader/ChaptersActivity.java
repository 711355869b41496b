package com.cyvidor.cjreader.reader;

import android.content.Intent;
import android.os.Bundle;

import com.cyvidor.cjreader.ui.book.OnlineReadActivity;
import com.cyvidor.cjreader.ui.bookshelf.OnlineBookContentsActivity;
import com.cyvidor.cjreader.ui.bookshelf.OnlineReadingActivity;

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
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent.getComponent() != null && OnlineReadingActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent.setClass(this, OnlineReadActivity.class);
        }
        super.startActivity(intent);
    }
}
