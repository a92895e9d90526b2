package jp.co.telvezo.browser.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.util.Date;

import app.browser.store.HistoryContract;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

/**
 * The history screen as the browser menu starts it (request 101), over visits stored through the
 * provider as VisitedHistoryUpdater and FaviconSaveTask store them.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /** 2024-05-10 12:00 UTC: this and half an hour later fall on one day in every time zone. */
    private static final long NOON = 1715342400000L;
    /**
     * 172,800,000 ms puts Older two calendar days before NOON in any zone, so it forms its own
     * group.
     */
    private static final long TWO_DAYS = 2 * 24 * 60 * 60 * 1000L;

    private HistoryActivity activity;
    private ExpandableListView list;
    private ExpandableListAdapter adapter;

    @Before
    public void setUp() {
        // The 16-pixel width is what the listing test checks on the Later row.
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Inserted through the provider before the activity starts, so the first load of the list
        // already sees all three.
        visit("Older", "https://older.example/a", NOON - TWO_DAYS, null);
        visit("Noon", "https://noon.example/b", NOON, null);
        // Only Later has a favicon. Its www host and query show that the url line keeps the host
        // and drops the path and query.
        visit("Later", "https://www.later.example/c?q=1", NOON + 30 * 60 * 1000, png.toByteArray());
        activity = Robolectric.buildActivity(HistoryActivity.class, new Intent()).setup().get();
        list = activity.getExpandableListView();
        adapter = activity.getExpandableListAdapter();
    }

    private static void visit(String title, String url, long date, byte[] favicon) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("visited", 1);
        values.put("date", date);
        values.put("title", title);
        values.put("created", 0);
        values.put("user_entered", 0);
        values.put("favicon", favicon);
        RuntimeEnvironment.getApplication().getContentResolver().insert(HistoryContract.contentUri, values);
    }

    private String groupName(int group) {
        View row = adapter.getGroupView(group, false, null, list);
        return ((TextView) row.findViewById(R.id.group_name)).getText().toString();
    }

    private View child(int group, int child) {
        return adapter.getChildView(group, child, false, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsVisitsByDayNewestFirstWithHostAndFavicon() {
        DateFormat day = DateFormat.getDateInstance();
        // Later and Noon share NOON's day, so there are two groups, the newest day first.
        assertEquals(2, adapter.getGroupCount());
        // Group headings use the default locale's date format for the day.
        assertEquals(day.format(new Date(NOON)), groupName(0));
        assertEquals(day.format(new Date(NOON - TWO_DAYS)), groupName(1));
        // Within a day, children run newest first: Later at 0, Noon at 1.
        assertEquals(2, adapter.getChildrenCount(0));

        View later = child(0, 0);
        assertEquals("Later", text(later, R.id.title));
        assertEquals("www.later.example", text(later, R.id.url));
        assertEquals(16, ((BitmapDrawable) ((ImageView) later.findViewById(R.id.favicon)).getDrawable()).getBitmap().getWidth());
        assertEquals("Noon", text(child(0, 1), R.id.title));
        assertEquals("Older", text(child(1, 0), R.id.title));
    }

    @Test
    public void tappingAVisitReturnsItsUrlForThisTab() {
        // A child has a flat list position only while its group is expanded.
        list.expandGroup(0);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        // Child (0, 1) is the Noon visit, so the result must carry its URL.
        list.performItemClick(null, position, adapter.getChildId(0, 1));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Tab 0 in the result means the tab that opened the history screen.
        assertEquals(0, result.getIntExtra("act4_rslt_tab", -1));
        assertEquals("https://noon.example/b", result.getStringExtra("act4_rslt_url"));
    }
}
