/* Stand-in for the measurement SDK's binder stub base (Google Play services is not rebuilt): the project's own stub base, whose transactions go to dispatchTransaction. */
package com.google.android.gms.internal.measurement;

import remote.BaseStub;

public abstract class x_2 extends BaseStub {
}
