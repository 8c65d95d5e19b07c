/*
 * Empty type, passed only as RepaintThread's ignored argument.
 */
package unnamed;

public final class RepaintThreadMarker {
}
