/*
 * Holds one bookmark or folder row. BookmarkAdapter reads the icon, title, URL and folder fields
 * directly and sets icon once a lookup returns one. id, parent and the selection-mode marked and
 * checked flags go through accessors. The visited_ and date_ constructor arguments are not stored.
 */
package jp.co.telvezo.browser.bookmark;

import android.graphics.Bitmap;

public class BookmarkItem {

protected Bitmap icon;
protected String title;
protected String url;
protected int folder;
private long id;
private long parent;
private boolean marked; // 選択モード時にチェックボックスを表示するためのフラグ
private boolean checked; // 選択モード時に選択状態を保持するためのフラグ

public BookmarkItem(long _id, Bitmap icon_, String title_, String url_, int folder_, long parent_, int visited_, long date_ ) {
	icon = icon_; title = title_; url = url_;
	folder = folder_; id = _id; parent = parent_;
	checked = false;
	marked = false;
}

/**
 * Only a folder value of exactly 1 counts as a folder, and any other value is treated as a
 * bookmark.
 */
public boolean isFolder() {return (folder == 1);}
public boolean isMarked(){return marked;}

public long getId(){return id;}
public long getParent(){return parent;}
public boolean isChecked(){return checked;}

public void setMarked(boolean marked){this.marked = marked;}
public void setChecked(boolean checked){this.checked = checked;}
public void toggleChecked(){this.checked = !this.checked;}

}
