package urlfilter;

import java.util.Map;

/**
 * カテゴリフィルター用Interface
 */
public interface FilterCallback {

    /**
     * 処理開始時処理
     */
    public void onStart();

    /**
     * フィルター結果処理
     * @param result
     */
    public void onResult(Map result);

    /**
     * キャンセル処理
     */
    public void onCancelled();
}
