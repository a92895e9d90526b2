package urlfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import app.browser.store.BwListContract;

/** The rules URL filtering rests on: prefix reduction, prefix search, which list applies, the forbidden page. */
@RunWith(RobolectricTestRunner.class)
public class UrlFilterTest {

    private final UrlFilter filter = UrlFilter.getInstance();

    /** Stores bwlist rows as SyncService does (black=1 black list, black=0 white list) and loads them. */
    private void load(int black, String... prefixes) {
        for (String prefix : prefixes) {
            ContentValues values = new ContentValues();
            values.put("url_pattern", prefix);
            values.put("black", black);
            RuntimeEnvironment.getApplication().getContentResolver().insert(BwListContract.contentUri, values);
        }
        filter.loadFilters(RuntimeEnvironment.getApplication());
    }

    @Test
    public void reductionSortsAndDropsRulesUnderAnotherRule() {
        UrlRuleList list = new UrlRuleList();
        list.entries.addAll(Arrays.asList("http://example.com/foo/bar/", "http://example.com/foo/abc.png",
                "http://example.com/foo/", "http://example.com/bar/", "http://example.com/bar"));
        // Sorting places "bar" before "bar/", and "bar" is a prefix of "bar/", so "bar/" is
        // dropped. "foo/" covers "foo/bar/" and "foo/abc.png".
        UrlRuleList.removeRedundantPrefixes(list);
        assertEquals(Arrays.asList("http://example.com/bar", "http://example.com/foo/"), list.entries);
    }

    @Test
    public void prefixSearchFindsEveryRuleAndNothingBetween() {
        // The rows are stored out of order, and "c.example/x/y" sits under "c.example/x/". Every
        // rule must still be found.
        load(1, "http://e.example/", "http://a.example/", "http://c.example/x/", "http://c.example/x/y",
                "http://g.example/", "http://d.example/");
        for (String url : new String[] {"http://a.example/", "http://c.example/x/z", "http://d.example/p",
                "http://e.example/q?r", "http://g.example/"}) {
            assertTrue(url, filter.isBlackListed(url));
        }
        // These URLs sort before the first rule ("0"), between rules ("b", "f") or after the last
        // ("z"). "c.example/" and "a.exampl" are prefixes of a rule, but a rule has to be a prefix
        // of the URL, not the other way round.
        for (String url : new String[] {"http://0.example/", "http://b.example/", "http://c.example/",
                "http://c.example/y/", "http://f.example/", "http://z.example/", "http://a.exampl"}) {
            assertFalse(url, filter.isBlackListed(url));
        }
    }

    @Test
    public void withBothListsOnlyTheBlackListApplies() {
        // The white-list row is stored first, but once a black list exists the white list is
        // neither reported nor consulted.
        load(0, "http://white.example/");
        load(1, "http://black.example/");
        assertTrue(filter.hasBlackList());
        assertFalse(filter.hasWhiteList());
        assertTrue(filter.isBlackListed("http://black.example/"));
        assertFalse(filter.isBlackListed("http://white.example/"));
    }

    @Test
    public void theForbiddenPageFollowsTheLocale() {
        // The default locale is JVM-wide, so it is restored in finally to keep other tests
        // unaffected.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            // Japan maps to the asset folder "jp", not the language code "ja".
            assertEquals("file:///android_asset/jp/forbidden.html", filter.getForbiddenPageUrl());
            Locale.setDefault(Locale.US);
            assertEquals("file:///android_asset/en/forbidden.html", filter.getForbiddenPageUrl());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
