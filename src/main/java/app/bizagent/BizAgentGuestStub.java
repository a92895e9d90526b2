package app.bizagent;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unpacks binder transactions 1 to 13 into calls on this interface. The codes and the read and
 * write order in each case are the wire contract with client proxies, so neither side can change
 * them alone.
 */
public abstract class BizAgentGuestStub extends Binder implements BizAgentGuest {
    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Answers the descriptor query. This string must equal the one used in enforceInterface
        // and attachInterface, or client interface checks fail.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
            return true;
        }
        // Every reply ends with a 1 flag followed by the holder's result code
        switch (code) {
            case 1: {
                data.enforceInterface("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
                // A fresh holder for each call keeps one call's status from carrying into the
                // next.
                ResultHolder holder = new ResultHolder();
                int initialized = initialize(holder);
                reply.writeNoException();
                reply.writeInt(initialized);
                reply.writeInt(1);
                reply.writeInt(holder.code);
                return true;
            }
            case 2: {
                data.enforceInterface("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
                ResultHolder holder = new ResultHolder();
                byte[] exported = exportData(holder);
                reply.writeNoException();
                reply.writeByteArray(exported);
                reply.writeInt(1);
                reply.writeInt(holder.code);
                return true;
            }
            case 3: {
                data.enforceInterface("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
                // This is null when the caller wrote a null array, so decryptString must accept
                // null.
                byte[] message = data.createByteArray();
                ResultHolder holder = new ResultHolder();
                String decrypted = decryptString(message, holder);
                reply.writeNoException();
                reply.writeString(decrypted);
                reply.writeInt(1);
                reply.writeInt(holder.code);
                return true;
            }
            case 4: {
                data.enforceInterface("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
                String clientGuid = data.readString();
                ResultHolder holder = new ResultHolder();
                boolean authorized = isAuthorized(clientGuid, holder);
                reply.writeNoException();
                reply.writeInt(authorized ? 1 : 0);
                reply.writeInt(1);
                reply.writeInt(holder.code);
                return true;
            }
            case 5: {
                data.enforceInterface("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
                String clientGuid = data.readString();
                ResultHolder holder = new ResultHolder();
                boolean connected = isConnected(clientGuid, holder);
                reply.writeNoException();
                reply.writeInt(connected ? 1 : 0);
                reply.writeInt(1);
                reply.writeInt(holder.code);
                return true;
            }
            case 6: {
                data.enforceInterface("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
                String clientGuid = data.readString();
                boolean enabled = false;
                // Any nonzero int counts as true, matching how booleans are written as 1 or 0.
                if (data.readInt() != 0) {
                    enabled = true;
                }
                ResultHolder holder = new ResultHolder();
                setEnabled(clientGuid, enabled, holder);
                reply.writeNoException();
                reply.writeInt(1);
                reply.writeInt(holder.code);
                return true;
            }
            case 7: {
                data.enforceInterface("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
                String clientGuid = data.readString();
                ResultHolder holder = new ResultHolder();
                ProxyInfo proxy = getProxy(clientGuid, holder);
                reply.writeNoException();
                // A leading 1 or 0 tells the client whether host and port follow. The trailing 1
                // and holder code are written in both cases.
                if (proxy != null) {
                    reply.writeInt(1);
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE; ProxyInfo.writeToParcel ignores
                    // flags.
                    proxy.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                reply.writeInt(1);
                reply.writeInt(holder.code);
                return true;
            }
            case 8: {
                data.enforceInterface("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
                String clientGuid = data.readString();
                ProxyInfo proxyInfo;
                // This is the same presence marker as case 7, read on input: 0 passes null to
                // configureProxy.
                if (data.readInt() != 0) {
                    proxyInfo = new ProxyInfo(data);
                } else {
                    proxyInfo = null;
                }
                ResultHolder holder = new ResultHolder();
                configureProxy(clientGuid, proxyInfo, holder);
                reply.writeNoException();
                reply.writeInt(1);
                reply.writeInt(holder.code);
                return true;
            }
            case 9: {
                data.enforceInterface("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
                String clientGuid = data.readString();
                ResultHolder holder = new ResultHolder();
                List list = listDevices(clientGuid, holder);
                reply.writeNoException();
                reply.writeList(list);
                reply.writeInt(1);
                reply.writeInt(holder.code);
                return true;
            }
            case 10: {
                data.enforceInterface("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
                String clientGuid = data.readString();
                String featureName = data.readString();
                // The stub's class loader resolves any Parcelable values inside the map, such as
                // ProxyInfo.
                HashMap properties = data.readHashMap(getClass().getClassLoader());
                ResultHolder holder = new ResultHolder();
                postRequest(clientGuid, featureName, properties, holder);
                reply.writeNoException();
                reply.writeInt(1);
                reply.writeInt(holder.code);
                return true;
            }
            case 11: {
                data.enforceInterface("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
                String clientGuid = data.readString();
                ResultHolder holder = new ResultHolder();
                boolean active = isActive(clientGuid, holder);
                reply.writeNoException();
                reply.writeInt(active ? 1 : 0);
                reply.writeInt(1);
                reply.writeInt(holder.code);
                return true;
            }
            case 12: {
                data.enforceInterface("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
                String clientGuid = data.readString();
                String featureName = data.readString();
                ResultHolder holder = new ResultHolder();
                Map settings = getSettings(clientGuid, featureName, holder);
                reply.writeNoException();
                reply.writeMap(settings);
                reply.writeInt(1);
                reply.writeInt(holder.code);
                return true;
            }
            case 13: {
                data.enforceInterface("jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
                String clientGuid = data.readString();
                String featureName = data.readString();
                // This reads exactly like case 10; only the implementation method differs.
                HashMap properties = data.readHashMap(getClass().getClassLoader());
                ResultHolder holder = new ResultHolder();
                sendRequest(clientGuid, featureName, properties, holder);
                reply.writeNoException();
                reply.writeInt(1);
                reply.writeInt(holder.code);
                return true;
            }
            default:
                // Binder handles system transactions such as dump and returns false for codes it
                // does not know.
                return super.onTransact(code, data, reply, flags);
        }
    }

    public BizAgentGuestStub() {
        // Registers this object under the descriptor so an in-process queryLocalInterface returns
        // it directly and calls skip parceling.
        attachInterface(this, "jp.co.telvezo.bizagent.api.IBizAgentGuestInterface");
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }
}
