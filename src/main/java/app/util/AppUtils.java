/*
 * Static Android helpers: SQLite table and file checks, a field encoder for Parcels, precondition
 * checks, binary search, map helpers backed by static delegate fields, and instant-app detection.
 * The Parcel writers share one layout: writeHeader emits a field header and a size placeholder and
 * returns the body start, the caller writes the body, then finishHeader patches the size, so those
 * calls must run in that order. isInstantApp caches its answer in the static appContext and
 * instantAppCache fields under the class lock. An instance also acts as a ComponentFactory that
 * builds the process-wide Measurement, and as a Clock that reads the system wall clock.
 */
package app.util;

import component.ComponentContainer;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.google.android.gms.maps.model.BitmapDescriptor;

import com.google.android.gms.maps.CameraUpdate;

import app.maps.delegates.CameraUpdateFactoryDelegate;

import com.gecod.bartolini.activity.R;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.android.gms.maps.model.LatLngBounds;

import androidx.appcompat.widget.WithHint;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;

import common.ComponentFactory;
import common.InstantAppSupport;

import com.google.android.gms.dynamic.IObjectWrapper;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.gms.maps.model.RuntimeRemoteException;

import core.AppInfo;

import remote.BitmapFactoryDelegate;

import analytics.DefaultCollectionListener;
import analytics.Measurement;

import time.Clock;

import events.Publisher;

import app.measurement.ClientSettings;
import app.measurement.AppLogger;
import app.measurement.MeasurementContext;
import app.measurement.LogSink;

public class AppUtils implements ComponentFactory, Clock
{
    /**
     * Shared zero-length arrays; being empty, they can be handed out to many callers without
     * copying.
     */
    public static final long[] EMPTY_LONGS = new long[0];

    public static final String[] EMPTY_STRINGS = new String[0];

    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Application context that instantAppCache was computed for; isInstantApp reuses the cached
     * answer only while the caller's application context is this same object.
     */
    public static Context appContext;

    public static final int[] DRAWABLE_ATTRS = {
            android.R.attr.dither,
            android.R.attr.visible,
            android.R.attr.variablePadding,
            android.R.attr.constantSize,
            android.R.attr.enterFadeDuration,
            android.R.attr.exitFadeDuration
    };

    public static final int[] ID_DRAWABLE_ATTRS = {
            android.R.attr.id, android.R.attr.drawable
    };

    public static final int[] TRANSITION_ATTRS = {
            android.R.attr.drawable,
            android.R.attr.toId,
            android.R.attr.fromId,
            android.R.attr.reversible
    };

    /**
     * Must be set before newBitmapDescriptor is called, otherwise that call throws a
     * NullPointerException whose message names the factory.
     */
    public static BitmapFactoryDelegate bitmapFactory;

    /**
     * Must be set before newCameraUpdateForBounds is called, with the same NullPointerException
     * otherwise.
     */
    public static CameraUpdateFactoryDelegate cameraUpdateFactory;

    public static AppUtils instance;

    /**
     * Null means no answer is cached yet; it is read and written only inside isInstantApp's
     * synchronized block.
     */
    public static Boolean instantAppCache;

    public static final AppUtils sharedInstance = new AppUtils();
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final int[] REDUCE_PADDING_ATTRS = {R.attr.md_reduce_padding_no_title_no_buttons};
    public static final AppUtils defaultInstance = new AppUtils();
    public static Method cachedMethod;
    public static boolean isInitialized;

    /**
     * Creates the table if it does not exist, then checks that every column in the comma separated
     * {@code columns} list is present. {@code extraColumns} holds pairs of (column name, SQL) where
     * the SQL is run when that column is missing. Columns that are left over are only logged.
     */
    public static void verifyTableColumns(AppLogger appLogger, SQLiteDatabase db, String tableName, String createTableSql, String columns, String[] extraColumns)
    {
        LogSink logSink = appLogger.warning;
        boolean tableExists = false;

        Cursor cursor = null;

        try {
            // SQLITE_MASTER lists every schema object by name, so any row here means the table
            // exists. A query failure is logged and treated as a missing table, which leads to the
            // create statement below.
            cursor = db.query("SQLITE_MASTER", new String[]{"name"}, "name=?", new String[]{tableName}, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                tableExists = true;
            }
        } catch (SQLiteException e) {
            logSink.logArgs(tableName, e, "Error querying for table");
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        if (!tableExists) {
            // If createTableSql fails, its SQLiteException propagates before any column is
            // checked.
            db.execSQL(createTableSql);
        }

        try {
            // Each expected column is removed from this set as it is matched, so whatever remains
            // afterwards are columns the table has but nobody asked for.
            HashSet<String> actual = getColumnNames(db, tableName);

            for (String column : columns.split(",")) {
                // A missing required column is fatal: the exception thrown here is caught below,
                // logged as an error and rethrown.
                if (!actual.remove(column)) {
                    StringBuilder error = new StringBuilder(tableName.length() + 35 + String.valueOf(column).length());
                    error.append("Table ").append(tableName).append(" is missing required column: ").append(column);
                    throw new SQLiteException(error.toString());
                }
            }

            if (extraColumns != null) {
                // Entries are read two at a time: the even index is a column name and the next one
                // is the SQL that adds it. For example {"ts", "ALTER TABLE t ADD COLUMN ts
                // INTEGER"} runs the ALTER only when ts is absent.
                for (int i = 0; i < extraColumns.length; i += 2) {
                    String column = extraColumns[i];
                    if (!actual.remove(column)) {
                        db.execSQL(extraColumns[i + 1]);
                    }
                }
            }

            // Extra columns only produce a warning; the method still returns normally.
            if (!actual.isEmpty()) {
                logSink.logArgs(tableName, TextUtils.join(", ", actual), "Table has extra columns. table, columns");
            }
        } catch (SQLiteException e) {
            appLogger.error.logValue(tableName, "Failed to verify columns on table that was just created");
            throw e;
        }

    }

    /**
     * LIMIT 0 returns no rows but still yields a cursor whose column names describe the table, so
     * no data is read. The table name is concatenated into the SQL rather than bound, so it must
     * be a valid identifier.
     */
    public static HashSet getColumnNames(SQLiteDatabase db, String tableName) {
        HashSet<String> columnNames = new HashSet();
        StringBuilder sb = new StringBuilder(tableName.length() + 22);
        sb.append("SELECT * FROM ").append(tableName).append(" LIMIT 0");
        Cursor cursor = db.rawQuery(sb.toString(), (String[])null);

        try {
            Collections.addAll(columnNames, cursor.getColumnNames());
        } finally {
            cursor.close();
        }

        return columnNames;
    }

    /**
     * Counts how many consecutive fields carry tag. The caller must have just read the first
     * occurrence's tag, which is why the count starts at 1. The saved position is the start of
     * that first value, so the rewind lets the caller read the values itself. Example: tags 10,
     * 10, 10, 18 at the cursor give 3, and the read of 18 is undone by the rewind.
     */
    public static final int countRepeatedValue(CodedInputByteBufferNano parser, int tag) throws IOException {
        int count = 1;
        int position = parser.getPosition();
        parser.skipField(tag);

        while(parser.readTag() == tag) {
            parser.skipField(tag);
            ++count;
        }

        parser.rewindToPosition(position);
        return count;
    }

    /**
     * Main thread means the thread whose Looper is the main Looper, as isMainThread checks;
     * message becomes the IllegalStateException text.
     */
    public static void ensureMainThread(String message)
    {
        if (!isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void ensureNotMainThread(String message)
    {
        if (isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Checks the permission for this process's own pid and uid. It returns 0 when granted, -1 when
     * denied or when no package can be found for the uid, and -2 when the permission is granted
     * but its app op is not allowed.
     */
    public static int checkCallerPermission(Context context, String permission) {
        int myPid = Process.myPid();
        int myUid = Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, myPid, myUid) != -1)
        {
            // Per-permission app ops exist only from API 23, so older versions stop at the plain
            // permission check; permissions without an op also skip this step.
            if (Build.VERSION.SDK_INT >= 23) {
                String op = AppOpsManager.permissionToOp(permission);
                if (op != null) {
                    if (packageName == null) {
                        // Without a package name, the first package registered for the uid is used
                        // for the app-op check.
                        String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                        if (packagesForUid == null || packagesForUid.length <= 0) {
                            return -1;
                        }
                        packageName = packagesForUid[0];
                    }
                    AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
                    // noteProxyOpNoThrow returns MODE_ALLOWED, which is 0, when the op is allowed;
                    // any other mode counts as refused.
                    if (appOps.noteProxyOpNoThrow(op, packageName) != 0) {
                        return -2;
                    }
                }
            }

            return 0;
        } else {
            return -1;
        }
    }
    /**
     * A RemoteException from the delegate is rethrown unchecked as RuntimeRemoteException, so
     * callers need no checked handling.
     */
    public static BitmapDescriptor newBitmapDescriptor(int resourceId) {
        try {
            BitmapFactoryDelegate factory = bitmapFactory;
            AppUtils.checkNotNullWithMessage(factory, "IBitmapDescriptorFactory is not initialized");
            IObjectWrapper objectWrapper = factory.fromResource(resourceId);
            return new BitmapDescriptor(objectWrapper);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Same pattern as newBitmapDescriptor, using cameraUpdateFactory; padding is passed through
     * unchanged to the delegate.
     */
    public static CameraUpdate newCameraUpdateForBounds(LatLngBounds bounds, int padding) {
        try {
            CameraUpdateFactoryDelegate factory = cameraUpdateFactory;
            AppUtils.checkNotNullWithMessage(factory, "CameraUpdateFactory is not initialized");
            IObjectWrapper objectWrapper = factory.newLatLngBounds(bounds, padding);
            return new CameraUpdate(objectWrapper);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public Object createComponent(ComponentContainer componentContainer) {
        AppInfo appInfo = (AppInfo) componentContainer.get(AppInfo.class);
        Context context = (Context) componentContainer.get(Context.class);
        Publisher publisher = (Publisher) componentContainer.get(Publisher.class);
        checkNotNull(appInfo);
        checkNotNull(context);
        checkNotNull(publisher);
        checkNotNull(context.getApplicationContext());
        if (Measurement.instance == null) {
            synchronized (Measurement.class) {
                if (Measurement.instance == null) {
                    Bundle bundle = new Bundle(1);
                    appInfo.ensureValid();
                    // Only the app named "[DEFAULT]" gets the data-collection listener and the
                    // dataCollectionDefaultEnabled flag; any other app gets an empty bundle.
                    // Runnable::run delivers events on the thread that publishes them.
                    if ("[DEFAULT]".equals(appInfo.name)) {
                        publisher.subscribe(Runnable::run, DefaultCollectionListener.INSTANCE);
                        appInfo.ensureValid();
                        bundle.putBoolean("dataCollectionDefaultEnabled", appInfo.dataCollectionDefaultEnabled.get());
                    }
                    Measurement.instance = new Measurement(MeasurementContext.getInstance(context, new ClientSettings(0L, 0L, true, null, bundle)).eventManager);
                }
            }
        }
        return Measurement.instance;
    }

    /**
     * A null array writes nothing, so the field is absent. Otherwise the body is the element
     * count, then for each element either 0 for null or the size and bytes from
     * writeParcelableWithSize.
     */
    public static void writeParcelableArray(Parcel parcel, int id, Parcelable[] parcelableArray, int flags) {
        if (parcelableArray == null) {
            return;
        }

        int headerPosition = writeHeader(parcel, id);
        int length = parcelableArray.length;
        parcel.writeInt(length);

        for (int i = 0; i < length; ++i) {
            Parcelable parcelable = parcelableArray[i];
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                writeParcelableWithSize(parcel, parcelable, flags);
            }
        }

        finishHeader(parcel, headerPosition);
    }

    /**
     * Tri-state encoding paired with byteToBoolean: null becomes -1, false becomes 0 and true
     * becomes 1.
     */
    public static byte booleanToByte(Boolean flag) {
        return flag != null ? (byte)(flag ? 1:0) : -1;
    }

    // Writes the field header with a placeholder size that finishHeader fills in later.
    public static int writeHeader(Parcel out, int header) {
        // All ones in the top 16 bits mark the size as stored in the next int, so header must fit
        // in the low 16 bits.
        out.writeInt(0xFFFF0000 | header);
        out.writeInt(0);
        // The returned position is just after the placeholder, where the body starts; finishHeader
        // relies on the placeholder being the 4 bytes before it.
        return out.dataPosition();
    }

    /**
     * Writes 1 as a placeholder and lets value write itself. It then seeks back to overwrite the
     * placeholder with the byte count and returns to the end, so the next write follows the value.
     */
    public static void writeParcelableWithSize(Parcel out, Parcelable value, int flags) {
        int sizePosition = out.dataPosition();
        out.writeInt(1);
        int valueStart = out.dataPosition();
        value.writeToParcel(out, flags);
        int valueEnd = out.dataPosition();
        out.setDataPosition(sizePosition);
        out.writeInt(valueEnd - valueStart);
        out.setDataPosition(valueEnd);
    }

    /**
     * Examples: clamp(15, 0, 10) gives 10, clamp(-3, 0, 10) gives 0 and clamp(4, 0, 10) gives 4.
     */
    public static int clamp(int value, int min, int max) {
        return (value < min) ? min : ((value > max) ? max : value);
    }

    public static boolean isInstantApp(Context context) {
        synchronized (AppUtils.class) {
            Context applicationContext = context.getApplicationContext();
            if (appContext != null && instantAppCache != null && appContext == applicationContext) {
                return instantAppCache;
            }
            // The cache is cleared first. If the lookup throws anything other than
            // ClassNotFoundException, no stale answer remains and appContext stays unchanged, so
            // the next call retries.
            instantAppCache = null;
            // With platform support the PackageManager answers directly; otherwise the presence of
            // the instant-apps runtime class on the context's class loader is taken as the answer.
            if (InstantAppSupport.isSupported()) {
                instantAppCache = applicationContext.getPackageManager().isInstantApp();
            }
            else {
                try {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    instantAppCache = true;
                }
                catch (ClassNotFoundException e) {
                    instantAppCache = false;
                }
            }

            appContext = applicationContext;
            return instantAppCache;
        }

    }

    /**
     * True only on the thread that runs the main Looper; a thread without a Looper gets null and
     * so false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The order matters: access is first removed for everyone and then granted to the owner,
     * whereas the reverse order would strip the owner too. A refused change is only logged, not
     * thrown.
     */
    public static void restrictDatabaseFilePermissions(AppLogger appLogger, SQLiteDatabase db)
    {
        File databaseFile = new File(db.getPath());
        boolean readable = databaseFile.setReadable(false, false);
        LogSink logSink = appLogger.warning;
        if (!readable) {
            logSink.log("Failed to turn off database read permission");
        }

        boolean writable = databaseFile.setWritable(false, false);
        if (!writable) {
            logSink.log("Failed to turn off database write permission");
        }

        boolean ownerReadable = databaseFile.setReadable(true, true);
        if (!ownerReadable) {
            logSink.log("Failed to turn on database read permission for owner");
        }

        boolean ownerWritable = databaseFile.setWritable(true, true);
        if (!ownerWritable) {
            logSink.log("Failed to turn on database write permission for owner");
        }
    }

    /**
     * Inverse of booleanToByte; any byte other than 0 or 1, for example 2 or -1, gives null.
     */
    public static Boolean byteToBoolean(byte value) {
        switch(value) {
            case 0:
                return Boolean.FALSE;
            case 1:
                return Boolean.TRUE;
            default:
                return null;
        }
    }

    /**
     * Exact, case-sensitive matches, so "post" in lower case gives false. Every method that
     * requires a body also permits one.
     */
    public static boolean permitsRequestBody(String str) {
        return (requiresRequestBody(str) || str.equals("OPTIONS") || str.equals("DELETE") || str.equals("PROPFIND") || str.equals("MKCOL") || str.equals("LOCK"));
    }

    public static boolean requiresRequestBody(String str) {
        return (str.equals("POST") || str.equals("PUT") || str.equals("PATCH") || str.equals("PROPPATCH") || str.equals("REPORT"));
    }

    /**
     * A resource reference is resolved through AppCompatResources first. A plain colour value has
     * resource id 0 and goes straight to the TypedArray, which also covers a null result from
     * AppCompatResources.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray attrs, int index)
    {
        if (attrs.hasValue(index)) {
            int id = attrs.getResourceId(index, 0);
            if (id != 0) {
                ColorStateList stateList = AppCompatResources.getColorStateList(context, id);
                if (stateList != null) {
                    return stateList;
                }
            }
        }
        return attrs.getColorStateList(index);
    }

    /**
     * Divides out the saved non-transition alpha. Example: alpha 0.25 with a saved 0.5 gives 0.5;
     * with no tag the raw alpha is returned.
     */
    public float getTransitionAlpha(View view) {
        Float savedAlpha = (Float) view.getTag(R.id.save_non_transition_alpha);
        float alpha = view.getAlpha();
        return savedAlpha != null ? alpha / savedAlpha.floatValue() : alpha;
    }

    /**
     * Like the other single-value writers below, a null value writes nothing, leaving the field
     * absent rather than marking it null.
     */
    public static void writeBundle(Parcel parcel, int id, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int dataPosition = writeHeader(parcel, id);
        parcel.writeBundle(bundle);
        finishHeader(parcel, dataPosition);
    }

    public static void writeBinder(Parcel parcel, int id, IBinder iBinder) {
        if (iBinder == null) {
            return;
        }
        int dataPosition = writeHeader(parcel, id);
        parcel.writeStrongBinder(iBinder);
        finishHeader(parcel, dataPosition);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable parcelable, int flags) {
        if (parcelable == null) {
            return;
        }
        int dataPosition = writeHeader(parcel, id);
        parcelable.writeToParcel(parcel, flags);
        finishHeader(parcel, dataPosition);
    }

    public static void writeString(Parcel parcel, int id, String str) {
        if (str == null) {
            return;
        }
        int dataPosition = writeHeader(parcel, id);
        parcel.writeString(str);
        finishHeader(parcel, dataPosition);
    }

    // Goes back to the size placeholder written by writeHeader and stores the real size.
    public static void finishHeader(Parcel out, int start) {
        int end = out.dataPosition();
        // start minus 4 is the size placeholder from writeHeader; the stored size counts only body
        // bytes, not the header.
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }

    /**
     * The short form packs the size into the top 16 bits: header 3 and size 10 give 0x000A0003. A
     * size of 65535 or more would collide with the 0xFFFF marker or overflow, so it uses the long
     * form of marker plus a separate size int.
     */
    public static void writeSizeHeader(Parcel out, int header, int size) {
        if (size >= 65535) {
            out.writeInt(0xFFFF0000 | header);
            out.writeInt(size);
        } else {
            out.writeInt(header | (size << 16));
        }
    }

    @Override
    public long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * Returns the index of value, or ~insertionPoint when absent. Example: array {2, 5, 9}, size
     * 3, value 6 ends with low at 2 and returns ~2 = -3, and the caller recovers 2 by applying ~
     * again.
     */
    public static int binarySearchInts(int size, int value, int[] array) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int midValue;
            // The unsigned shift keeps the midpoint correct even if the sum overflows an int. The
            // range searched is the first size elements, which must be sorted ascending.
            final int mid = low + high >>> 1;
            if ((midValue = array[mid]) < value) {
                low = mid + 1;
            }
            else if (midValue <= value) {
                // Reaching here means midValue equals value, since the less-than case was handled
                // first.
                return mid;
            }
            else {
                high = mid - 1;
            }
        }
        return ~low;
    }

    public static int binarySearchLongs(long[] array, int size, long value) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            long midValue;
            // Addition binds tighter than >>>, so this is (low + high) >>> 1.
            final int mid = low + high >>> 1;
            if ((midValue = array[mid]) < value) {
                low = mid + 1;
            }
            else if (midValue <= value) {
                return mid;
            }
            else {
                high = mid - 1;
            }
        }
        // Same result rule as binarySearchInts: the index if found, otherwise ~insertionPoint.
        // Only the first size elements are searched.
        return ~low;
    }

    public static void checkArgument(boolean b) {
        if (!b) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Rejects both null and the empty string.
     */
    public static void checkNotEmpty(String s) {
        if (TextUtils.isEmpty((CharSequence)s)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    public static void checkNotNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException("null reference");
        }
    }

    public static void checkNotNullWithMessage(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * String.valueOf turns a null message into the text "null" instead of failing.
     */
    public static void checkState(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * Fills editorInfo.hintText from the nearest ancestor implementing WithHint, but only when an
     * input connection exists and no hint is set yet. The walk stops at the first parent that is
     * not a View.
     */
    public static void updateHintText(InputConnection inputConnection, EditorInfo editorInfo, View view) {
        if (inputConnection == null) {
            return;
        }
        if (editorInfo.hintText != null) {
            return;
        }
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (parent instanceof WithHint) {
                editorInfo.hintText = ((WithHint) parent).getHint();
                return;
            }
            parent = parent.getParent();
        }
    }


}
