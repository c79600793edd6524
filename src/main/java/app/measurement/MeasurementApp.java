/*
 * Keeps a connection to the measurement service and routes every call to it through the single
 * worker thread. submit runs a call at once when service is set; otherwise it queues the call,
 * schedules queueCheck and binds, and flushQueue later replays the queued calls. Each successful
 * call reschedules idleCheck for IDLE_MILLIS, and disconnect clears the service, cancels idleCheck
 * and unbinds. buildMetadata gathers the app's config and stored state for each call.
 */
package app.measurement;

import android.os.RemoteException;

import com.google.android.gms.measurement.AppMeasurementService;

import java.util.ArrayList;
import java.util.List;

/**
 * The measurement client: connects to the measurement service, sends it the app's calls in order
 * (queued while it is not connected), and disconnects when idle.
 */
public final class MeasurementApp implements ServiceContext {
    /**
     * One minute in milliseconds, used as the wait for both the idle check and the queue check.
     */
    public static final long IDLE_MILLIS = 60_000L;

    public final MeasurementContext context;
    public final AppServiceConnection connection = new AppServiceConnection(this);
    public final IdleCheckTask idleCheck;
    public final ServiceCheckTask queueCheck;
    /**
     * Null means not connected; volatile makes a write from one thread visible to the worker's
     * reads.
     */
    public volatile IMeasurementService service;
    public boolean initialized;
    /**
     * Plain list with no locking; submit touches it only from within a task posted to the worker.
     */
    private final List<Runnable> queue = new ArrayList<>();

    public MeasurementApp(MeasurementContext context) {
        this.context = context;
        idleCheck = new IdleCheckTask(this, context, 0);
        queueCheck = new ServiceCheckTask(this, context, 0);
    }

    public void initialize() {
        initialized = true;
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    @Override
    public void checkOnWorkerThread() {
        context.executor.checkOnWorkerThread();
    }

    @Override
    public AppLogger getLogger() {
        return context.logger;
    }

    public boolean isConnected() {
        return service != null;
    }

    /** Connects to the measurement service, unless connected or connecting. */
    public void reconnect() {
        // The connecting flag stops a second bind while one is pending; disconnect clears it
        // again.
        if (isConnected() || connection.connecting) {
            return;
        }
        connection.connecting = true;
        AppMeasurementService.bind(context.context, connection);
    }

    public void disconnect() {
        service = null;
        connection.connecting = false;
        idleCheck.cancel();
        AppMeasurementService.unbind(context.context, connection);
    }

    public void onServiceDisconnected() {
        reconnect();
    }

    public void onConnected() {
        queueCheck.cancel();
        onServiceAccessed();
    }

    /** Runs the calls queued while disconnected. */
    public void flushQueue() {
        // Copying and clearing before running lets a replayed call queue itself again without
        // changing the list being iterated.
        List<Runnable> calls = new ArrayList<>(queue);
        queue.clear();
        for (Runnable call : calls) {
            call.run();
        }
    }

    /** Each use of the service starts the idle wait again. */
    public void onServiceAccessed() {
        idleCheck.schedule(IDLE_MILLIS);
    }

    public void finishCall() {
        onServiceAccessed();
    }

    public void post(Runnable task) {
        context.executor.submit(task);
    }

    /** Runs the call when connected, else queues it and connects. */
    public void submit(Runnable call) {
        // Posting makes the connection check and any queueing happen on the worker, in submission
        // order.
        post(() -> {
            if (isConnected()) {
                call.run();
            } else {
                queue.add(call);
                queueCheck.schedule(IDLE_MILLIS);
                reconnect();
            }
        });
    }

    public void setUserAttribute(IMeasurementService service, ConditionalProperty property, AppMetadata metadata) {
        if (property == null) {
            getLogger().verbose.log("No user attribute to send");
            return;
        }
        try {
            service.setConditionalUserProperty(property, metadata);
        } catch (RemoteException e) {
            getLogger().error.logValue(e, "Failed to send attribute to the service");
        }
    }

    /** Sends a conditional user property to the service. */
    public void storeRawEvent(RawEvent event) {
        send(service -> service.storeEvent(event, buildMetadata(false)), "Failed to send conditional property to the service");
    }

    /** Sends an event to the service. */
    public void sendEvent(UserProperty event) {
        send(service -> service.setUserProperty(event, buildMetadata(false)), "Failed to send event to the service");
    }

    private interface ServiceCall {
        void run(IMeasurementService service) throws RemoteException;
    }

    /** Makes the call once connected; a failed call is logged. */
    private void send(ServiceCall call, String failure) {
        submit(() -> {
            try {
                // service is read when the call runs rather than when it was queued, so a queued
                // call uses the connection made later.
                call.run(service);
                // Only a successful call restarts the idle wait; a RemoteException is logged and
                // the call is dropped, not retried.
                finishCall();
            } catch (RemoteException e) {
                getLogger().error.logValue(e, failure);
            }
        });
    }

    public EventManager state() {
        return context.eventManager;
    }

    public CampaignState prefs() {
        return context.campaignState;
    }

    /** What the service is told about this app. */
    public AppMetadata buildMetadata(boolean firstOpen) {
        ConfigStorage config = context.getConfigStorage();
        // Loads the config on first use so that packageName, version and ids are filled before
        // they are read.
        config.ensureLoaded();
        return new AppMetadata(config.packageName, context.campaignState.appInstanceIdPref.value, config.versionName, config.versionCode,
                "manual_install", 13001L, config.packageHash, null,
                false, firstOpen, config.gmpAppId, 0, context.campaignState.firstOpenTime.get(), 0,
                context.isMeasurementEnabled(), true, context.isMeasurementEnabled(), null);
    }
}
