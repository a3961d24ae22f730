/*
 * Reads values out of JSON text by a path such as a.b or [a][0]. toBracketPath normalizes the path
 * to bracket form, and parsePath turns each bracket into a name or index segment. resolve walks
 * the segments, parsing the current text as an object or an array for each one and turning the
 * node it finds back into text before the next. getString, getArray and listKeysAt are built on
 * resolve, and parse failures inside resolve come back as null, not as exceptions.
 */
package app.util;

import app.text.ListUtils;
import app.text.StringUtils;

import hsh.Java.gn.JSON.SafeJsonObject;
import hsh.Java.gn.JSON.SafeJsonArray;
import hsh.Java.gn.JSON.SafeJsonTokener;
import hsh.Java.jb.ParseUtil;
import hsh.Java.jb.IteratorUtil;
import hsh.Java.jb.StringCollectionUtil;
import hsh.Java.jb.ObjectCollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Helpers that walk JSON text by a bracket or dotted path; every step works on strings, never on a
 * shared parsed tree.
 */
public class JsonPath {
    /**
     * With a pointer of a, it lists the keys of the object under key a. An empty pointer on
     * {"x":1,"y":2} gives x and y.
     */
    public static String[] listKeysAt(String rootJson, String pointer) {
        // An empty pointer lists the root's own keys; arrays and primitives give an empty array,
        // like a missing node.
        Object node = ParseUtil.isNullOrEmpty(pointer) ? SafeJsonObject.parse(rootJson) : resolve(rootJson, pointer);
        if (node == null) return new String[0];
        if (node instanceof JSONObject) return keysOf((JSONObject) node);
        return new String[0];
    }
    /**
     * Walks the same keys() iterator as keysOf, so for an unchanged node the nth value belongs to
     * the nth key.
     */
    public static String[] valuesOf(JSONObject node) {
        Iterator<String> keysJ = node.keys();
        ArrayList<String> values = new ArrayList<>();
        while (keysJ.hasNext()) {
            String k = IteratorUtil.nextString(keysJ);
            // Nested objects and arrays come back as their JSON text, and JSON null as "null".
            String value = String.valueOf(node.opt(k));
            StringCollectionUtil.addString(values, value);
	    }
        return ListUtils.toArray(values);
    }
    public static String[] keysOf(JSONObject node) {
        Iterator<String> keysJ = node.keys();
        ArrayList<String> keys = new ArrayList<>();
        while (keysJ.hasNext()) {
            String k = IteratorUtil.nextString(keysJ);
            StringCollectionUtil.addString(keys, k);
	    }
        return ListUtils.toArray(keys);
    }
    /**
     * Null when the path misses or ends on anything but an array. For example, [a] on {"a":[1,2]}
     * gives the array, and on {"a":1} gives null.
     */
    public static JSONArray getArray(String json, String path) {
        Object obj = resolve(json, path);
		if (obj instanceof JSONArray) {
			return (JSONArray) obj;
		} else {
			return null;
		}
	}

	// Walks the path segment by segment, re-parsing each intermediate object or array as text.
	public static Object resolve(String json, String path) {
		// Null or empty text gives null before any parsing.
		if (ParseUtil.isNullOrEmpty(json)) {
            return null;
        }
        if (ParseUtil.isNullOrEmpty(path)) {
		    // With no path the whole top-level value is returned, which may be an object, array or
		    // primitive.
		    return SafeJsonTokener.nextValue(new JSONTokener(json));
        }
        // parsePath is an instance method, hence the throwaway object. For example, json
        // {"a":{"b":[10,20]}} with path [a][b][1] gives segments a, b and index 1. The walk finds
        // the object under a, then the array under b, and its text [10,20] yields the number 20 at
        // index 1.
        JsonPath jsonPath = new JsonPath();
        ArrayList<Object> segments = jsonPath.parsePath(path);
        if (segments == null) return null;
        Object current = null;
        for (int i = 0; i < segments.size(); i++) {
            PathSegment seg = (PathSegment) segments.get(i);
            // On text that is not an array, SafeJsonArray.parse gives an empty array, so opt finds
            // nothing and the walk ends just below.
            if (seg.isIndex) {
                // Index segments are only created from numeric text, so the zero fallback is not
                // reached from parsePath.
                current = SafeJsonArray.parse(json).opt(ParseUtil.parseIntOrZero(seg.key));
            } else {
				// A name segment on text that is not an object ends the walk with null.
				if (SafeJsonObject.parse(json) == null) return null;
				// opt returns JSONObject.NULL, not null, for a key holding JSON null. Such a value
				// passes the null check below and is returned when it is the last segment, and
				// getString then prints it as null.
				current = SafeJsonObject.parse(json).opt(seg.key);
            }

            // A missing key or out-of-range index ends the walk with null.
            if (current == null) return null;

            Object next;
            if (current instanceof JSONObject) {
                next = current;
			} else if (current instanceof JSONArray) {
				next = current;
            } else {
                // Only objects and arrays become the text for the next segment; a primitive is the
                // result at the last segment and ends the walk with null before any other.
                return i == segments.size() - 1 ? current : null;
            }
            // Re-serialized because each lookup above parses from text.
            json = String.valueOf(next);
        }
        // After the last segment, current is the object or array itself, not its text.
        return current;
    }
	public static String getString(String json, String path) {
		Object val = resolve(json, path);
		if (null == val) {
			return null;
		} else {
			// String.valueOf gives compact JSON text for an object or array, and the digits for a
			// number, for example 20.
			return String.valueOf(val);
		}
	}

	// Converts a dotted or bare key path to bracket form, e.g. a.b becomes [a][b].
	public static String toBracketPath(String path) {
		// A null or empty path gives an empty string.
		if (ParseUtil.isNullOrEmpty(path)) return "";

		StringBuilder sb = new StringBuilder(1);
		String[] dots = StringUtils.split(path, ".");

		if (dots.length == 1) {
			// A path that already starts with a bracket is returned unchanged.
			if (!path.startsWith("[", 0)) {
				if (path.lastIndexOf("[") == -1) {
					// A bare key is quoted so it stays a name even if it looks numeric, e.g. 0
					// becomes ['0'].
					path = "['" + path + "']";
				} else {
					// A leading name before a bracket is quoted and the bracketed rest kept, e.g.
					// items[0] becomes ['items'][0].
					String s = StringUtils.substringBefore(path, "[", 1, false);
					path = "['" + s + "']" + ParseUtil.substringByLength(path, s.length(), -1);
				}
			}
			return path;
		}
		// Dotted pieces are wrapped in brackets but not quoted. So a.0 becomes [a][0] and its 0 is
		// read as an array index, unlike a bare 0.
		for (int i = 0; i < dots.length; i++) {
			String dot = dots[i];
			int lno = dot.indexOf("[", 0);
			// Handles pieces like b[0], where a bracket follows a name inside one dotted part.
			if (lno != -1 && lno != 0) {
				dot = StringUtils.bracketize(dot, "[", "]");
			}
			if (!dot.startsWith("[", 0)) {
				dot = "[" + dot;
			}
			if (!dot.endsWith("]")) {
				dot = dot + "]";
			}
			sb.append(dot);
		}
		return String.valueOf(sb);
	}

    protected ArrayList<Object> parsePath(String path) {
		path = toBracketPath(path);

		String[] pathSegmentArr = StringUtils.extractAllBetween(path,"[", "]", 0, "", "", false, false, 0, false);
		ArrayList<Object> arrayList = new ArrayList<>();
		
        for (int i = 0; i < pathSegmentArr.length; i++) {
            PathSegment segment = new PathSegment();
			String index = pathSegmentArr[i];

            // Unquoted numeric contents become array indexes; quoted ones such as '0' fail this
            // test and stay object keys, with the quotes stripped below.
            if (StringUtils.isNumeric(index)) {
                segment.isIndex = true;
				segment.key = index;
			} else {
				// Only contents holding a quote are unquoted; a plain name such as a is used as it
				// stands.
				int qNo = index.indexOf("'", 0);
				if (qNo != -1) {
                    index = StringUtils.extractBetween(index, "'", "'", 0);
                }
                segment.key = index;
				segment.isIndex = false;
            }
			ObjectCollectionUtil.addObject(arrayList, segment);
        }
        return arrayList;
    }
}
