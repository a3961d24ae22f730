/*
 * Declares an empty public class with no declared members.
 */
package app.ui2;

public class UnusedMarkerD
{
}
