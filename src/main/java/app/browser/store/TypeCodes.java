/*
 * Maps the 1-based type codes used by KvpEntry to 0-based switch indices, so 4 becomes 3.
 */
package app.browser.store;

public final class TypeCodes {
    public static final int[] codes = new int[]{1, 2, 3, 4};

    /**
     * 型コードを 0 始まりのインデックスに変換する。
     */
    public static int toIndex(int typeCode) {
        // Code 0 throws; values above 4 pass through unchecked and match no case in migrate.
        if (typeCode == 0) {
            throw new NullPointerException();
        }
        return typeCode - 1;
    }
}
