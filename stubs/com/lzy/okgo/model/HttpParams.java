// Stand-in for OkGo's HttpParams (not served on Maven Central): callers only create it empty.
package com.lzy.okgo.model;

public class HttpParams {
}
