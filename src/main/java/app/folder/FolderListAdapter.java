/*
 * Binds a list of FolderItem objects to rows that each show a title and a radio button. A row is
 * inflated once and then recycled through a cached FolderRowHolder. Each bind writes the folder's
 * id into the title's tag, indents the row by depth and mirrors the item's checked flag. The
 * adapter keeps the caller's list, so changes to that list show on the next bind.
 */
package app.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class FolderListAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<FolderItem> folders;
    private LayoutInflater inflater;

    public FolderListAdapter(Context context, int folderTextViewResourceId, ArrayList<FolderItem> objects) {
        super(context, folderTextViewResourceId, objects);
        this.folders = objects;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        final FolderRowHolder folderRowHolder;
        // A new row is inflated and its two child views are cached in a holder on the row's tag. A
        // recycled row reads the holder back from its tag, so findViewById runs only once per row.
        if (convertView == null) {
            view = inflater.inflate(R.layout.row_folder_list, null);
            folderRowHolder = new FolderRowHolder(this);
            folderRowHolder.title = (TextView) view.findViewById(R.id.title);
            folderRowHolder.radioButton = (RadioButton) view.findViewById(R.id.radiobutton);
            view.setTag(folderRowHolder);
        } else {
            view = convertView;
            folderRowHolder = (FolderRowHolder) convertView.getTag();
        }
        final FolderItem folderItem = folders.get(position);
        // The folder id rides on the title view's tag, so code that has only the view can get back
        // to the folder.
        folderRowHolder.title.setTag(folderItem.id);
        folderRowHolder.title.setText(folderItem.name);
        // Indent grows with depth, and depth 0 gives no indent. For example, a dimension of 16.0
        // px at depth 2 gives a left padding of 32 px. The float dimension is truncated to int
        // before multiplying.
        final int padding = (int) this.context.getResources().getDimension(R.dimen.folder_padding);
        view.setPadding(padding * folderItem.depth, 0, 0, 0);
        folderRowHolder.radioButton.setChecked(folderItem.isChecked());
        return view;
    }
}
