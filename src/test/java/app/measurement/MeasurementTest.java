/*
 * Tests the measurement runtime directly under Robolectric. The areas covered are start-up and
 * preference migration, sessions across activity pause and resume, the install referrer becoming a
 * campaign event, the service connection, flag lookup through a Gservices content provider, and
 * push helpers that finish pending broadcasts. Much of the work runs on
 * MeasurementContext.executor. The tests synchronise by submitting a task, often an empty one,
 * with onWorker after each action and idling the main looper until it is done.
 */
package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.internal.measurement.InstallReferrerService;
import com.google.android.gms.measurement.AppMeasurementService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.StandIn;
import app.util.PackageHelperHolder;
import app.model.Flag;
import app.push.IidThreadFactory;
import app.push.PendingTimeout;
import app.push.PushService;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
    Context app;

    @Before
    public void setUp() {
        // The package helper is set to null before each test so a value left by an earlier test is
        // not reused.
        app = RuntimeEnvironment.getApplication();
        PackageHelperHolder.INSTANCE.packageHelper = null;
        // normal permissions that an install grants
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
    }

    /** Measurement started as the analytics entry starts it, with its start-up done. */
    MeasurementContext started() throws Exception {
        // Created with a null second argument, then started. The empty task waits for start-up
        // work queued by start.
        MeasurementContext measurement = MeasurementContext.getInstance(app, null);
        measurement.start();
        onWorker(measurement, () -> { });
        return measurement;
    }

    /**
     * done.get after the wait rethrows any exception from the task, so a failing task fails the
     * test instead of going unnoticed.
     */
    static void onWorker(MeasurementContext measurement, Runnable task) throws Exception {
        Future<?> done = measurement.executor.submit(task);
        // The main looper is idled while waiting, so work the task posts to the main thread can
        // run.
        StandIn.await(done::isDone);
        done.get();
    }

    @Test
    public void startUpClearsThePreferencesWhenTheAppIdChangesKeepingMeasurementEnabled() throws Exception {
        // Seeds an old app id, measurement enabled and a campaign time, to see which of them
        // start-up keeps.
        SharedPreferences prefs = app.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("gmp_app_id", "1:0:android:vecchio").putBoolean("measurement_enabled", true)
                .putLong("last_campaign_time", 5).apply();
        MeasurementContext measurement = started();
        assertTrue(measurement.initialized);
        assertTrue(measurement.deviceInfo.initialized);
        // The old id is replaced by the current one and last_campaign_time is dropped, while
        // measurement_enabled stays true.
        assertEquals("1:0:android:0", prefs.getString("gmp_app_id", null));
        assertTrue(prefs.getBoolean("measurement_enabled", false));
        assertFalse(prefs.contains("last_campaign_time"));
        assertTrue(measurement.eventManager.collecting);

        AnalyticsDatabase store = new AnalyticsDatabase(measurement);
        // service(app) returns the UploadManager behind AppMeasurementService. resetData through
        // the proxy is then expected to empty the event store.
        UploadManager service = AppMeasurementService.service(app);
        // logEvent runs on the worker, but its write can land later, hence the separate wait for a
        // stored event.
        onWorker(measurement, () -> measurement.eventManager.logEvent("app", "prova", null));
        StandIn.await(() -> !store.readEvents(app.getPackageName()).isEmpty());
        new MeasurementServiceProxy(service).resetData(measurement.measurementApp.buildMetadata(false));
        StandIn.await(() -> store.readEvents(app.getPackageName()).isEmpty());
        // One more worker round lets queued reset work finish. The app's row must still exist
        // afterwards.
        onWorker(measurement, () -> { });
        assertNotNull(store.readApp(app.getPackageName()));
    }

    /**
     * Counts stored events with exactly this name for the app's package.
     */
    long count(AnalyticsDatabase store, String event) {
        return store.readEvents(app.getPackageName()).stream().filter(e -> e.name.equals(event)).count();
    }

    @Test
    public void activitiesOpenSessionsAndOnlyAResumeAfterTheTimeoutStartsANewOne() throws Exception {
        MeasurementContext measurement = started();
        MeasurementEngine engine = AppMeasurementService.service(app).engine;
        CampaignState prefs = measurement.campaignState;
        AnalyticsDatabase store = new AnalyticsDatabase(measurement);
        // Building the activity through setup triggers the resume handling: resumeTime is set and
        // a new session is flagged.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        onWorker(measurement, () -> { });
        assertTrue(engine.resumeTime != 0);
        assertTrue(prefs.startNewSession.startNewSession);
        // Advancing the main looper's clock by sessionLength lets the delayed session start run.
        // It logs one _s event and clears the flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(prefs.sessionLength.get()));
        StandIn.await(() -> count(store, "_s") == 1);
        assertFalse(prefs.startNewSession.startNewSession);

        // Pausing adds the time since sessionStart to totalTime. For example, before 1000, pause
        // at 5000 and sessionStart 4000 give 1000 + 5000 - 4000 = 2000.
        long before = prefs.totalTime.get();
        screen.pause();
        onWorker(measurement, () -> { });
        long pause = prefs.lastPauseTime.get();
        assertEquals(before + pause - engine.sessionStart, prefs.totalTime.get());
        // Running the runnable directly sets the timer's lastUpdate to the pause time.
        new TimestampRunnable(engine.sessionTimer, pause).run();
        assertEquals(pause, engine.sessionTimer.lastUpdate);

        // A resume inside the timeout keeps the session: no new session is flagged, sessionWork
        // has nothing pending, and hourlyWork is scheduled.
        screen.resume();
        onWorker(measurement, () -> { });
        assertFalse(prefs.startNewSession.startNewSession);
        assertEquals(0, engine.sessionWork.pendingTime);
        assertTrue(engine.hourlyWork.pendingTime != 0);

        // The timeout is cut to 50 ms and the pause lasts 100 ms, so the next resume exceeds it. A
        // new session is flagged, and after sessionLength more of looper time a second _s is
        // logged.
        prefs.sessionTimeout.set(50);
        screen.pause();
        onWorker(measurement, () -> { });
        Thread.sleep(100);
        screen.resume();
        onWorker(measurement, () -> { });
        assertTrue(prefs.startNewSession.startNewSession);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(prefs.sessionLength.get()));
        StandIn.await(() -> count(store, "_s") == 2);
    }

    @Test
    public void installReferrerBecomesOneCampaignEvent() throws Exception {
        // Click time 1700000000 and a second time 1700000100, both in seconds. The assertions
        // below expect both in milliseconds.
        InstallReferrerService.setReferrer("utm_source=giornale&utm_medium=cpc&utm_campaign=autunno", 1_700_000_000L, 1_700_000_100L);
        try {
            MeasurementContext measurement = started();
            AnalyticsDatabase store = new AnalyticsDatabase(measurement);
            // Start-up itself reports the referrer, producing exactly one _cmp event.
            StandIn.await(() -> count(store, "_cmp") == 1);
            // the same referrer reported again is not a new campaign
            measurement.referrerReporter.reportReferrer(app.getPackageName());
            // Two barrier rounds give the repeated report, and any work it queues on the executor,
            // time to finish before counting.
            onWorker(measurement, () -> { });
            onWorker(measurement, () -> { });
            assertEquals(1, count(store, "_cmp"));
            UserProperty campaign = store.readEvents(app.getPackageName()).stream().filter(e -> e.name.equals("_cmp")).findFirst().get();
            assertEquals("autunno", campaign.params.params.getString("campaign"));
            // click_timestamp is stored as a string of milliseconds: 1700000000 × 1000 =
            // 1700000000000.
            assertEquals("1700000000000", campaign.params.params.getString("click_timestamp"));
            // lastCampaignTime keeps the other time, also multiplied by 1000: 1700000100 × 1000.
            assertEquals(1_700_000_100_000L, measurement.campaignState.lastCampaignTime.get());
        } finally {
            // later starts in this JVM find no referrer
            InstallReferrerService.setReferrer(null, 0, 0);
        }
    }

    @Test
    public void appInstanceIdIsStoredAndTheServiceConnectionIsKeptUp() throws Exception {
        MeasurementContext measurement = started();
        MeasurementApp client = measurement.measurementApp;
        // The instance id is stored asynchronously. Once it is set, the event manager must expose
        // the same value.
        StandIn.await(() -> measurement.campaignState.appInstanceIdPref.value != null);
        assertEquals(measurement.campaignState.appInstanceIdPref.value, measurement.eventManager.appInstanceId.get());
        assertTrue(client.isConnected());

        // After IDLE_MILLIS of looper time with no work, the client disconnects on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MeasurementApp.IDLE_MILLIS));
        StandIn.await(() -> !client.isConnected());

        // Submitting any task brings the connection back.
        client.submit(() -> { });
        StandIn.await(client::isConnected);
        // A disconnect reported by the system is followed by a reconnect once the worker has run.
        client.connection.onServiceDisconnected(null);
        onWorker(measurement, () -> { });
        assertTrue(client.isConnected());
        // BindTimeoutTask with 0, run on the worker, still leaves the client connected.
        onWorker(measurement, new BindTimeoutTask(client.connection, 0));
        onWorker(measurement, () -> { });
        assertTrue(client.isConnected());
    }

    /** Gservices as a content provider that knows one key. */
    public static final class Gservices extends ContentProvider {
        /**
         * Counts every query call, so the flag test can tell a cached read from a new query.
         */
        static int queries;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            queries++;
            MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
            // Answers by the first selection argument only: measurement.upload gives "true" and
            // measurement.rotto gives "forse". Any other key returns the two columns with no row.
            String value = args[0].equals("measurement.upload") ? "true" : args[0].equals("measurement.rotto") ? "forse" : null;
            if (value != null) {
                cursor.addRow(new Object[] {args[0], value});
            }
            return cursor;
        }

        /**
         * getType and the write methods do nothing; the tests only query.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void flagReadsItsKeyThroughTheGservicesCache() throws Exception {
        Robolectric.setupContentProvider(Gservices.class, "com.google.android.gsf.gservices");
        started();
        // Reset after start, so queries made during start-up are not counted.
        Gservices.queries = 0;
        assertEquals(true, new Flag("measurement.upload").load());
        assertEquals(true, new Flag("measurement.upload").load());
        // Two loads of the same key make one query, so the second is served from the cache.
        assertEquals(1, Gservices.queries);
        // A value other than true ("forse") and a key with no row both load as false.
        assertEquals(false, new Flag("measurement.rotto").load());
        assertEquals(false, new Flag("measurement.assente").load());
    }

    @Test
    public void pushHelpersFinishTheBroadcastOnceAndNameTheirThreads() throws Exception {
        // The first broadcast's goAsync result goes to index 0, the second's to index 1.
        BroadcastReceiver.PendingResult[] result = new BroadcastReceiver.PendingResult[2];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[result[0] == null ? 0 : 1] = goAsync();
            }
        }, new IntentFilter("prova.push"));
        // Both results stay pending until something finishes them; idling the looper delivers the
        // two broadcasts.
        app.sendBroadcast(new Intent("prova.push"));
        app.sendBroadcast(new Intent("prova.push"));
        shadowOf(Looper.getMainLooper()).idle();

        // the timeout comes after 100 ms instead of 9 s (after the constructor, as 9 s would)
        ScheduledThreadPoolExecutor soon = new ScheduledThreadPoolExecutor(1, IidThreadFactory.instance) {
            @Override
            public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
                // Every schedule call runs after 100 ms, whatever delay it asked for.
                return super.schedule(command, 100, TimeUnit.MILLISECONDS);
            }
        };
        // When the timeout fires it finishes result[0]: finished becomes true and that pending
        // result's future completes.
        PendingTimeout timeout = new PendingTimeout(new Intent("prova.push"), result[0], soon);
        StandIn.await(() -> timeout.finished);
        assertTrue(shadowOf(result[0]).getFuture().isDone());
        // The shared thread factory gives each new thread the same fixed name.
        assertEquals("firebase-iid-executor", IidThreadFactory.instance.newThread(() -> { }).getName());

        Intent[] handled = new Intent[1];
        // This one gets a plain executor with its real delay, so its timeout does not fire during
        // the test. TaskRunnable2 must finish it instead.
        PendingTimeout second = new PendingTimeout(new Intent("prova.push"), result[1], new ScheduledThreadPoolExecutor(1));
        // Running the task hands the intent to PushService's handler and marks second finished.
        new TaskRunnable2(10, new PushService(intent -> handled[0] = intent), second).run();
        assertEquals("prova.push", handled[0].getAction());
        assertTrue(second.finished);
        // finish is called again after finished is already true, and the test expects no
        // exception. soon is then shut down to stop its thread.
        second.finish();
        soon.shutdown();
    }
}
