package app.bizagent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels as host then port, and the Parcel constructor must read in that same order. A null host
 * comes back as null.
 */
public class ProxyInfo implements Parcelable {
    public String host = "";
    public int port = 0;

    public static final Creator<ProxyInfo> CREATOR = new Creator<ProxyInfo>() {
        @Override
        public ProxyInfo createFromParcel(Parcel parcel) {
            return new ProxyInfo(parcel);
        }

        @Override
        public ProxyInfo[] newArray(int size) {
            return new ProxyInfo[size];
        }
    };

    public ProxyInfo(Parcel parcel) {
        host = parcel.readString();
        port = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeInt(port);
    }

    public ProxyInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
