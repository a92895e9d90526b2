package jp.co.telvezo.browser.history;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.browser.store.HistoryContract;
import app.history.HistoryItem;
import app.history.HistoryListAdapter;

/**
 * Lists the browsing history grouped by day, newest first. A picked entry goes back to the caller
 * as "act4_rslt_url" with "act4_rslt_tab" 0, to be opened in the current tab.
 */
public class HistoryActivity extends ExpandableListActivity {

    /**
     * Builds all groups and children up front from one query before the adapter is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> groups = new ArrayList<String>();
        ArrayList<ArrayList<HistoryItem>> children = new ArrayList<ArrayList<HistoryItem>>();
        // Uses the default locale and time zone, so a group is a local calendar day.
        DateFormat dayFormat = DateFormat.getDateInstance();
        // The projection order fixes the indexes read below: 0 _id, 1 title, 2 url, 3 date, 4
        // favicon.
        Cursor cursor = getContentResolver().query(HistoryContract.contentUri,
                new String[] {"_id", "title", "url", "date", "favicon"}, null, null, "date DESC");
        // A null cursor leaves both lists empty and an empty list is shown.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Rows come newest first, so a new day starts a new group.
                    String day = dayFormat.format(new Date(cursor.getLong(3)));
                    // Only the last group is compared; days D2, D2, D1 give group D2 with two
                    // items and D1 with one.
                    if (groups.isEmpty() || !day.equals(groups.get(groups.size() - 1))) {
                        groups.add(day);
                        children.add(new ArrayList<HistoryItem>());
                    }
                    // A null blob means no favicon; bytes that fail to decode also give null.
                    byte[] data = cursor.getBlob(4);
                    Bitmap favicon = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                    children.get(children.size() - 1).add(
                            new HistoryItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), favicon, false));
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                cursor.close();
            }
        }
        // HistoryListAdapter draws its own group indicator.
        getExpandableListView().setGroupIndicator(null);
        setListAdapter(new HistoryListAdapter(this, groups, children));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The adapter holds the lists built in onCreate, so the positions index straight into
        // them.
        HistoryItem item = ((HistoryListAdapter) getExpandableListAdapter()).getChild(groupPosition, childPosition);
        Intent activityIntent = new Intent();
        // Tab flag 0 asks the caller to open the URL in the current tab.
        activityIntent.putExtra("act4_rslt_tab", 0);
        activityIntent.putExtra("act4_rslt_url", item.url);
        // Leaving with back instead returns RESULT_CANCELED and no extras.
        setResult(RESULT_OK, activityIntent);
        finish();
        return true;
    }
}
