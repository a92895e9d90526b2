package app.bizagent;

import android.os.Parcel;
import android.os.Parcelable;

public class ProxyInfo implements Parcelable {
    public String host = "";
    public int port = 0;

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
