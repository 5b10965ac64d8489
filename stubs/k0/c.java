/*
 * Stand-in for a minified start hook of an outside library (no registry serves it, and nothing in
 * the project says what it does): AFApplication calls c.a() once at start, and it does nothing.
 */
package k0;

public final class c {
    private c() {}

    public static void a() {
    }
}
