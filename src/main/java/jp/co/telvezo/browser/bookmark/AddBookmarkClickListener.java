package jp.co.telvezo.browser.bookmark;

import android.view.View;

import app.folder.FolderItem;

/**
 * @class AddBookmarkClickListener
 * @brief Handles button clicks in the add bookmark page
 */
class AddBookmarkClickListener implements View.OnClickListener {
    // Which button this listener handles
    public final int action;
    final AddBookmarkPage page;

    /**
     * Constructor that receives an operation type
     * @param page - Owning page
     * @param action - Action type
     */
    public AddBookmarkClickListener(final AddBookmarkPage page, final int action) {
        this.action = action;
        this.page = page;
    }

	/**
	 * Handles the click event based on the action type
	 * @param button - Clicked button
	 */
	@Override
	public void onClick(final View button) {
		switch (action) {
            // Action 0 is the confirm button, action 1 cancel, any other value opens the folder
            // picker.
            case 0:
                // Folder picker open: take the selected folder
                if (AddBookmarkPage.isFolderListVisible(page)) {
                    // The folder picked in the picker becomes the save target and its title the
                    // label; the bookmark is not saved until the next press.
                    AddBookmarkPage.setParentFolderId(page, ((FolderItem) AddBookmarkPage.getFolders(page)
                            .get(AddBookmarkPage.getSelectedFolderIndex(page))).id);
                    AddBookmarkPage.getFolderButton(page)
                            .setText(((FolderItem) AddBookmarkPage.getFolders(page)
                                    .get(AddBookmarkPage.getSelectedFolderIndex(page))).name);
                    AddBookmarkPage.changeFolderPickerVisibility(page, false);

                } else if (page.saveBookmark()) {
				    // The page closes only when the save reports success, so a failed save keeps
				    // the user's input.
				    page.finish();
				}
            break;

            case 1:
                // Close the folder picker, or leave the page
                if (AddBookmarkPage.isFolderListVisible(page)) {
                    AddBookmarkPage.changeFolderPickerVisibility(page, false);
                } else {
                    page.finish();
                }
            break;

            // Open the folder picker
            default:
                AddBookmarkPage.changeFolderPickerVisibility(page, true);
	        break;
		}
	}
}
