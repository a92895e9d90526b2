/*
 * Binder interface with two calls, one returning a map for a client id and one sending a report,
 * each able to store a result code in the given ResultHolder.
 */
package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import app.bizagent.ResultHolder;

import java.util.Map;

public interface FeatureProvider extends IInterface {
    Map queryFeatures(String clientId, String options, ResultHolder result) throws RemoteException;

    void report(String result, String endpoint, Map details, long timestamp, ResultHolder resultHolder) throws RemoteException;
}
