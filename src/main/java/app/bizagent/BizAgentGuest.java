package app.bizagent;

import android.os.IInterface;

import java.util.List;
import java.util.Map;

/**
 * Every method reports a status through the holder as well as its return value. The stub sends
 * holder.code back after each result, so implementations should set it before returning.
 */
public interface BizAgentGuest extends IInterface {

    boolean isActive(String clientGuid, ResultHolder holder);

    int initialize(ResultHolder holder);

    List listDevices(String clientGuid, ResultHolder holder);

    byte[] exportData(ResultHolder holder);

    void postRequest(String clientGuid, String featureName, Map properties, ResultHolder holder);

    String decryptString(byte[] message, ResultHolder holder);

    void configureProxy(String clientGuid, ProxyInfo proxyInfo, ResultHolder holder);

    Map getSettings(String clientGuid, String featureName, ResultHolder holder);

    ProxyInfo getProxy(String clientGuid, ResultHolder holder);

    void setEnabled(String clientGuid, boolean enabled, ResultHolder holder);

    void sendRequest(String clientGuid, String featureName, Map properties, ResultHolder holder);

    boolean isAuthorized(String clientGuid, ResultHolder holder);

    boolean isConnected(String clientGuid, ResultHolder holder);
}
