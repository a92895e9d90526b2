package app.bizagent;

/**
 * Out-parameter of the agent calls: carries the result code back to the caller (0 for success).
 */
public class ResultHolder {
    /**
     * Public and mutable so the called method can set it in place.
     */
    public int code;
}
