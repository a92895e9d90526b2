/*
 * Lets the user choose which kinds of data to delete from a three-row checklist, loading and
 * saving each row's checked state in the default SharedPreferences. `selection` mirrors the rows
 * by index: row i matches `keys[i]` and bit i, and those bits line up with the ones
 * `ClearDataDialogFragment` reads (0 cookies, 1 cache, 2 location). The OK button goes through
 * listener type 2 to `onDialogClosed(true)`, which saves the choices. If any bit is set, it then
 * shows `ClearDataDialogFragment` with the BitSet as the confirmation step.
 */
package app.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class DeleteDataPreferenceDialog
        extends    PreferenceDialogFragmentCompat
        implements AdapterView.OnItemClickListener {

    /**
     * The order of these keys fixes the row, bit and preference index, so it must match the rows
     * added in `onCreateDialogView`.
     */
    private final String[] keys = { "delete_cookie",
                                    "delete_cache",
                                    "delete_location" };

    /**
     * Recreated each time the view is built and then filled from the saved preferences.
     */
    private BitSet selection;

    private Context     context  = null;
    private ListView    listView = null;

    /**
     * Reads the saved flag, copies it into bit `selectPosition`, and returns a row map whose
     * "text" and "check" keys match the adapter's from-array. It needs `selection` created and
     * `context` set before it runs.
     */
    private Map buildItem(String text, int selectPosition) {
        SharedPreferences sp
          = PreferenceManager.getDefaultSharedPreferences(context);
        boolean check = sp.getBoolean(keys[selectPosition], false);
        selection.set(selectPosition, check);
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("text",  text);
        item.put("check", check);
        return item;
    }

    @Override
    protected View onCreateDialogView(Context ctx) {
        View v = null;;
        // 選択状態を初期化
        selection = new BitSet(keys.length);

        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            v = inflater.inflate(R.layout.dialog_preference_delete_data, null);
            listView = (ListView)v.findViewById(R.id.list);

            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            // Reads `context`, which `onCreateDialog` sets before this method is called.
            Resources res = context.getResources();
            items.add(buildItem(res.getString(R.string.delete_cookie),   0));
            items.add(buildItem(res.getString(R.string.delete_cache),    1));
            items.add(buildItem(res.getString(R.string.delete_location), 2));

            // `SimpleAdapter` binds the Boolean "check" value to the checkable view, so the saved
            // state appears checked.
            SimpleAdapter adapter = new SimpleAdapter(context, items, R.layout.row_preference_delete_data,
                                                      new String[] {"text", "check"},
                                                      new int[]    {R.id.text, R.id.check});
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

        return v != null ? v : super.onCreateDialogView(ctx);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setTitle(R.string.remove_data);
        builder.setPositiveButton(R.string.ok, new DialogButtonListener(this,2));
        builder.setNegativeButton(R.string.cancel, null);
    }

    /**
     * Only a positive close does anything; a false argument leaves both the preferences and the
     * data untouched.
     */
    @Override
    public void onDialogClosed(boolean pushed) {
        if (pushed) {
            SharedPreferences prefs
              = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            for (int i=0; i<keys.length; i++) {
                editor.putBoolean(keys[i],selection.get(i));
            }
            // `apply` writes asynchronously, and the in-memory values are updated at once.
            editor.apply();

            // For example, if only cache is checked, the bits are {1} and the confirmation dialog
            // later clears icons and cache. If nothing is checked, no confirmation is shown.
            if (!selection.isEmpty()) {
                FragmentManager fm = getFragmentManager();
                if(fm != null) {
                    ClearDataDialogFragment fragment = new ClearDataDialogFragment();
                    // A newly created fragment has no arguments yet, so a new Bundle is made.
                    Bundle args = fragment.getArguments();
                    if(args == null){
                        args = new Bundle();
                    }
                    args.putSerializable("checkList", selection);
                    fragment.setArguments(args);
                    fragment.show(fm, null);
                }

            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // クリックされた行に関連づいたチェックボックスの取得
        CheckBox check = (CheckBox)view.findViewById(R.id.check);
        // The checkbox view is toggled directly and the adapter's row maps are not updated, so
        // `selection` is the state that gets saved. Clicking row 1 flips bit 1.
        check.toggle();

        // 選択状態を更新
        selection.set(position, !selection.get(position));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set first, because `onCreateDialogView` and `buildItem` read it.
        context = getActivity();
        final AlertDialog d = (AlertDialog) super.onCreateDialog(savedInstanceState);
        d.setView(onCreateDialogView(context), 0, 0, 0, 0);
        return d;

    }
}
