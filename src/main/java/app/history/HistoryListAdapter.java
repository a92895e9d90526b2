/*
 * Feeds an expandable list with one header row per group and one row per history entry under it.
 * `groups` holds the header labels and `children` holds, at the same index, a list of
 * `HistoryItem`, so both lists must stay the same length and aligned. Child rows show the entry's
 * title, the host part of its URL and its favicon. Group rows show the name and an indicator image
 * that changes with the expanded state. Ids come from `HistoryItem.id` for children and from the
 * name's hash for groups, and `hasStableIds` declares them stable.
 */
package app.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

/**
 * Adapter used for displaying a history list.
 * 履歴リストを作成する、履歴リスト用のアダプター
 *
 * Creates and adds views to the expandable list.
 */
public class HistoryListAdapter extends BaseExpandableListAdapter {

	/**
	 * List of group names 表示する親項目のリスト
	 */
	ArrayList groups;

	/**
	 * List of history item lists, one per group 表示する子項目のリスト
	 */
	ArrayList children;

	/**
	 * Created once in the constructor and used for every child row.
	 */
	LayoutInflater inflater;

	Context context;

	/**
	 * Constructor for HistoryListAdapter 履歴リストのアダプタのコンストラクター
	 *
	 * @param context Context of the application.
	 * @param groups List of group names
	 * @param children List of History items
	 */
	public HistoryListAdapter(Context context, ArrayList groups, ArrayList children) {
		this.groups = groups;
		this.children = children;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public HistoryItem getChild(int groupPosition, int childPosition) {
		return (HistoryItem) ((ArrayList) children.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the item's int id widened to long, so the items shown must carry
		// distinct ids for the stable-id promise below to hold.
		return ((HistoryItem) ((ArrayList) children.get(groupPosition)).get(childPosition)).id;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v;
		final HistoryItem historyItem = (HistoryItem) ((ArrayList) children.get(groupPosition)).get(childPosition);

		// A fresh row is inflated on every call and `convertView` is never reused, so child rows
		// are not recycled.
		v = inflater.inflate(R.layout.row_history_list, null);
		TextView titleView = (TextView) v.findViewById(R.id.title);
		TextView urlView = (TextView) v.findViewById(R.id.url);
		ImageView favicon = (ImageView) v.findViewById(R.id.favicon);
		titleView.setText(historyItem.title);
		try {
			URL parsedUrl = new URL(historyItem.url);
			urlView.setText(parsedUrl.getHost());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		urlView.setTextColor(context.getResources().getColor(R.color.gray));
		Bitmap bm = historyItem.favicon;
		// A null favicon leaves the layout's default image in place.
		if (bm != null) {
			favicon.setImageBitmap(bm);
		}
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((ArrayList) children.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id comes from its name, so it stays with the group when others come or go.
		return groups.get(groupPosition).hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// Group rows, unlike child rows, are recycled, so every field below is set on each call to
		// overwrite a reused row's old state.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.row_history_group_list, null);
		}

		ImageView indicator = (ImageView) convertView
				.findViewById(R.id.group_indicator);
		if (isExpanded) {
			indicator.setImageResource(R.drawable.bt_th_on);
		} else {
			indicator.setImageResource(R.drawable.bt_th_off);
		}
		indicator.setPadding(0, 0, (int) context.getResources().getDimension(
				R.dimen.indicator_padding), 0);
		// The cast requires every entry in `groups` to be a String.
		String name = (String) groups.get(groupPosition);
		TextView groupName = (TextView) convertView
				.findViewById(R.id.group_name);
		groupName.setText(name);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Two groups with the same name hash to the same id, so the group names need to be
		// distinct for these ids to stay unique.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
