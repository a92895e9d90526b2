/*
 * Binds BookmarkItem rows to a list row layout and reuses row views through a ViewHolder kept as
 * each view's tag. If an item has no bitmap, the row shows a default folder or bookmark image. For
 * bookmarks it also starts an icon lookup by URL. The lookup's callback hands the result to
 * applyIcon, which saves the icon through FaviconSaveTask, shows it in the holder and caches it on
 * the item, so later binds of that item skip the lookup. allChecked scans the checked flag of
 * every item.
 */
package jp.co.telvezo.browser.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebIconDatabase;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.browser.store.WebIconStore;
import app.links.FaviconSaveTask;
import app.util.FilterUtils;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class BookmarkAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	/**
	 * This is the same list passed to the superclass, cast to ArrayList, and getView reads rows
	 * from it directly. Any other List type makes the constructor throw ClassCastException.
	 */
	private ArrayList items;
	private Context context = null;

	public BookmarkAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		items = (ArrayList) objects;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** 選択可能なアイテムを全て選択しているかを判定する */
	public boolean allChecked() {
		// Every item is tested, whether or not it is marked or a folder. An empty adapter yields
		// true because the loop never runs.
		for (int i = 0; i < this.getCount(); i++) {
			BookmarkItem item = (BookmarkItem) getItem(i);
			if (item.isChecked() == false) {
				return false;
			}
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ViewHolderパターン
		ViewHolder holder;

		// 使い回しのビューがあれば初期化を省略
		if (convertView == null) {
			// The row is inflated with a null parent, so the row root's layout params are not
			// resolved against the list.
			convertView = inflater.inflate(R.layout.row_bookmark_view_list, null);
			// ここは初回一度のみ
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			convertView.setTag(holder); // バインド情報を登録
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 提示項目の更新
		final BookmarkItem item = (BookmarkItem) items.get(position);
		Bitmap iconBmp = item.icon;
		if (iconBmp == null) {
			// アイコンが無い場合は読込
			if (item.isFolder()) {
				// フォルダの場合
				holder.icon.setImageResource(R.drawable.ic_action_folder);
			} else {
				// ブックマークの場合
				holder.icon.setImageResource(R.drawable.ic_action_bookmark);
				// API 18 and later ask WebIconStore, and older versions ask WebIconDatabase. Both
				// callbacks end in applyIcon with this holder and item.
				if (FilterUtils.isApi18OrLater()) {
					// WebIconStoreからアイコンを取得
					WebIconStore.getInstance().loadIcon(item.url, new FaviconCallback(this, holder, item));
				} else {
					// WebIconDatabase
					WebIconDatabase webIconDatabase = WebIconDatabase.getInstance();
					webIconDatabase.requestIconForPageUrl(item.url, new WebIconCallback(this, holder, item));
				}
			}
		} else {
			holder.icon.setImageBitmap(iconBmp);
		}
		holder.title.setText(item.title);
		// The check box shows only in selection mode, when the item is marked. Its checked state
		// is set on every bind because a recycled row still carries the previous item's state.
		holder.checkBox.setVisibility(item.isMarked() ? View.VISIBLE : View.GONE);
		holder.checkBox.setChecked(item.isChecked());

		return convertView;
	}

	// メソッド
	// アイコン読込結果の保存と表示
	static void applyIcon(final BookmarkAdapter adp, final ViewHolder holder, BookmarkItem item, String _url, Bitmap _icon) {
		// A null icon changes nothing, so the item keeps no bitmap and its next bind starts the
		// lookup again.
		if (_icon != null) {
			// The icon and its URL go to the task as execute arguments, together with the adapter
			// context's content resolver.
			new FaviconSaveTask(adp.context.getContentResolver(), 0).execute(_icon, _url);
			holder.icon.setImageBitmap(_icon);
			item.icon = _icon;
		}
	}
}
