/*
 * Declares an empty final class, which cannot be subclassed.
 */
package app.ui2;

public final class UnusedMarkerE
{
}
