/*
 * Client-side Binder proxy. Each method writes the interface token and its arguments into a
 * Parcel, transacts with the remote IBinder under a fixed code, rethrows any remote exception,
 * then reads the reply. A flag in the reply decides whether a result code is copied into the
 * caller's ResultHolder. Both Parcels are recycled in finally blocks.
 */
package app.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.bizagent.ResultHolder;

import java.util.HashMap;
import java.util.Map;

class FeatureProviderProxy implements FeatureProvider {
    private IBinder remote;

    FeatureProviderProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public Map queryFeatures(String clientId, String options, ResultHolder result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        HashMap res;
        // The interface token written first must equal the descriptor the remote side expects.
        String descriptor = "jp.co.telvezo.bizagent.service.IBizAgentFeatureProvider";

        try {
            data.writeInterfaceToken(descriptor);
            data.writeString(clientId);
            data.writeString(null);
            // Transaction codes are offsets from FIRST_CALL_TRANSACTION, +5 here and +4 for
            // report, and must match the codes the remote side dispatches on.
            this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 5, data, reply, 0);
            // Throws any exception the remote side reported before reading the reply data.
            reply.readException();
            // Map values are unmarshalled with this class's own loader.
            ClassLoader cl = FeatureProviderProxy.class.getClassLoader();
            res = reply.readHashMap(cl);
            // A nonzero flag means a result code follows; with 0, result.code keeps its previous
            // value.
            if (reply.readInt() != 0) {
                result.code = reply.readInt();
            }
        } finally {
            // Runs even when transact or readException throws, so both Parcels always return to
            // the pool.
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public void report(String result, String endpoint, Map details, long timestamp, ResultHolder resultHolder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String descriptor = "jp.co.telvezo.bizagent.service.IBizAgentFeatureProvider";

        try {
            data.writeInterfaceToken(descriptor);
            data.writeString(result);
            data.writeString(endpoint);
            // Argument order must match the order the remote side reads, and map values must be
            // types Parcel can write.
            data.writeMap(details);
            data.writeLong(timestamp);
            this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 4, data, reply, 0);
            reply.readException();
            if (reply.readInt() != 0) {
                resultHolder.code = reply.readInt();
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
