/*
 * Declares an empty class, holding no fields and no methods.
 */
package hsh.anzh.gn.txjz;

public class GlideDecoder
{

}
