/*
 * Connects SyncService to the remote feature provider. On connect it stores the provider
 * interface, plus ProxySettings built from the application context, in the service; on disconnect
 * it clears the provider.
 */
package jp.co.telvezo.browser.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.ipc.FeatureProviderStub;
import app.proxy.ProxySettings;

class SyncServiceConnection implements ServiceConnection {

    final SyncService service;
    
    SyncServiceConnection(SyncService service) {
        this.service = service;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Context context = this.service.getApplicationContext();
        SyncService.setRemoteService(this.service, FeatureProviderStub.asInterface(service));
        SyncService.setProxySettings(this.service, new ProxySettings(context));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A null provider here makes SyncStub.postRequest answer code 1 until the next connect.
        SyncService.setRemoteService(service, null);
    }

}
