package hsh.anzh.wl.OKHTTPfw;

/**
 * The same request call under the name TextCommandProcessor uses.
 */
public class HttpRequester extends OkHttpRequest {
}
