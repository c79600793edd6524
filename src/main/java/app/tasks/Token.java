package app.tasks;

import java.util.Objects;

/**
 * Every Token is equal to every other Token, and hashCode is constant, so the two stay consistent.
 */
public final class Token<O> {
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof Token)) {
      return false;
    }
    Token token = (Token) obj;
    token.getClass();
    return Objects.equals(null, null) && Objects.equals(null, null);
  }

  public final int hashCode() {
    return 0;
  }
}
