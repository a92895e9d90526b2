/*
 * Compares one stored target string against other strings. It returns 0 when the target starts
 * with the other string and the normal String ordering otherwise, so a binary search over sorted
 * prefixes stops on a prefix match. setTarget must be called before either compare method.
 */
package urlfilter;

/**
 * Comparableを実装するクラス
 * 内部でtargetを保持し、targetとの比較を行う
 */
class PrefixComparator implements Comparable
{
    /**
     * 比較に利用する文字列
     */
    private String target = null;

    /**
     * Comparableとしては一般的なcompareToメゾットでtargetとの比較を行うモノを用意。
     * 但しprefixfilterから使う場合にはtargetがクラスパラメータに存在するので使いにくい。
     */
    @Override
    public int compareTo(Object arg) {
        String str = (String)arg;
        int res = 0;
        if (target.startsWith(str)) {
            res = 0;
        } else {
            res = target.compareTo(str);
        }
        return res;
    }

    /**
     * 指示通りにcompareを行う
     */
    public int comparePrefix(String targetStr) {
        int res = 0;
        if (target.startsWith(targetStr)) {
            res = 0;
        } else {
            res = target.compareTo(targetStr);
        }
        return res;
    }

    /**
     * 比較に利用する文字列を設定する
     * @param targetParam
     */
    public void setTarget(String targetParam) {
        this.target = targetParam;
    }

}
