/*
 * Implements the measurement service's binder stub: dispatchTransaction decodes each incoming
 * transaction code. Write-style calls queue their work on the engine's executor and reply at once.
 * Read-style calls (the instance id and the property lists) run on the binder thread against the
 * store and write their result into the reply. The engine is held twice: as MeasurementEngine for
 * its executor, and as AppMeasurementCore for storage.
 */
package app.measurement;

import android.os.Parcel;
import android.os.RemoteException;

import remote.ParcelHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The measurement service's side: each call that arrives through the binder (as
 * MeasurementServiceProxy sends it) is handed to the engine on the measurement worker.
 */
public final class UploadManager extends MeasurementServiceBase {
    public static final String DESCRIPTOR = "com.google.android.gms.measurement.internal.IMeasurementService";

    /** The engine, and the same engine seen as the store. */
    public final MeasurementEngine engine;
    public final AppMeasurementCore core;

    public UploadManager(MeasurementEngine engine) {
        this.engine = engine;
        this.core = engine;
        // attachInterface registers this object under DESCRIPTOR, so that a caller in the same
        // process gets it back from queryLocalInterface instead of a proxy.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Every write-style call goes through here, so their order of arrival is also their order of
     * submission to the executor.
     */
    private void run(Runnable task) {
        engine.measurementContext.executor.submit(task);
    }

    @Override
    public void setUserProperty(UserProperty event, AppMetadata metadata) {
        run(new ServiceTaskRunnable(this, event, metadata, 1));
    }

    @Override
    public void setConditionalUserProperty(ConditionalProperty property, AppMetadata metadata) {
        // A property without a value goes to ServiceTaskRunnable as job 2. A property with a value
        // is stored directly as a user attribute, on the worker.
        if (property.getValue() == null) {
            run(new ServiceTaskRunnable(this, property, metadata, 2));
        } else {
            run(() -> core.storeUserAttribute(property, metadata));
        }
    }

    @Override
    public void storeEvent(RawEvent event, AppMetadata metadata) {
        run(new ServiceTaskRunnable(this, event, metadata, 0));
    }

    @Override
    public void resetData(AppMetadata metadata) {
        run(new app.tasks.TaskRunnable(2, this, metadata));
    }

    @Override
    public void performUpload(AppMetadata metadata) {
        run(new TaskRunnable2(2, this, metadata));
    }

    @Override
    public void logEvent(long timestamp, String name, String origin, String appId) {
        run(new SetTagTask(this, name, origin, appId, timestamp));
    }

    @Override
    public String getAppInstanceId(AppMetadata metadata) {
        // Returns the stored instance id when there is one. Otherwise a new UUID, with its dashes
        // removed, becomes the id. The metadata is then saved again with that id, with zeros and
        // false in some fields and null in one, so the next call reads the id back.
        AppMetadata stored = core.loadAppMetadata(metadata.appId);
        if (stored != null && stored.instanceId != null) {
            return stored.instanceId;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        core.storeAppMetadata(new AppMetadata(metadata.appId, id, metadata.versionName, metadata.versionCode, metadata.installerName,
                metadata.sdkVersion, metadata.packageHash, null, metadata.forceCollection, false, metadata.gmpAppId, 0,
                metadata.installTime, 0, metadata.trackingEnabled, metadata.sharingEnabled, metadata.personalized, metadata.extraConfig));
        return id;
    }

    @Override
    public List<ConditionalProperty> getUserProperties(String appId, String origin, String prefix, boolean includeAll) {
        List<ConditionalProperty> properties = new ArrayList<>();
        for (UserPropertyRecord record : core.getDatabase().query(appId)) {
            // Names starting with an underscore are left out unless includeAll is set, and a
            // non-null prefix must also match. For example, with prefix "a" and includeAll false,
            // "_a" and "b" are dropped but "ab" is kept.
            if ((includeAll || !record.name.startsWith("_")) && (prefix == null || record.name.startsWith(prefix))) {
                properties.add(new ConditionalProperty(record.name, record.origin, record.creationTime, record.value));
            }
        }
        return properties;
    }

    @Override
    public List<ConditionalProperty> getUserPropertiesFiltered(String appId, String origin, boolean includeAll, AppMetadata metadata) {
        // Queries by the metadata's app id, with no prefix.
        return getUserProperties(metadata.appId, origin, null, includeAll);
    }

    @Override
    public List<RawEvent> getConditionalUserProperties(String appId, String origin, String prefix) {
        List<RawEvent> events = new ArrayList<>();
        for (String name : core.getDatabase().conditionalPropertyNames(appId)) {
            if (prefix == null || name.startsWith(prefix)) {
                // Only the name and origin are filled in; every other value is zero, false or
                // null.
                events.add(new RawEvent(appId, origin, new ConditionalProperty(name, origin, 0, null), 0, false, null, null, 0, null, 0, null));
            }
        }
        return events;
    }

    @Override
    public List<RawEvent> getConditionalUserPropertiesFiltered(String appId, String origin, AppMetadata metadata) {
        return getConditionalUserProperties(metadata.appId, origin, null);
    }

    /** Decodes a call in the codes that MeasurementServiceProxy sends. */
    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply) throws RemoteException {
        // Each case reads its arguments in the order the sender wrote them. Reading them out of
        // order would misalign every later value in the parcel.
        switch (code) {
            case 1:
                setUserProperty(ParcelHelper.readParcelable(data, UserProperty.CREATOR), ParcelHelper.readParcelable(data, AppMetadata.CREATOR));
                break;
            case 2:
                setConditionalUserProperty(ParcelHelper.readParcelable(data, ConditionalProperty.CREATOR), ParcelHelper.readParcelable(data, AppMetadata.CREATOR));
                break;
            case 4:
                resetData(ParcelHelper.readParcelable(data, AppMetadata.CREATOR));
                break;
            case 6:
                performUpload(ParcelHelper.readParcelable(data, AppMetadata.CREATOR));
                break;
            case 10:
                logEvent(data.readLong(), data.readString(), data.readString(), data.readString());
                break;
            case 11:
                // Calls that return data write the no-exception marker and then their value, and
                // return directly, skipping the shared reply below.
                String id = getAppInstanceId(ParcelHelper.readParcelable(data, AppMetadata.CREATOR));
                reply.writeNoException();
                reply.writeString(id);
                return true;
            case 12:
                storeEvent(ParcelHelper.readParcelable(data, RawEvent.CREATOR), ParcelHelper.readParcelable(data, AppMetadata.CREATOR));
                break;
            case 14:
                List<ConditionalProperty> filtered = getUserPropertiesFiltered(data.readString(), data.readString(),
                        data.readInt() != 0, ParcelHelper.readParcelable(data, AppMetadata.CREATOR));
                reply.writeNoException();
                reply.writeTypedList(filtered);
                return true;
            case 15:
                List<ConditionalProperty> properties = getUserProperties(data.readString(), data.readString(),
                        data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeTypedList(properties);
                return true;
            case 16:
                List<RawEvent> filteredEvents = getConditionalUserPropertiesFiltered(data.readString(), data.readString(),
                        ParcelHelper.readParcelable(data, AppMetadata.CREATOR));
                reply.writeNoException();
                reply.writeTypedList(filteredEvents);
                return true;
            case 17:
                List<RawEvent> events = getConditionalUserProperties(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeTypedList(events);
                return true;
            // Returning false tells the caller of dispatchTransaction that the code was not
            // handled.
            default:
                return false;
        }
        // Calls with no result still get a reply that holds only the no-exception marker.
        reply.writeNoException();
        return true;
    }
}
