/*
 * Holds the flags read from the custom_configurations resource that decide store type,
 * package-name checking and privacy-policy display. Every setter is static and package-private and
 * takes the instance as its first argument, so only code in this package can change a value, while
 * any caller can read it through the public getters. The configLoaded flag records whether the
 * resource was read, and the loader reuses its cached instance only while that flag is true.
 */
package agentconfig;

/**
 * custom_configurationsの情報を保持するクラス<br>
 * 情報の更新はAgentConfigLoaderからのみ行い、<br>
 * モジュール外からの呼び出しはできず、このクラスの権限でのみ更新をかけることができるようにする
 * 用途は主にストアタイプ他の判断に使用する
 *
 */
public class AgentConfig {

    /**
     * Stays false until the resource has been read; while it is false, the loader rebuilds the
     * configuration on every call instead of returning the cached one.
     */
    private boolean configLoaded;

    /**
     * Package-private, so instances can only be created inside this package.
     */
    AgentConfig() {
    }

    static boolean isConfigLoaded(AgentConfig cfg) {
        return cfg.configLoaded;
    }

    static void setConfigLoaded(AgentConfig cfg, boolean value) {
        cfg.configLoaded = value;
    }

    /**
     * AgentAppとしてのターゲットアプリのパッケージ名
     */
    private String expectedPackageName;

    static void setExpectedPackageName(AgentConfig cfg, String pkg) {
        cfg.expectedPackageName = pkg;
    }

    public String getExpectedPackageName() {
        return expectedPackageName;
    }

    /**
     * パッケージ名チェックを行う場合はtrue<br>
     * 派生ストアアプリを動作させる場合はfalse
     */
    private boolean needCheckPackageName;

    static void setNeedCheckPackageName(AgentConfig cfg, boolean value) {
        cfg.needCheckPackageName = value;
    }

    public boolean isNeedCheckPackageName() {
        return needCheckPackageName;
    }

    /**
     * 派生ストアの場合はtrue 宣伝アプリの場合はfalse
     */
    private boolean store;

    static void setStore(AgentConfig cfg, boolean value) {
        cfg.store = value;
    }

    public boolean isStore() {
        return store;
    }

    /**
     * 利用規約、プライバシーポリシーを強制的に同意させる場合はtrue
     */
    private boolean forcePrivacyPolicy;

    static void setForcePrivacyPolicy(AgentConfig cfg, boolean value) {
        cfg.forcePrivacyPolicy = value;
    }

    public boolean isForcePrivacyPolicy() {
        return forcePrivacyPolicy;
    }

    /**
     * 利用規約、プライバシーポリシーを表示する場合はtrue
     */
    private boolean showPrivacyPolicy;

    static void setShowPrivacyPolicy(AgentConfig cfg, boolean value) {
        cfg.showPrivacyPolicy = value;
    }

    public boolean isShowPrivacyPolicy() {
        return showPrivacyPolicy;
    }
    /**
     * 内部HTMLでプライバシーポリシーを表示する場合はtrue
     */
    private boolean useInternalHtmlPrivacyPolicy;

    static void setUseInternalHtmlPrivacyPolicy(AgentConfig cfg, boolean value) {
        cfg.useInternalHtmlPrivacyPolicy = value;
    }

    public boolean isUseInternalHtmlPrivacyPolicy() {
        return useInternalHtmlPrivacyPolicy;
    }
}
