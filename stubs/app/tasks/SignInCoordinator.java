/* Stand-in for Google Play services' sign-in coordinator (sign-in is not rebuilt). */
package app.tasks;

public final class SignInCoordinator {
}
