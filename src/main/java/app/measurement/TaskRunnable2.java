/*
 * One Runnable that carries a type code, a target and a payload; run picks an action by the code
 * and casts both objects to what that action expects. Actions include install referrer reporting,
 * raw event processing and upload, service connection handling, queueing work on
 * AppMeasurementCore, scheduled work, task continuation forwarding, failure callbacks, listener
 * dispatch and push intent handling. Each code must be paired with matching object types or run
 * throws ClassCastException, and the three constructors fill target and payload differently.
 */
package app.measurement;

import android.util.Log;

import app.listeners.EventDispatch;
import app.listeners.EventListener;
import app.push.PendingTimeout;
import app.push.PushService;
import app.util.AppUtils;
import tasks.Tasks;
import tasks.FailureListenerCompletion;
import tasks.ForwardingCompletion;
import tasks.MainThreadExecutor;
import tasks.Task;
import tasks.TaskException;

import java.util.ArrayList;
import java.util.Map;

// Runs one of several queued actions, selected by type.
public final class TaskRunnable2 implements Runnable {
    public final int type;
    public final Object target;
    public final Object payload;

    public TaskRunnable2(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The listener is checked and called while holding mLock, so the null check and the call see
     * the same listener.
     */
    private final void dispatchResult() {
        synchronized(((FailureListenerCompletion)this.target).mLock) {
            if(((FailureListenerCompletion)this.target).mListener != null) {
                ((FailureListenerCompletion)this.target).mListener.onFailure((((Task)this.payload).getException()));
            }

        }
    }

    @Override
    public final void run() {
        int type = this.type;
        switch(type) {
            case 0: {
                InstallReferrerReporter reporter = ((MeasurementContext)this.payload).referrerReporter;
                // A null reporter only logs an error; otherwise the referrer is reported with the
                // app's own package name.
                if(reporter == null) {
                    ((AppLogger)this.target).error.log("Install Referrer Reporter is null");
                } else {
                    reporter.reportReferrer(reporter.app.context.getPackageName());
                }
                return;
            }
            case 1: {
                UploadManager manager = (UploadManager)this.target;
                manager.core.assertInitialized();
                AppMeasurementCore core = manager.core;
                RawEvent event = (RawEvent)this.payload;
                AppMetadata metadata = core.loadAppMetadata(event.appId);
                // Events whose app has no stored metadata are dropped without processing.
                if(metadata != null) {
                    core.processRawEvent(event, metadata);
                }
                return;
            }
            case 2: {
                UploadManager manager = (UploadManager)this.target;
                manager.core.assertInitialized();
                manager.core.performUpload((AppMetadata)this.payload);
                return;
            }
            case 3: {
                AppServiceConnection host = (AppServiceConnection)this.target;
                AppServiceConnection.handleEvent(host, (ServiceCommand)this.payload);
                // After the command is handled, the pending reference is cleared, the app
                // disconnects, and a TaskRunnable3 of type 2 is posted to it.
                host.pending = null;
                MeasurementApp app = host.app;
                app.checkInitialized();
                app.disconnect();
                app.post(new TaskRunnable3(2, app, null));
                return;
            }
            case 4:
                // Under the connection's lock, connecting is cleared, and the service is installed
                // only if the app is not already connected, after which queued work is flushed.
                synchronized((AppServiceConnection)this.target) {
                    ((AppServiceConnection)this.target).connecting = false;
                    if(!((AppServiceConnection)this.target).app.isConnected()) {
                        ((AppServiceConnection)this.target).app.getLogger().info.log("Connected to remote service");
                        MeasurementApp app = ((AppServiceConnection)this.target).app;
                        IMeasurementService service = (IMeasurementService)this.payload;
                        app.checkInitialized();
                        AppUtils.checkNotNull(service);
                        app.service = service;
                        app.onConnected();
                        app.flushQueue();
                    }
                    return;
                }
            case 5: {
                AppMeasurementCore core = (AppMeasurementCore)this.payload;
                core.assertInitialized();
                Runnable task = (Runnable)this.target;
                core.checkOpen();
                // pendingTasks is created on first use, then the task is appended and drainPending
                // works through the queue.
                if(core.pendingTasks == null) {
                    core.pendingTasks = new ArrayList<>();
                }

                core.pendingTasks.add(task);
                core.drainPending();
                return;
            }
            case 6: {
                ((AppComponents)this.payload).getClock();
                if(AppUtils.isMainThread()) {
                    ((AppComponents)this.payload).getExecutor().postOnMainThread(this);
                } else {
                    // pendingTime is read and cleared before execute, so each nonzero value runs
                    // the work once; e.g. 500 becomes 0 and execute runs, and a second run sees 0
                    // and skips.
                    boolean pending = ((ScheduledWork)this.target).pendingTime != 0L;
                    ((ScheduledWork)this.target).pendingTime = 0L;
                    if(pending) {
                        ((ScheduledWork)this.target).execute();
                    }
                }
                return;
            }
            case 7: {
                Object completion = this.target;

                Task next;
                try {
                    next = (Task)((ForwardingCompletion)completion).continuation.continueWith((Task)this.payload);
                } catch (TaskException e) {
                    // A TaskException wrapping an Exception fails the forwarded task with that
                    // cause; any other cause, or none, fails it with the TaskException itself.
                    if(e.getCause() instanceof Exception) {
                        ((ForwardingCompletion)completion).task.setException((Exception)e.getCause());
                        return;
                    }
                    ((ForwardingCompletion)completion).task.setException(e);
                    return;
                } catch (Exception e) {
                    ((ForwardingCompletion)completion).task.setException(e);
                    return;
                }

                // A null continuation result fails with NullPointerException; otherwise the
                // forwarding completion follows failure, success and cancellation of the next task
                // on Tasks.UI_EXECUTOR.
                if(next == null) {
                    ((ForwardingCompletion)completion).onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    MainThreadExecutor executor = Tasks.UI_EXECUTOR;
                    ForwardingCompletion forwarding = (ForwardingCompletion)completion;
                    next.addOnFailureListener(executor, forwarding);
                    next.addOnSuccessListener(executor, forwarding);
                    next.addOnCanceledListener(executor, forwarding);
                }
                return;
            }
            case 8:
                this.dispatchResult();
                return;
            case 9: {
                Map.Entry entry = (Map.Entry)this.payload;
                EventDispatch event = (EventDispatch)this.target;
                ((EventListener)entry.getKey()).handle(event);
                return;
            }
            default: {
                // Any other code, including out-of-range ones, handles a push intent; 3 is
                // Log.DEBUG, so the message shows only when debug logging is on for the tag.
                if(Log.isLoggable("EnhancedIntentService", 3)) {
                    Log.d("EnhancedIntentService", "bg processing of the intent starting now");
                }

                ((PushService)this.target).handler.handle(((PendingTimeout)this.payload).intent);
                ((PendingTimeout)this.payload).finish();
                return;
            }
        }
    }

    /**
     * Stores the entry as payload and the event as target, matching the casts in case 9.
     */
    public TaskRunnable2(Map.Entry entry, EventDispatch event) {
        this.type = 9;
        this.payload = entry;
        this.target = event;
    }

    /**
     * Components go into payload, where case 6 reads them; target holds the object that type acts
     * on.
     */
    public TaskRunnable2(AppComponents components, Object target, int type) {
        this.type = type;
        this.payload = components;
        this.target = target;
    }
}
