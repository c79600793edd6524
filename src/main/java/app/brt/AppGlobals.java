package app.brt;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import app.model.AccessToken;
import app.model.BookingResponse;
import app.model.BranchDetail;
import app.model.Destination;
import app.model.PickupSlots;
import app.model.ShipmentInfo;
import app.model.Waybill;
import app.state.PendingChange;

/**
 * Global singletons and shared state used throughout the application.
 */
public final class AppGlobals
{
	/* ------------------------------------------------------------------ *
	 *  Core singletons
	 * ------------------------------------------------------------------ */

	public static Destination pages;
	/**
	 * These shared fields start null and are assigned elsewhere; readers must not assume they are
	 * set before startup finishes.
	 */
	public static Destination pudoPoints;
	public static PendingChange pendingChange;
	public static PickupSlots pickupSlots;

	public static Waybill waybill;
	public static ShipmentInfo inflightOptions;

	/* Firebase */
	public static FirebaseAnalytics firebaseAnalytics;

	/* ------------------------------------------------------------------ *
	 *  Application state
	 * ------------------------------------------------------------------ */

	public static String storeUrl = "";
	/**
	 * Booking, branches and the dismiss flag are plain static fields with no synchronization, so
	 * writes from other threads are not guaranteed visible.
	 */
	public static BookingResponse booking;
	public static ArrayList<BranchDetail> branches;
	public static boolean dismissApp;

	/* ------------------------------------------------------------------ *
	 *  Device / auth identifiers
	 * ------------------------------------------------------------------ */

	public static String deviceId;
	public static String userId;
	public static String userToken;
	/**
	 * Several request methods dereference this directly for its token, so it must be non-null
	 * before those calls.
	 */
	public static AccessToken authInfo;

	/**
	 * A search handed in by the launching intent: its kind ("B" code, "N" shipment number) and
	 * value. The shipments screen runs it once and clears both.
	 */
	public static String trackingTypeKey;
	public static String trackingCodeInput;

	/* ------------------------------------------------------------------ *
	 *  External URLs
	 * ------------------------------------------------------------------ */

	/**
	 * The language code is appended to this URL, so it ends with "lang=".
	 */
	public static final String pudoListUrl =
			"https://services.carrier.example/api/v1/filiali?token=YOUR_API_TOKEN&lang=";

	public static final String prenotaRitiroUrl =
			"https://services.carrier.example/api/v1/prenota-ritiro";

	/* SOAP tracking services */
	public static final String trackingByCodeWsdlUrl =
			"https://wsr.carrier.example:10052/web/Carrier_TrackingByCarriercodeService/Carrier_TrackingByCarriercode?wsdl=";

	/**
	 * The two tracking endpoints without "?wsdl=" are used as service addresses, the others carry
	 * a query suffix for appending.
	 */
	public static final String trackingByShipmentUrl =
			"https://wsr.carrier.example:10052/web/Carrier_TrackingByCarriershipmentIDService/Carrier_TrackingByCarriershipmentID";

	public static final String idSpedizioneByColloUrl =
			"https://wsr.carrier.example:10052/web/GetIdSpedizioneByIdColloService/GetIdSpedizioneByIdCollo?wsdl=";

	public static final String vasTrackingUrl =
			"https://wsr.carrier.example:10052/web/Carrier_VAS_TrackingByReferenceService/Carrier_VAS_TrackingByReference";

	/**
	 * Two %s placeholders, filled in order with language and parcel number through String.format.
	 */
	public static final String parcelSearchUrl =
			"https://www.mycarrier.example/it/account/my-parcels/search?lang=%s&parcelNumber=%s";

	/**
	 * A shared mutable list with no locking; concurrent writers must synchronize themselves.
	 */
	public static final ArrayList<String> pageHtml = new ArrayList<>();

	/* ------------------------------------------------------------------ *
	 *  Logging endpoint
	 * ------------------------------------------------------------------ */

	public static final String logUrl =
			"https://api.carrier.example/mgmt/v1/open/log";
}
