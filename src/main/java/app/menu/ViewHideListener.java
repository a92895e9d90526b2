package app.menu;

/**
 * ツールバーの移動終了を通知するリスナー
 */
public interface ViewHideListener {

	/**
	 * ツールバーの移動終了後に呼ばれる
	 */
	void onComplete();
}
