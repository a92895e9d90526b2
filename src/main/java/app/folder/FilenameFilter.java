/*
 * Strips forward slashes and backslashes from text entered into a field. When the incoming text
 * holds either character, it returns the text with both removed as the replacement; otherwise it
 * returns null, so the input is kept as typed.
 */
package app.folder;

import android.text.InputFilter;
import android.text.Spanned;

import jp.co.telvezo.browser.bookmark.AddBookmarkPage;

public class FilenameFilter implements InputFilter {

    public FilenameFilter(final AddBookmarkPage page) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceString = source.toString();
        if (sourceString.matches(".*/.*") || sourceString.matches(".*\\\\.*")) {
            return sourceString.replaceAll("/", "").replaceAll("\\\\", "");
        }
        return null;
    }
}
