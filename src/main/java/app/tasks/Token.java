/*
 * Every Token equals any other Token regardless of type parameter, with constant hash 0.
 */
package app.tasks;

public final class Token<O> {
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof Token)) {
      return false;
    }
    return true;
  }

  public final int hashCode() {
    return 0;
  }
}
