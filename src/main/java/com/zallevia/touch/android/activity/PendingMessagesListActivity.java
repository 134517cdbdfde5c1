/*
 * Shows pending messages in a list whose adapter is given the readable database, titles the screen
 * with their count, and lets a two-finger pinch open or close every block of the list at once. The
 * activity owns two collections, the block map and the list of closed block ids, and hands both to
 * the adapter. The pinch listener edits the closed list and then asks the adapter to redraw. A
 * back button, when the layout has one, finishes the activity.
 */
package com.zallevia.touch.android.activity;

import android.app.ListActivity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.adapter.PendingMessagesListAdapter;
import com.zallevia.touch.android.utils.database.DataBaseHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.bidimap.TreeBidiMap;

public class PendingMessagesListActivity extends ListActivity {
    /**
     * The back button.
     */
    protected ImageView backBtn;

    /**
     * The pending messages list adapter.
     */
    PendingMessagesListAdapter messageAdapter;

    /**
     * Blocks infos, keyed by block id.
     */
    TreeBidiMap blocksInfosBiDi = new TreeBidiMap();

    /**
     * Closed blocks id
     */
    List<Integer> closedBlocks = new ArrayList<Integer>();


    //Refresh all data with zoom
    private ScaleGestureDetector mScaleDetector;

    /**
     * Header of the table
     */
    private View header;

    /** {@inheritDoc} */
    @Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened read-only and passed to the adapter, which fetches the items through it.
        SQLiteDatabase db = DataBaseHelper.getReadableDatabase(this);
        

        setContentView(R.layout.pending_msg_list);

        TextView emptyView = (TextView) findViewById(android.R.id.empty);
        emptyView.setText(Prefs.label(R.string.no_items));
        messageAdapter = new PendingMessagesListAdapter(this, db, closedBlocks, blocksInfosBiDi);
        // Items must be fetched before getCount is read, or the title would show no count.
        messageAdapter.fetchItems();
        String lTitle = Prefs.label(R.string.prefs_sync_pending_msg);
        // The count is appended only when above zero: five items give "<label> : 5". An empty list
        // keeps the plain label, and the empty view shows the no-items text.
        if (messageAdapter.getCount() > 0) {
            lTitle += " : "+messageAdapter.getCount();
        }
        TextView title = (TextView) findViewById(R.id.title_bar);
        title.setText(lTitle);

        header = findViewById(R.id.table_layout_header);


        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only two-pointer events reach the detector, so one-finger scrolling never starts
                // a scale gesture. Returning false leaves every event to the list, so it still
                // scrolls.
                if (event.getPointerCount() == 2) {
                    mScaleDetector.onTouchEvent(event);
                }
                return false;
            }
        });

        setListAdapter(messageAdapter);
        backBtn = (ImageView) findViewById(R.id.back_button);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
	}

    /**
     * Scale listener to analyse scaling in/out event of a user touch event
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Only the value read in onScaleEnd decides what happens; the other two assignments are
         * overwritten by it.
         */
        private float mScaleFactor;
        /**
         * With a zero threshold, any factor above 1 counts as zoom in and any factor below 1 as
         * zoom out; exactly 1 changes nothing.
         */
        private float threshold = 0.f;

        /** {@inheritDoc} */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mScaleFactor = detector.getScaleFactor();
            return true;
        }

        /** {@inheritDoc} */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor = detector.getScaleFactor();

            return super.onScale(detector);
        }

        /** {@inheritDoc} */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // onScale returns false, so the detector keeps the span of the gesture's start and
            // getScaleFactor covers the whole gesture. The direction is decided by the whole pinch.
            mScaleFactor = detector.getScaleFactor();

            // Zoom in acts only when some block is closed, so a pinch with every block already
            // open causes no redraw.
            if (mScaleFactor > (1.f + threshold) && closedBlocks.isEmpty()==false) {
                //Zoom in: open all blocks
                closedBlocks.clear();
                messageAdapter.notifyDataSetChanged();
            }
            // Listen for a scale down.
            else if (mScaleFactor < (1.f - threshold)) {
                //Zoom out: close all blocks
                if(blocksInfosBiDi.size()!=closedBlocks.size()){
                    closedBlocks.clear();
                    // The map is keyed by block id, so the refilled list holds each block id once.
                    Iterator<Integer> it = blocksInfosBiDi.keySet().iterator();
                    while(it.hasNext()){
                        closedBlocks.add(it.next());
                    }
                    messageAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    
}
