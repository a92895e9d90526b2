/*
 * Holds one row of the folder picker: the folder id, its display name, a nesting depth that the
 * adapter turns into left indentation, and a selection flag that starts unchecked and sets the
 * row's radio button.
 */
package app.folder;

public class FolderItem {

    private boolean checked;
    public int depth;
    public long id;
    public String name;

    public FolderItem(final long id, final String name, final int depth) {
        this.id = id;
        this.name = name;
        this.depth = depth;
        this.checked = false;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }
}
