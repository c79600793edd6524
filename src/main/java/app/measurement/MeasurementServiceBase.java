/*
 * Abstract base that joins remote.BaseStub with the IMeasurementService interface.
 */
package app.measurement;

public abstract class MeasurementServiceBase extends remote.BaseStub implements IMeasurementService {
}
