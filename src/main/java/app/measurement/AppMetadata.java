/*
 * Holds the description of the app that goes to the measurement service, and moves it through a
 * Parcel in a tagged-field format. writeToParcel opens an object header, writes each field under
 * its number (strings through AppUtils, numbers and booleans as 8-byte longs) and then closes the
 * header. The CREATOR reads field headers up to the recorded end, sorts each one by number into a
 * text slot or a number slot, and builds the object from those slots. Both sides depend on the
 * same field numbers, 2 to 19.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppUtils;
import parcel.ParcelReader;
import parcel.TaskParam;

/** What the measurement service is told about the app with each call. */
public final class AppMetadata extends TaskParam {
    public final String appId;
    public final String instanceId;
    public final String versionName;
    public final long versionCode;
    public final String installerName;
    public final long sdkVersion;
    public final long packageHash;
    public final String healthMonitor;
    public final boolean forceCollection;
    public final boolean firstOpen;
    public final String gmpAppId;
    public final long dynamiteVersion;
    public final long installTime;
    public final int standaloneVersion;
    public final boolean trackingEnabled;
    public final boolean sharingEnabled;
    public final boolean personalized;
    public final String extraConfig;

    public AppMetadata(String appId, String instanceId, String versionName, long versionCode, String installerName,
            long sdkVersion, long packageHash, String healthMonitor, boolean forceCollection, boolean firstOpen,
            String gmpAppId, long dynamiteVersion, long installTime, int standaloneVersion, boolean trackingEnabled,
            boolean sharingEnabled, boolean personalized, String extraConfig) {
        this.appId = appId;
        this.instanceId = instanceId;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.installerName = installerName;
        this.sdkVersion = sdkVersion;
        this.packageHash = packageHash;
        this.healthMonitor = healthMonitor;
        this.forceCollection = forceCollection;
        this.firstOpen = firstOpen;
        this.gmpAppId = gmpAppId;
        this.dynamiteVersion = dynamiteVersion;
        this.installTime = installTime;
        this.standaloneVersion = standaloneVersion;
        this.trackingEnabled = trackingEnabled;
        this.sharingEnabled = sharingEnabled;
        this.personalized = personalized;
        this.extraConfig = extraConfig;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field below must be written between this call and finishHeader, which receives its
        // result.
        int header = AppUtils.writeHeader(dest, 20293);
        AppUtils.writeString(dest, 2, appId);
        AppUtils.writeString(dest, 3, instanceId);
        AppUtils.writeString(dest, 4, versionName);
        writeLong(dest, 5, versionCode);
        AppUtils.writeString(dest, 6, installerName);
        writeLong(dest, 7, sdkVersion);
        writeLong(dest, 8, packageHash);
        AppUtils.writeString(dest, 9, healthMonitor);
        // Booleans travel as longs, 1 for true and 0 for false; the reader treats any nonzero
        // value as true.
        writeLong(dest, 10, forceCollection ? 1 : 0);
        writeLong(dest, 11, firstOpen ? 1 : 0);
        AppUtils.writeString(dest, 12, gmpAppId);
        writeLong(dest, 13, dynamiteVersion);
        writeLong(dest, 14, installTime);
        // The int is widened to a long here and cast back to int when read.
        writeLong(dest, 15, standaloneVersion);
        writeLong(dest, 16, trackingEnabled ? 1 : 0);
        writeLong(dest, 17, sharingEnabled ? 1 : 0);
        writeLong(dest, 18, personalized ? 1 : 0);
        AppUtils.writeString(dest, 19, extraConfig);
        AppUtils.finishHeader(dest, header);
    }

    private static void writeLong(Parcel dest, int field, long value) {
        // Each long is written as a field header declaring 8 bytes, followed by the value.
        AppUtils.writeSizeHeader(dest, field, 8);
        dest.writeLong(value);
    }

    public static final Parcelable.Creator<AppMetadata> CREATOR = new Parcelable.Creator<AppMetadata>() {
        @Override
        public AppMetadata createFromParcel(Parcel in) {
            int end = ParcelReader.readHeader(in);
            // Slots are indexed by field number, so indexes 0 to 19 cover every known field. A
            // field missing from the parcel leaves its slot null or 0 and comes back as null, 0 or
            // false.
            String[] texts = new String[20];
            long[] numbers = new long[20];
            while (in.dataPosition() < end) {
                int header = in.readInt();
                // The low 16 bits of a field header carry the field number: a header whose low
                // bits are 5 is read into numbers[5], which becomes versionCode.
                int field = header & 0xFFFF;
                if (field == 2 || field == 3 || field == 4 || field == 6 || field == 9 || field == 12 || field == 19) {
                    texts[field] = ParcelReader.readString(in, header);
                } else if (field < 20) {
                    numbers[field] = ParcelReader.readLong(in, header);
                } else {
                    ParcelReader.skipField(in, header);
                }
            }
            // Completes the read at the end recorded in the object header.
            ParcelReader.finishRead(in, end);
            return new AppMetadata(texts[2], texts[3], texts[4], numbers[5], texts[6], numbers[7], numbers[8], texts[9],
                    numbers[10] != 0, numbers[11] != 0, texts[12], numbers[13], numbers[14], (int) numbers[15],
                    numbers[16] != 0, numbers[17] != 0, numbers[18] != 0, texts[19]);
        }

        @Override
        public AppMetadata[] newArray(int size) {
            return new AppMetadata[size];
        }
    };
}
