/* Stand-in for a Firebase IID constant (Firebase is not rebuilt). */
package app.common;

public final class Globals {
    public static int value;

    private Globals() {}
}
