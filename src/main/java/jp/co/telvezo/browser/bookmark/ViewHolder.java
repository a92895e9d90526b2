/*
 * Caches one bookmark row's check box, icon and title views. BookmarkAdapter stores it as the row
 * view's tag.
 */
package jp.co.telvezo.browser.bookmark;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	CheckBox checkBox;
	ImageView icon;
	TextView title;
};
