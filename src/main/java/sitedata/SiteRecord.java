/*
 * Mutable holder for a record's parent id, category id, category name and integer display id;
 * setters store values as given without checks, and displayId reads 0 until it is set.
 */
package sitedata;

public class SiteRecord {

    private String parentId;

    private String categoryId;

    private String categoryName;

    private int displayId;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getDisplayId() {
        return displayId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDisplayId(int displayId) {
        this.displayId = displayId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
