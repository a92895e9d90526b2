package app.bizagent;

import android.os.IInterface;

import java.util.List;
import java.util.Map;

public interface BizAgentGuest extends IInterface {

    boolean isActive(String firstArg, ResultHolder holder);

    int initialize(ResultHolder holder);

    List listDevices(String firstArg, ResultHolder holder);

    byte[] exportData(ResultHolder holder);

    void postRequest(String firstArg, String secondArg, Map map, ResultHolder holder);

    String decryptString(byte[] input, ResultHolder holder);

    void configureProxy(String firstArg, ProxyInfo proxyInfo, ResultHolder holder);

    Map getSettings(String firstArg, String secondArg, ResultHolder holder);

    ProxyInfo getProxy(String firstArg, ResultHolder holder);

    void setEnabled(String firstArg, boolean enabled, ResultHolder holder);

    void sendRequest(String firstArg, String secondArg, Map map, ResultHolder holder);

    boolean isAuthorized(String firstArg, ResultHolder holder);

    boolean isConnected(String firstArg, ResultHolder holder);
}
