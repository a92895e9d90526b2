/*
 * Turns an IBinder into a FeatureProvider: an object registered in the same process is returned
 * directly, and any other binder is wrapped in a FeatureProviderProxy that marshals each call.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class FeatureProviderStub extends Binder implements FeatureProvider {
    public FeatureProviderStub() {
    }

    public static FeatureProvider asInterface(IBinder b) {
        if (b == null) {
            return null;
        } else {
            // queryLocalInterface gives a non-null result only for a binder in this process with
            // an interface attached under this descriptor.
            IInterface iface = b.queryLocalInterface("jp.co.telvezo.bizagent.service.IBizAgentFeatureProvider");
            return iface != null && iface instanceof FeatureProvider ? (FeatureProvider) iface : new FeatureProviderProxy(b);
        }
    }

}
