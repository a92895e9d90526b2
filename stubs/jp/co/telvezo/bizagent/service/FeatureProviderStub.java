package jp.co.telvezo.bizagent.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bizagent.ClientGuids;

/**
 * Stand-in for the management agent app's FeatureProviderService (an outside app), the binder that
 * SyncService binds to report sync results and to ask for the client GUIDs. It reads each call as
 * the app's caller (app.ipc.FeatureProviderProxy) writes it: FIRST_CALL_TRANSACTION + 4 report,
 * + 5 queryFeatures.
 */
public class FeatureProviderStub extends Binder implements IInterface {

    public static final String DESCRIPTOR = "jp.co.telvezo.bizagent.service.IBizAgentFeatureProvider";

    /** One report as the agent received it. */
    public static class Report {
        public final String result;
        public final String endpoint;
        public final Map details;
        public final long timestamp;

        Report(String result, String endpoint, Map details, long timestamp) {
            this.result = result;
            this.endpoint = endpoint;
            this.details = details;
            this.timestamp = timestamp;
        }
    }

    public final List<Report> reports = new ArrayList<>();
    /** The result code the agent answers each report with; 0 acknowledges it. */
    public int reportAnswer = 0;
    /** What queryFeatures answers under "client_guid". */
    public final ClientGuids guids = new ClientGuids();

    public FeatureProviderStub(String companyGuid, String agentGuid) {
        attachInterface(this, DESCRIPTOR);
        guids.companyGuid = companyGuid;
        guids.agentGuid = agentGuid;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == FIRST_CALL_TRANSACTION + 4) {
            data.enforceInterface(DESCRIPTOR);
            reports.add(new Report(data.readString(), data.readString(),
                    data.readHashMap(getClass().getClassLoader()), data.readLong()));
            reply.writeNoException();
            reply.writeInt(1);
            reply.writeInt(reportAnswer);
            return true;
        }
        if (code == FIRST_CALL_TRANSACTION + 5) {
            data.enforceInterface(DESCRIPTOR);
            data.readString(); // client id
            data.readString(); // options
            HashMap features = new HashMap();
            features.put("client_guid", guids);
            reply.writeNoException();
            reply.writeMap(features);
            reply.writeInt(1);
            reply.writeInt(0);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
