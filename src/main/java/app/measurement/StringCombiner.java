/*
 * Single-method interface that joins two strings into one. Implementations decide how.
 */
package app.measurement;

public interface StringCombiner {

    String combine(String first, String second);
}
