package app.measurement;

import core.ComponentBase;

public abstract class BaseManager extends ComponentBase {

    public boolean initialized;

    public BaseManager(MeasurementContext context) {
        super(context);
        this.context.createdCount++;
    }

    /**
     * Check if initialized to prevent usage before initialization.
     */
    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * Initialize this manager instance. Do not allow double initialization.
     */
    public void initialize() {

        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }

        // Returning true skips both the context-wide count and the initialized flag, so the
        // subclass decides when initialized becomes true.
        if (onInitialize()) {
            return;
        }

        // Track context-wide initialization.
        context.initializedCount++;

        this.initialized = true;
    }

    /**
     * Subclasses implement their initialization here.
     *
     * @return true if this manager should not be marked as initialized here.
     */
    public abstract boolean onInitialize();
}
