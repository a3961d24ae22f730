/*
 * Declares an empty class with no fields or methods.
 */
package hsh.anzh.gn.yybhchl;

public class EmptyState
{

}
