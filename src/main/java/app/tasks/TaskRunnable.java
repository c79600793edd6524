/*
 * Runs one of several unrelated jobs chosen by the kind passed at construction, with primary and
 * secondary holding the objects each job works on. Kind 0 examines a sign-in response and its
 * account resolution. Kind 1 performs one-time startup of a measurement context on its worker
 * thread, ending in either diagnostics or app-id reconciliation and collection start. Kind 2 wipes
 * stored analytics rows for one app and rebuilds its metadata from the package manager. Kind 3
 * reacts to a measurement service disconnect, kind 4 delivers a completed task to a listener, and
 * any other kind logs a slow-intent warning and releases a pending timeout.
 */
package app.tasks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;
import android.util.Log;


import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.common.ConnectionStatus;
import app.internal.AccountAccessor;
import app.internal.AccountResolution;
import app.measurement.AnalyticsDatabase;
import app.measurement.AppLogger;
import app.measurement.AppMetadata;
import app.measurement.CampaignState;
import app.measurement.ConfigStorage;
import app.measurement.DeviceInfo;
import app.measurement.EventManager;
import app.measurement.FeatureFlags;
import app.measurement.LogSink;
import app.measurement.LongPreference;
import app.measurement.MeasurementApp;
import app.measurement.MeasurementContext;
import app.measurement.MeasurementEngine;
import app.measurement.MeasurementExecutor;
import app.measurement.MeasurementFlags;
import app.measurement.MessageStore;
import app.measurement.ReceiverChecker;
import app.measurement.ReferrerParser;
import app.measurement.ReferrerSession;
import app.measurement.SafeAppId;
import app.measurement.AppServiceConnection;
import app.measurement.StringPreference;
import app.measurement.UploadManager;
import app.push.PendingTimeout;
import app.signin.SignInResponse;
import app.util.AppUtils;
import app.util.PackageHelperHolder;
import tasks.CompleteTaskListenerCompletion;
import tasks.Task;

public final class TaskRunnable implements Runnable {

  /**
   * Selects the branch of run; 0 to 4 have their own cases, and every other value, including the 5
   * set by the Intent constructor, reaches the default timeout branch.
   */
  public final int kind;
  /**
   * Object the chosen branch operates on; run casts it unchecked, so a value whose type does not
   * match the kind fails with ClassCastException.
   */
  public final Object primary;
  /**
   * Argument for the chosen branch, cast unchecked in run just like primary.
   */
  public final Object secondary;

  /**
   * The caller must pair the kind with operand types that match what that case casts them to.
   */
  public TaskRunnable(int i, Object first, Object second) {
    this.kind = i;
    this.primary = first;
    this.secondary = second;
  }

  /**
   * The parameter order is reversed relative to the fields: the intent becomes primary and the
   * timeout becomes secondary, which is the layout the default branch reads.
   */
  public TaskRunnable(PendingTimeout pendingTimeout, Intent intent) {
    this.kind = 5;
    this.secondary = pendingTimeout;
    this.primary = intent;
  }

  /**
   * Each call executes exactly one branch; no state is kept between calls except what the operands
   * themselves hold.
   */
  public final void run() {
    switch (this.kind) {
      case 0:
        SignInCoordinator signInCoordinator = (SignInCoordinator) this.primary;
        SignInResponse response = (SignInResponse) this.secondary;
        signInCoordinator.getClass();
        // Only a zero outer status code goes on to inspect the nested account resolution.
        if (response.connectionStatus.statusCode != 0) {
          throw null;
        }
        AccountResolution resolution = response.resolution;
        ConnectionStatus status = resolution.status;
        // A zero inner status means the account lookup succeeded, so the binder is probed for a
        // local accessor implementation.
        if (status.statusCode == 0) {
          IBinder iBinder = resolution.accountBinder;
          if (iBinder != null) {
            // queryLocalInterface yields an object only for a binder living in this process under
            // that descriptor; for a remote binder it returns null, and the instanceof test fails.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            if (queryLocalInterface instanceof AccountAccessor) {
              AccountAccessor accountAccessor = (AccountAccessor) queryLocalInterface;
            }
          }
          throw null;
        }
        // Reached when the outer sign-in succeeded but the inner resolution failed; the status
        // text is logged at wtf level with a fresh Exception so the call stack is recorded.
        String valueOf = String.valueOf(status);
        // Capacity 48 equals the length of the fixed prefix appended next, so the builder needs no
        // growth for the prefix.
        StringBuilder sb = new StringBuilder(valueOf.length() + 48);
        sb.append("Sign-in succeeded with resolve account failure: ");
        sb.append(valueOf);
        Log.wtf("SignInCoordinator", sb.toString(), new Exception());
        throw null;
      case 1:
        // Startup order matters: four new components are built, then three existing ones are
        // initialized in a nested chain, then hints are logged, and finally the upload-possible
        // check decides between diagnostics and app-id reconciliation.
        MeasurementContext measurementContext = (MeasurementContext) this.primary;
        MeasurementExecutor measurementExecutor = measurementContext.executor;
        // The executor must be started and this code must be on its thread; the preference and
        // database work further down also calls checkOnWorkerThread.
        MeasurementContext.requireStarted(measurementExecutor);
        measurementExecutor.checkOnWorkerThread();
        String version = MeasurementFlags.versionFlag.get();
        // Each new component runs initialize before it is stored in the context, so the context
        // field is set only after initialize returns.
        DeviceInfo deviceInfo = new DeviceInfo(measurementContext);
        deviceInfo.initialize();
        measurementContext.deviceInfo = deviceInfo;
        ConfigStorage configStorage = new ConfigStorage(measurementContext);
        configStorage.initialize();
        measurementContext.configStorage = configStorage;
        MessageStore messageStore = new MessageStore(measurementContext);
        messageStore.initialize();
        measurementContext.messageStore = messageStore;
        MeasurementApp measurementApp = new MeasurementApp(measurementContext);
        measurementApp.initialize();
        measurementContext.measurementApp = measurementApp;
        ReferrerParser referrerParser = measurementContext.referrerParser;
        // The three nested checks each demand an uninitialized component; success runs
        // onInitialize, bumps the owner's initializedComponents counter and sets the flag, while
        // an already set flag ends in the matching Can't initialize twice exception.
        if (!referrerParser.initialized) {
          referrerParser.onInitialize();
          referrerParser.owner.initializedComponents++;
          referrerParser.initialized = true;
          CampaignState campaignState = measurementContext.campaignState;
          if (!campaignState.initialized) {
            campaignState.onInitialize();
            campaignState.owner.initializedComponents++;
            campaignState.initialized = true;
            // The referrer session is created only after campaign state has initialized, and
            // before the config storage stage.
            measurementContext.referrerSession = new ReferrerSession(measurementContext);
            if (!configStorage.initialized) {
              configStorage.onInitialize();
              configStorage.owner.initializedComponents++;
              configStorage.initialized = true;
              AppLogger appLogger = measurementContext.logger;
              MeasurementContext.requireStarted(appLogger);
              measurementContext.featureFlags.ensureConfigured();
              LogSink logSink = appLogger.info;
              logSink.logValue(13001L, "App measurement is starting up, version");
              MeasurementContext.requireStarted(appLogger);
              logSink.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
              configStorage.checkInitialized();
              String packageName = configStorage.packageName;
              // The debug hint is logged only when no app id was configured up front; a package
              // matching the debug app setting gets instructions to turn debug mode off, any other
              // gets instructions to turn it on.
              if (TextUtils.isEmpty(measurementContext.configuredAppId)) {
                boolean isDebugApp = false;
                if (!TextUtils.isEmpty(packageName)) {
                  String debugApp = referrerParser.getSettings().getDebugApp();
                  referrerParser.ensureConfigured();
                  isDebugApp = debugApp.equals(packageName);
                }
                String message;
                if (isDebugApp) {
                  MeasurementContext.requireStarted(appLogger);
                  message = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
                } else {
                  MeasurementContext.requireStarted(appLogger);
                  String packageNameText = String.valueOf(packageName);
                  // String.valueOf turns a null package name into the text null, so only an empty
                  // name gets the bare command; a name like com.example.app is appended after the
                  // trailing space.
                  if (packageNameText.length() == 0) {
                    message = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ";
                  } else {
                    String prefix = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ";
                    message = prefix.concat(packageNameText);
                  }
                }
                logSink.log(message);
              }
              MeasurementContext.requireStarted(appLogger);
              appLogger.debug.log("Debug-level message logging enabled");
              // A mismatch between expected and counted components is only logged as an error;
              // startup still continues and marks the context initialized.
              if (measurementContext.expectedComponents != measurementContext.initializedComponents) {
                MeasurementContext.requireStarted(appLogger);
                appLogger.error.logArgs(measurementContext.expectedComponents, measurementContext.initializedComponents, "Not all components initialized");
              }
              measurementContext.initialized = true;
              MeasurementContext.requireStarted(measurementExecutor);
              measurementExecutor.checkOnWorkerThread();
              MeasurementContext.requireComponent(campaignState);
              LongPreference firstSeenTime = campaignState.firstSeenTime;
              // A stored zero means unset, so the first-seen time is written once from the clock
              // and kept on later startups.
              if (firstSeenTime.get() == 0) {
                firstSeenTime.set(measurementContext.clock.currentTimeMillis());
              }
              LongPreference firstOpenTime = campaignState.firstOpenTime;
              long longValue = firstOpenTime.get();
              long startTime = measurementContext.startTime;
              // First open time is persisted as this context's start time only when unset; the
              // app-id change path below resets it to the same value.
              if (longValue == 0) {
                MeasurementContext.requireStarted(appLogger);
                appLogger.verbose.logValue(startTime, "Persisting first open");
                firstOpenTime.set(startTime);
              }
              FeatureFlags featureFlags = measurementContext.featureFlags;
              // When uploading is impossible and measurement is enabled, each missing permission
              // or component is logged, then a summary error; with measurement disabled nothing is
              // logged, and in both cases startup ends.
              if (!measurementContext.isUploadPossible()) {
                if (measurementContext.isMeasurementEnabled()) {
                  MeasurementContext.requireComponent(referrerParser);
                  if (!referrerParser.hasPermission("android.permission.INTERNET")) {
                    MeasurementContext.requireStarted(appLogger);
                    appLogger.error.log("App is missing INTERNET permission");
                  }
                  if (!referrerParser.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                    MeasurementContext.requireStarted(appLogger);
                    appLogger.error.log("App is missing ACCESS_NETWORK_STATE permission");
                  }
                  Context context = measurementContext.context;
                  // Receiver and service registration checks are skipped for instant apps and when
                  // flags report the service disabled.
                  if (!PackageHelperHolder.getPackageHelper(context).isCallerInstantApp() && !featureFlags.isServiceDisabled()) {
                    if (!ReceiverChecker.isReceiverEnabled(context)) {
                      MeasurementContext.requireStarted(appLogger);
                      appLogger.error.log("AppMeasurementReceiver not registered/enabled");
                    }
                    if (!ReferrerParser.isServiceEnabled(context)) {
                      MeasurementContext.requireStarted(appLogger);
                      appLogger.error.log("AppMeasurementService not registered/enabled");
                    }
                  }
                  MeasurementContext.requireStarted(appLogger);
                  appLogger.error.log("Uploading is not possible. App measurement disabled");
                }
              } else {
                ConfigStorage config = measurementContext.getConfigStorage();
                config.checkInitialized();
                boolean empty = TextUtils.isEmpty(config.gmpAppId);
                StringPreference savedValue = campaignState.savedValue;
                // hasAppId is true when either the gmp or the admob id is non-empty; with both
                // empty the id reconciliation is skipped.
                boolean hasAppId = true;
                if (empty) {
                  config = measurementContext.getConfigStorage();
                  config.checkInitialized();
                  if (TextUtils.isEmpty(config.admobAppId)) {
                    hasAppId = false;
                  }
                }
                if (hasAppId) {
                  measurementContext.verifyReady();
                  config = measurementContext.getConfigStorage();
                  config.checkInitialized();
                  String gmpAppId = config.gmpAppId;
                  campaignState.checkOnWorkerThread();
                  String string = campaignState.getSharedPreferences().getString("gmp_app_id", null);
                  config = measurementContext.getConfigStorage();
                  config.checkInitialized();
                  String admobAppId = config.admobAppId;
                  campaignState.checkOnWorkerThread();
                  // Current config ids are compared with the pair persisted on an earlier startup;
                  // when appIdsChanged reports a difference, collection preferences, optionally
                  // local messages, the service connection and first open time are all reset.
                  if (ReferrerParser.appIdsChanged(gmpAppId, string, admobAppId, campaignState.getSharedPreferences().getString("admob_app_id", null))) {
                    MeasurementContext.requireStarted(appLogger);
                    appLogger.info.log("Rechecking which service to use due to a GMP App Id change");
                    campaignState.checkOnWorkerThread();
                    AppLogger logger = campaignState.getLogger();
                    logger.verbose.log("Clearing collection preferences.");
                    // Only measurement_enabled survives the clear: its value, defaulting to true,
                    // is read first and written back afterwards, and only if the key existed, so a
                    // stored false stays false and an absent key stays absent.
                    boolean contains = campaignState.getSharedPreferences().contains("measurement_enabled");
                    boolean measurementEnabledSetting = true;
                    if (contains) {
                      campaignState.checkOnWorkerThread();
                      measurementEnabledSetting = campaignState.getSharedPreferences().getBoolean("measurement_enabled", true);
                    }
                    SharedPreferences.Editor clearEditor = campaignState.getSharedPreferences().edit();
                    clearEditor.clear();
                    clearEditor.apply();
                    if (contains) {
                      campaignState.checkOnWorkerThread();
                      logger.verbose.logValue(measurementEnabledSetting, "Setting measurementEnabled");
                      SharedPreferences.Editor enabledEditor = campaignState.getSharedPreferences().edit();
                      enabledEditor.putBoolean("measurement_enabled", measurementEnabledSetting);
                      enabledEditor.apply();
                    }
                    // Local message rows are deleted only with resetLocalDataFlag on; a
                    // SQLiteException is logged and the reset continues.
                    if (featureFlags.isEnabled(null, MeasurementFlags.resetLocalDataFlag)) {
                      MeasurementContext.requireService(measurementContext.messageStore);
                      messageStore.checkReady();
                      messageStore.checkOnWorkerThread();
                      try {
                        int deletedMessages = messageStore.getDatabase().delete("messages", null, null);
                        if (deletedMessages > 0) {
                          messageStore.getLogger().verbose.logValue(deletedMessages, "Reset local analytics data. records");
                        }
                      } catch (SQLiteException e) {
                        messageStore.getLogger().error.logValue(e, "Error resetting local analytics data. error");
                      }
                    }
                    // Disconnect then reconnect rebuilds the service connection after the id
                    // change; afterwards first open time is reset to this start time and the saved
                    // campaign value cleared.
                    measurementApp.disconnect();
                    measurementApp.reconnect();
                    firstOpenTime.set(startTime);
                    savedValue.set(null);
                  }
                  // Current ids are persisted whenever an id is present, changed or not, so the
                  // next startup compares against these values.
                  config = measurementContext.getConfigStorage();
                  config.checkInitialized();
                  String newGmpAppId = config.gmpAppId;
                  campaignState.checkOnWorkerThread();
                  SharedPreferences.Editor gmpEditor = campaignState.getSharedPreferences().edit();
                  gmpEditor.putString("gmp_app_id", newGmpAppId);
                  gmpEditor.apply();
                  config = measurementContext.getConfigStorage();
                  config.checkInitialized();
                  String newAdmobAppId = config.admobAppId;
                  campaignState.checkOnWorkerThread();
                  SharedPreferences.Editor admobEditor = campaignState.getSharedPreferences().edit();
                  admobEditor.putString("admob_app_id", newAdmobAppId);
                  admobEditor.apply();
                  config = measurementContext.getConfigStorage();
                  config.checkInitialized();
                  String configPackageName = config.packageName;
                  // First-open handling runs only when firstOpenFlag is enabled for this package.
                  if (featureFlags.isEnabled(configPackageName, MeasurementFlags.firstOpenFlag)) {
                    measurementContext.firstOpenHandler.handleFirstOpen(startTime);
                  }
                }
                EventManager eventManager = measurementContext.eventManager;
                MeasurementContext.requireService(eventManager);
                // Load the stored value once and cache it
                if (!savedValue.loaded) {
                  savedValue.loaded = true;
                  savedValue.value = savedValue.store.getSharedPreferences().getString(savedValue.key, null);
                }
                // The cached value, possibly null, is pushed to the event manager before the
                // app-id check below, so it is set even when startup returns early.
                eventManager.currentValue.set(savedValue.value);
                config = measurementContext.getConfigStorage();
                config.checkInitialized();
                // With neither id present, startup stops here: no deferred setting, no collection
                // start and no metadata task.
                if (TextUtils.isEmpty(config.gmpAppId)) {
                  config = measurementContext.getConfigStorage();
                  config.checkInitialized();
                  if (TextUtils.isEmpty(config.admobAppId)) {
                    return;
                  }
                }
                boolean measurementEnabled = measurementContext.isMeasurementEnabled();
                // The deferred setting is written only when neither preferences nor flags already
                // hold one, as the inverse of measurementEnabled: enabled true stores false.
                if (!campaignState.cachedPreferences.contains("deferred_analytics_collection") && !featureFlags.hasDeferredSetting()) {
                  boolean deferred = !measurementEnabled;
                  campaignState.checkOnWorkerThread();
                  AppLogger logger = campaignState.getLogger();
                  logger.verbose.logValue(deferred, "Updating deferred analytics collection");
                  SharedPreferences.Editor deferredEditor = campaignState.getSharedPreferences().edit();
                  deferredEditor.putBoolean("deferred_analytics_collection", deferred);
                  deferredEditor.apply();
                }
                config = measurementContext.getConfigStorage();
                config.checkInitialized();
                if (featureFlags.isEnabled(config.packageName, MeasurementFlags.collectionUpdateFlag)) {
                  measurementContext.updateCollection(false);
                }
                config = measurementContext.getConfigStorage();
                config.checkInitialized();
                String collectionPackageName = config.packageName;
                // Collection starts unless it is deferred for this package while measurement is
                // disabled.
                if (!featureFlags.isCollectionDeferred(collectionPackageName) || measurementEnabled) {
                  MeasurementContext.requireService(eventManager);
                  eventManager.startCollection();
                }
                MeasurementContext.requireService(measurementContext.measurementApp);
                AtomicReference atomicReference = new AtomicReference();
                measurementApp.checkOnWorkerThread();
                measurementApp.checkInitialized();
                // A metadata snapshot built with argument false is submitted to the app together
                // with a new AtomicReference; app.measurement.TaskRunnable is a separate class
                // from this one.
                measurementApp.submit(new app.measurement.TaskRunnable(measurementApp, atomicReference, measurementApp.buildMetadata(false), 2));
              }
              return;
            }
            throw new IllegalStateException("Can't initialize twice");
          }
          throw new IllegalStateException("Can't initialize twice");
        }
        // Reached when referrerParser was already initialized; the two throws above belong to
        // configStorage (innermost) and campaignState.
        throw new IllegalStateException("Can't initialize twice");
      case 2:
        // Reset flow: snapshot pending items, delete every row for the app id across nine tables,
        // rebuild the app's metadata from the package manager, then pass it to the engine's reset
        // handler.
        UploadManager uploadManager = (UploadManager) this.primary;
        uploadManager.engine.checkStarted();
        MeasurementEngine engine = uploadManager.engine;
        AppMetadata appMetadata = (AppMetadata) this.secondary;
        // The pending items are copied into a fresh list before the reset, so later changes to
        // pendingItems do not alter the copy.
        if (engine.pendingItems != null) {
          engine.pendingCopy = new ArrayList();
          engine.pendingCopy.addAll(engine.pendingItems);
        }
        AnalyticsDatabase database = engine.getDatabase();
        String resetAppId = appMetadata.appId;
        // The app id must be non-empty, and the deletes must run on the database's worker thread
        // once it is ready.
        AppUtils.checkNotEmpty(resetAppId);
        database.checkOnWorkerThread();
        database.checkReady();
        try {
          SQLiteDatabase db = database.getWritableDatabase();
          String[] selectionArgs = {resetAppId};
          // Per-table delete counts are summed, e.g. one app row plus three events and nothing
          // else gives 4 in the log; a total of zero logs nothing.
          int delete = db.delete("apps", "app_id=?", selectionArgs) + db.delete("events", "app_id=?", selectionArgs) + db.delete("user_attributes", "app_id=?", selectionArgs) + db.delete("conditional_properties", "app_id=?", selectionArgs) + db.delete("raw_events", "app_id=?", selectionArgs) + db.delete("raw_events_metadata", "app_id=?", selectionArgs) + db.delete("queue", "app_id=?", selectionArgs) + db.delete("audience_filter_values", "app_id=?", selectionArgs) + db.delete("main_event_params", "app_id=?", selectionArgs);
          if (delete > 0) {
            database.getLogger().verbose.logArgs(resetAppId, delete, "Reset analytics data. app, records");
          }
        } catch (SQLiteException e) {
          AppLogger databaseLogger = database.getLogger();
          SafeAppId safeAppId = AppLogger.safeAppId(resetAppId);
          databaseLogger.error.logArgs(safeAppId, e, "Error resetting analytics data. appId, error");
        }
        MeasurementContext resetContext = engine.measurementContext;
        Context appContext = resetContext.context;
        String appId = appMetadata.appId;
        String instanceId = appMetadata.instanceId;
        boolean forceCollection = appMetadata.forceCollection;
        boolean trackingEnabled = appMetadata.trackingEnabled;
        boolean sharingEnabled = appMetadata.sharingEnabled;
        String extraConfig = appMetadata.extraConfig;
        PackageManager packageManager = appContext.getPackageManager();
        FeatureFlags resetFlags = resetContext.featureFlags;
        AppLogger resetLogger = resetContext.logger;
        AppMetadata newMetadata = null;
        // A null PackageManager leaves newMetadata null, and that null is still handed to
        // handleReset when the collection condition below holds.
        if (packageManager == null) {
          MeasurementContext.requireStarted(resetLogger);
          resetLogger.error.log("PackageManager is null, can not log app install information");
        } else {
          String installerName = "Unknown";
          try {
            // getInstallerPackageName throws IllegalArgumentException for an unknown package;
            // installerName then keeps Unknown.
            installerName = packageManager.getInstallerPackageName(appId);
          } catch (IllegalArgumentException unused) {
            MeasurementContext.requireStarted(resetLogger);
            resetLogger.error.logValue(AppLogger.safeAppId(appId), "Error retrieving installer package name. appId");
          }
          // A null installer becomes manual_install and one specific installer package becomes an
          // empty string; any other name is kept unchanged.
          if (installerName == null) {
            installerName = "manual_install";
          } else if ("com.android.vending".equals(installerName)) {
            installerName = "";
          }
          String appName = "Unknown";
          String versionName = null;
          int versionCode = 0;
          boolean packageInfoRead = false;
          try {
            // A null PackageInfo falls back to version Unknown with code Integer.MIN_VALUE, while
            // NameNotFoundException leaves packageInfoRead false so no metadata is built.
            PackageInfo packageInfo = PackageHelperHolder.getPackageHelper(appContext).getPackageInfo(appId, 0);
            if (packageInfo != null) {
              Context helperContext = PackageHelperHolder.getPackageHelper(appContext).context;
              CharSequence applicationLabel = helperContext.getPackageManager().getApplicationLabel(helperContext.getPackageManager().getApplicationInfo(appId, 0));
              if (!TextUtils.isEmpty(applicationLabel)) {
                appName = applicationLabel.toString();
              }
              versionName = packageInfo.versionName;
              versionCode = packageInfo.versionCode;
            } else {
              versionName = "Unknown";
              versionCode = Integer.MIN_VALUE;
            }
            packageInfoRead = true;
          } catch (PackageManager.NameNotFoundException unused) {
            MeasurementContext.requireStarted(resetLogger);
            resetLogger.error.logArgs(AppLogger.safeAppId(appId), appName, "Error retrieving newly installed package info. appId, appName");
          }
          if (packageInfoRead) {
            // The old install time is carried over only when installTimeFlag is on for this app;
            // otherwise 0 is used.
            long installTime = resetFlags.isEnabled(appId, MeasurementFlags.installTimeFlag) ? appMetadata.installTime : 0;
            long longVersionCode = versionCode;
            resetFlags.ensureConfigured();
            ReferrerParser resetParser = resetContext.referrerParser;
            MeasurementContext.requireComponent(resetParser);
            // The id, instance id, collection and sharing settings and extra config come from the
            // old metadata, version, installer and package hash come from the lookups, and every
            // other argument is a fixed value.
            newMetadata = new AppMetadata(appId, instanceId, versionName, longVersionCode, installerName, 13001L, resetParser.computePackageHash(appContext, appId), (String) null, forceCollection, false, "", 0L, installTime, 0, trackingEnabled, sharingEnabled, false, extraConfig);
          }
        }
        // handleReset runs unless collection is deferred for the app without forceCollection
        // overriding it.
        if (!resetFlags.isCollectionDeferred(appMetadata.appId) || appMetadata.forceCollection) {
          engine.handleReset(newMetadata);
        }
        return;
      case 3:
        // Disconnect handling runs on the worker thread; only a held service is cleared, logged
        // and reconnected, so a repeated disconnect finds null and does nothing.
        AppServiceConnection serviceConnector = (AppServiceConnection) this.primary;
        MeasurementApp disconnectedApp = serviceConnector.app;
        ComponentName componentName = (ComponentName) this.secondary;
        disconnectedApp.checkOnWorkerThread();
        if (disconnectedApp.service != null) {
          disconnectedApp.service = null;
          disconnectedApp.getLogger().verbose.logValue(componentName, "Disconnected from device MeasurementService");
          disconnectedApp.checkOnWorkerThread();
          disconnectedApp.reconnect();
        }
        return;
      case 4:
        CompleteTaskListenerCompletion completeTaskListenerCompletion = (CompleteTaskListenerCompletion) this.primary;
        // The null check and the callback both happen under mLock, so a null listener simply skips
        // delivery.
        synchronized (completeTaskListenerCompletion.mLock) {
          if (completeTaskListenerCompletion.mListener != null) {
            completeTaskListenerCompletion.mListener.onComplete((Task) this.secondary);
          }
        }
        return;
      default:
        // Reached for kind 5 and any unrecognised kind; capacity 61 equals the length of the two
        // fixed text pieces around the action.
        PendingTimeout pendingTimeout = (PendingTimeout) this.secondary;
        String action = ((Intent) this.primary).getAction();
        StringBuilder warning = new StringBuilder(action.length() + 61);
        warning.append("Service took too long to process intent: ");
        warning.append(action);
        warning.append(" App may get closed.");
        Log.w("EnhancedIntentService", warning.toString());
        // The timeout is finished only after the warning has been logged.
        pendingTimeout.finish();
    }
  }
}
