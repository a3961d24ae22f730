/*
 * Pairs a key string, empty by default, with an isIndex flag.
 */
package app.util;

class PathSegment {
	public String key = "";
	public boolean isIndex;
}
