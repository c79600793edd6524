/*
 * Checks the measurement layer the app logs through. Searches and screen views must reach the
 * local AnalyticsDatabase. UserProperty, ConditionalProperty and RawEvent must survive a Parcel
 * round trip. Conditional properties and user attributes must be validated before they are written
 * or removed. Each test runs on the app started by ScreenTest and reads back through its own
 * AnalyticsDatabase, filtered by the app's package name.
 */
package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.measurement.AppMeasurement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import app.ScreenTest;
import app.StandIn;
import app.brt.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends ScreenTest {
    AnalyticsDatabase store;
    String app;

    @Before
    public void setUp() throws Exception {
        // Superclass @Before methods run first, so MeasurementContext.instance is read after the
        // app has started.
        store = new AnalyticsDatabase(MeasurementContext.instance);
        app = main.getPackageName();
    }

    /**
     * Returns one parameter of every stored event with the given name, in the order readEvents
     * gives. An event lacking the parameter contributes null.
     */
    List<String> stored(String name, String param) {
        return store.readEvents(app).stream().filter(e -> e.name.equals(name))
                .map(e -> e.params.params.getString(param)).collect(Collectors.toList());
    }

    @Test
    public void searchesAndScreensReachTheLocalStore() throws Exception {
        AppUtils.logSearch("BRTCODE");
        AppUtils.logSearch("Numero di spedizione");
        AppUtils.setCurrentScreen(main, "Archivio", "Fragment_Archivio_Spedizioni");
        // Writes reach the store asynchronously, so the test waits until both searches and the
        // Archivio screen view are stored before asserting.
        StandIn.await(() -> stored("ricercaSpedizione", "tipoRicerca").size() == 2 && stored("_vs", "_sn").contains("Archivio"));
        assertEquals(List.of("BRTCODE", "Numero di spedizione"), stored("ricercaSpedizione", "tipoRicerca"));
        // The Spedizioni screen view is not logged by this test. It is expected from the app's own
        // start on its main screen.
        assertTrue(stored("_vs", "_sn").contains("Spedizioni"));
    }

    /**
     * Writes the value into a fresh Parcel and rewinds to position 0, so the creator reads from
     * the start rather than from the end of the written data. The parcel is recycled after
     * reading.
     */
    static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void eventsAttributesAndConditionalPropertiesComeBackFromAParcel() {
        Bundle params = new Bundle();
        params.putString("tipoRicerca", "BRTCODE");
        // Name, origin, timestamp 42 and the bundle parameter must all come back unchanged.
        UserProperty event = roundTrip(new UserProperty("ricercaSpedizione", new EventParams(params), "app", 42L), UserProperty.CREATOR);
        assertEquals("ricercaSpedizione", event.name);
        assertEquals("app", event.origin);
        assertEquals(42L, event.timestamp);
        assertEquals("BRTCODE", event.params.params.getString("tipoRicerca"));

        ConditionalProperty attribute = new ConditionalProperty("cliente", "app", 7L, 3.5);
        // ConditionalProperty is compared with equals, so the double 3.5 must survive. A long
        // value must come back as Long 9.
        assertEquals(attribute, roundTrip(attribute, ConditionalProperty.CREATOR));
        assertEquals(Long.valueOf(9), roundTrip(new ConditionalProperty("n", "app", 7L, 9L), ConditionalProperty.CREATOR).getValue());

        // Holds the property, the triggered event and a null timed-out event. After the round trip
        // the null must stay null, and the time to live and the active flag must be kept.
        RawEvent conditional = new RawEvent("app.id", "app", attribute, 5L, true, "acquisto", null, 60L, event, 3600L, null);
        RawEvent read = roundTrip(conditional, RawEvent.CREATOR);
        assertEquals("app.id", read.appId);
        assertEquals(attribute, read.property);
        assertEquals("acquisto", read.triggerEventName);
        assertEquals("ricercaSpedizione", read.triggeredEvent.name);
        assertNull(read.timedOutEvent);
        assertEquals(3600L, read.timeToLive);
        assertTrue(read.active);
    }

    /**
     * Every property gets the same app id and trigger event name, acquisto. Only name, origin,
     * value and triggered event vary per case.
     */
    static AppMeasurement.ConditionalUserProperty property(String name, String origin, Object value, String triggeredEvent) {
        AppMeasurement.ConditionalUserProperty property = new AppMeasurement.ConditionalUserProperty();
        property.mAppId = "com.gecod.bartolini.activity";
        property.mName = name;
        property.mOrigin = origin;
        property.mValue = value;
        property.mTriggerEventName = "acquisto";
        property.mTriggeredEventName = triggeredEvent;
        return property;
    }

    @Test
    public void conditionalPropertiesAndUserAttributesAreCheckedThenStored() throws Exception {
        EventManager events = MeasurementContext.instance.eventManager;
        // A valid property is stored asynchronously, hence the wait on conditionalPropertyNames.
        new ConditionalPropertySetter(events, property("fedele", "app", "si", "premio")).run();
        StandIn.await(() -> store.conditionalPropertyNames(app).contains("fedele"));

        // An empty origin is rejected at once with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new ConditionalPropertySetter(events, property("vuoto", "", "si", null)).run());
        // A triggered event name of "1 evento" does not throw from run. The isEmpty check below
        // shows it was never stored.
        new ConditionalPropertySetter(events, property("rifiutato", "app", "si", "1 evento")).run();

        // Clearing by name removes fedele. Since rifiutato was never stored, the name list then
        // ends empty.
        new ConditionalPropertyClearer(events, property("fedele", "app", null, null)).run();
        StandIn.await(() -> !store.conditionalPropertyNames(app).contains("fedele"));
        assertTrue(store.conditionalPropertyNames(app).isEmpty());

        // No origin is passed here, yet the stored attribute comes back with origin _ldl.
        new EventRunnable(events, "campagna", "autunno", 11L).run();
        StandIn.await(() -> store.readUserProperty(app, "campagna") != null);
        assertEquals("_ldl", store.readUserProperty(app, "campagna").origin);
        assertEquals("autunno", store.readUserProperty(app, "campagna").value);
        // A null value deletes the attribute. Its timestamp, 12, is later than the 11 it was
        // stored with.
        events.setUserProperty("campagna", "app", null, 12L);
        StandIn.await(() -> store.readUserProperty(app, "campagna") == null);
    }
}
