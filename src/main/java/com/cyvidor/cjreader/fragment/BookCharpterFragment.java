/*
 * Shows a short, non-scrolling list of one book's chapters, taken either from the start or from
 * the newest end, and opens the online reader at a tapped chapter. newInstance packs the type and
 * book id into the fragment's arguments, and onCreate reads them back. onCreateView builds the
 * list and its click handler, then calls fetchData. fetchData posts to the chapters endpoint,
 * choosing ascending or descending order from the type. The response fills the adapter and records
 * all_count, which the click handler needs to turn a position in the descending list into the
 * chapter index it passes to OnlineReadActivity.
 */
package com.cyvidor.cjreader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.adapter.BookChapterAdapter;
import com.cyvidor.cjreader.bean.ChaptersInfo;
import com.cyvidor.cjreader.callback.ChapterInfoResultCallBack;
import com.cyvidor.cjreader.conf.Contants;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.ui.book.OnlineReadActivity;
import com.cyvidor.cjreader.view.MyDecoration;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class BookCharpterFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Argument keys used by the Bundle built in newInstance and read in onCreate; BOOKID's value
     * matches the bk_id request parameter.
     */
    private static final String TYPE = "type";
    private static final String BOOKID = "bk_id";
    /**
     * Only TYPE_LAST asks the server for descending order, while any type other than TYPE_DIR
     * makes a click map its position back from the end.
     */
    public static final int TYPE_DIR = 1;
    public static final int TYPE_LAST = 2;
    /**
     * Stays TYPE_DIR when the fragment has no arguments.
     */
    private int mType = 1;

    private int gridPosition = -1;

    /**
     * Stays null without arguments; fetchData then sends the text "null" as bk_id, and a click
     * throws on intValue().
     */
    private Integer mBookId;
    private RecyclerView mRvChaptersRecycleView;
    private BookChapterAdapter mBookChapterAdapter;
    /**
     * Total chapter count from the latest response; it stays 0 until a fetch succeeds.
     */
    private int all_count;



    /**
     * putInt unboxes bookId, so passing null throws a NullPointerException here.
     */
    public static BookCharpterFragment newInstance(int type, Integer bookId) {
        BookCharpterFragment fragment = new BookCharpterFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putInt(BOOKID, bookId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt(TYPE);
            mBookId = getArguments().getInt(BOOKID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_book_chapter, container, false);
        mRvChaptersRecycleView = (RecyclerView) view.findViewById(R.id.rv_chapter);

        // With vertical scrolling switched off, the list only lays out the rows it receives, which
        // the fetch limits with start 0 and end 5.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRvChaptersRecycleView.setLayoutManager(linearLayoutManager);
        mRvChaptersRecycleView.addItemDecoration(new MyDecoration(getContext(), LinearLayoutManager.VERTICAL));


        mBookChapterAdapter = new BookChapterAdapter(getContext());
        mRvChaptersRecycleView.setAdapter(mBookChapterAdapter);

        mBookChapterAdapter.setOnItemClickLitener(new BookChapterAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                int cut = position ;
                // the "last chapters" list is in descending order, so map back to the ascending index
                if (mType != TYPE_DIR){
                    // Example: with all_count 120, position 0 gives chapter index 119 and position
                    // 4 gives 115.
                    cut = all_count - 1 -position;
                }
                Intent intent = new Intent(getContext(), OnlineReadActivity.class);
                intent.putExtra("OnlineID", mBookId.intValue());
                // The reader opens at page 0 of the chosen chapter, with an empty book name.
                intent.putExtra("BookName", "");
                intent.putExtra("ChapterPos", cut);
                intent.putExtra("PagePos", 0);
                startActivity(intent);
            }
        });
        // Runs each time the view is created, after the adapter exists, so onResponse can fill it.
        fetchData();

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void fetchData() {
        DebugLog.i( mType+ "----BookCharpterFragment.fetchData");
        // Posts bk_id with the range start 0 to end 5, ordered desc for TYPE_LAST and asc
        // otherwise.
        OkHttpUtils.post()
                .url(Contants.BOOK_CHAPTER_INFO_URL)
                .addParams("bk_id", mBookId+"")
                .addParams("start", "0")
                .addParams("end", "5")
                .addParams("order", mType == TYPE_LAST ? "desc" : "asc")
                .build()
                .execute(new ChapterInfoResultCallBack() {

                    @Override
                    public void onError(Call call, Exception e) {
                        DebugLog.e(e.getMessage());
                        // On failure the request is cancelled and the adapter keeps whatever rows
                        // it already had.
                        call.cancel();
                    }

                    @Override
                    public void onResponse(ChaptersInfo chaptersInfo) {
                        // all_count is recorded whether or not the adapter exists yet, because
                        // fetchData is public and may run before onCreateView creates the adapter.
                        all_count = chaptersInfo.all_count;
                        if (mBookChapterAdapter != null) {
                            mBookChapterAdapter.setmDatas(chaptersInfo.getChapters());
                            mBookChapterAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
