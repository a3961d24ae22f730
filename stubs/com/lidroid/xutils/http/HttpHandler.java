// Stand-in for xUtils 2's HttpHandler (not served on Maven Central): the handle of a started download; callers only keep it.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
