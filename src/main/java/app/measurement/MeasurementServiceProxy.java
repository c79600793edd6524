/*
 * Client-side binder proxy for the measurement service. Each method writes its arguments into a
 * parcel from obtainParcel in a fixed order and sends it with a numeric transaction code. Calls
 * with no result use transact; calls returning data use transactForResult, read the reply and
 * recycle it. The write order and codes must match what the remote side reads, so reordering a
 * write or changing a code breaks that call.
 */
package app.measurement;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.RemoteProxy;
import remote.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

public final class MeasurementServiceProxy extends RemoteProxy implements IMeasurementService {
    public MeasurementServiceProxy(IBinder binder) {
        // The descriptor names the remote interface this proxy addresses and is handed to
        // RemoteProxy with the other arguments.
        super(binder, "com.google.android.gms.measurement.internal.IMeasurementService", 1);
    }

    @Override
    public final void resetData(AppMetadata metadata) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeParcelable(data, metadata);
        this.transact(data, 4);
    }

    @Override
    public final List<RawEvent> getConditionalUserPropertiesFiltered(String appId, String origin, AppMetadata metadata) throws RemoteException {
        Parcel data = this.obtainParcel();
        data.writeString(appId);
        data.writeString(origin);
        ParcelHelper.writeParcelable(data, metadata);
        Parcel reply = this.transactForResult(data, 16);
        // createTypedArrayList rebuilds each element with RawEvent.CREATOR; the reply is recycled
        // only after the list is built, because reading needs the parcel.
        ArrayList result = reply.createTypedArrayList(RawEvent.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final void setConditionalUserProperty(ConditionalProperty property, AppMetadata metadata) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeParcelable(data, property);
        ParcelHelper.writeParcelable(data, metadata);
        this.transact(data, 2);
    }

    @Override
    public final void storeEvent(RawEvent event, AppMetadata metadata) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeParcelable(data, event);
        ParcelHelper.writeParcelable(data, metadata);
        this.transact(data, 12);
    }

    @Override
    public final void logEvent(long timestamp, String name, String origin, String appId) throws RemoteException {
        Parcel data = this.obtainParcel();
        data.writeLong(timestamp);
        data.writeString(name);
        data.writeString(origin);
        data.writeString(appId);
        this.transact(data, 10);
    }

    @Override
    public final List<RawEvent> getConditionalUserProperties(String appId, String origin, String prefix) throws RemoteException {
        Parcel data = this.obtainParcel();
        data.writeString(appId);
        data.writeString(origin);
        data.writeString(prefix);
        Parcel reply = this.transactForResult(data, 17);
        ArrayList result = reply.createTypedArrayList(RawEvent.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final List<ConditionalProperty> getUserPropertiesFiltered(String appId, String origin, boolean includeAll, AppMetadata metadata) throws RemoteException {
        Parcel data = this.obtainParcel();
        data.writeString(appId);
        data.writeString(origin);
        // The boolean travels as int 1 or 0, so the reader must read an int.
        data.writeInt(includeAll ? 1 : 0);
        ParcelHelper.writeParcelable(data, metadata);
        Parcel reply = this.transactForResult(data, 14);
        ArrayList result = reply.createTypedArrayList(ConditionalProperty.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final List<ConditionalProperty> getUserProperties(String appId, String origin, String prefix, boolean includeAll) throws RemoteException {
        Parcel data = this.obtainParcel();
        data.writeString(appId);
        data.writeString(origin);
        data.writeString(prefix);
        // The flag again goes last, as int 1 or 0.
        data.writeInt(includeAll ? 1 : 0);
        Parcel reply = this.transactForResult(data, 15);
        ArrayList result = reply.createTypedArrayList(ConditionalProperty.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final void performUpload(AppMetadata metadata) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeParcelable(data, metadata);
        this.transact(data, 6);
    }

    @Override
    public final void setUserProperty(UserProperty property, AppMetadata metadata) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeParcelable(data, property);
        ParcelHelper.writeParcelable(data, metadata);
        this.transact(data, 1);
    }

    @Override
    public final String getAppInstanceId(AppMetadata metadata) throws RemoteException {
        Parcel data = this.obtainParcel();
        ParcelHelper.writeParcelable(data, metadata);
        Parcel reply = this.transactForResult(data, 11);
        // The reply holds a single string; readString gives null if the service wrote null.
        String result = reply.readString();
        reply.recycle();
        return result;
    }
}
