/*
 * Binder interface to the remote measurement service. Its calls store and upload events, set and
 * query user and conditional properties, fetch the app instance id and reset data. Each call is
 * keyed by app metadata or an app id, and any of them may throw RemoteException when the remote
 * side fails.
 */
package app.measurement;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IMeasurementService extends IInterface {

    void storeEvent(RawEvent event, AppMetadata appMetadata) throws RemoteException;

    void performUpload(AppMetadata appMetadata) throws RemoteException;

    void logEvent(long timestampMillis, String origin, String name, String params) throws RemoteException;

    List<ConditionalProperty> getUserProperties(String appId, String origin, String name, boolean limit) throws RemoteException;

    void setUserProperty(UserProperty property, AppMetadata appMetadata) throws RemoteException;

    List<ConditionalProperty> getUserPropertiesFiltered(String appId, String action, boolean limit, AppMetadata appMetadata) throws RemoteException;

    List<RawEvent> getConditionalUserProperties(String appId, String action, String origin) throws RemoteException;

    List<RawEvent> getConditionalUserPropertiesFiltered(String appId, String origin, AppMetadata metadata) throws RemoteException;

    void setConditionalUserProperty(ConditionalProperty property, AppMetadata metadata) throws RemoteException;

    /**
     * TaskRunnable kind 2 calls this and saves a non-null result to both state and prefs.
     */
    String getAppInstanceId(AppMetadata metadata) throws RemoteException;

    void resetData(AppMetadata metadata) throws RemoteException;
}
