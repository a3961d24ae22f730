/*
 * Drives one Java-WebSocket client at a time and routes its open, text, binary, close and error
 * events to callbacks registered by the caller, each paired with an int tag that is passed back on
 * every dispatch. connect builds a fresh client through initClient, closes the previous one and
 * starts the new connection; state queries, close and sendText act on whichever client is current.
 * Callback and tag pairs live under the object's monitor, while the library's threads call the
 * dispatch methods.
 */
package app.ui2;

import hsh.Java.jb.StringHolder;

import java.net.Proxy;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.enums.Opcode;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketSession extends StringHolder {
    /**
     * Each callback's int result becomes the return value of the matching dispatch method; the
     * library event handlers discard it.
     */
    public interface OpenCallback {
        int dispatch(WebSocketSession inSocket, int inTag, ServerHandshake inHandShake);
    }

    public interface TextMessageCallback {
        int dispatch(WebSocketSession inSocket, int inTag, String inMessage);
    }

    public interface BinaryMessageCallback {
        int dispatch(WebSocketSession inSocket, int inTag, ByteBuffer inData);
    }

    public interface CloseCallback {
        int dispatch(WebSocketSession inSocket, int inTag, int inCode, String inReason, boolean inRemoteClose);
    }

    public interface ErrorCallback {
        int dispatch(WebSocketSession inSocket, int inTag, Exception inException);
    }

    /**
     * Replaced on every connect, so methods copy it to a local first and use that one client
     * throughout.
     */
    protected WebSocketClient client;

    /**
     * Each callback is written and read together with its tag under the monitor, so a dispatch
     * never pairs a new callback with an old tag.
     */
    private OpenCallback mOpenCallback;
    private int mOpenCallbackTag;

    private TextMessageCallback mTextMessageCallback;
    private int mTextMessageCallbackTag;

    private BinaryMessageCallback mBinaryMessageCallback;
    private int mBinaryMessageCallbackTag;

    private CloseCallback mCloseCallback;
    private int mCloseCallbackTag;

    private ErrorCallback mErrorCallback;
    private int mErrorCallbackTag;

    /**
     * Read only when initClient builds a client, so a new proxy takes effect at the next connect.
     */
    protected Proxy proxy;

    public WebSocketSession() {
        super();

        proxy = Proxy.NO_PROXY;
    }

    /**
     * The client is made with the RFC 6455 draft, the given headers and inTimeout as its connect
     * timeout; each library event is forwarded to the dispatch method of the same kind.
     */
    protected void initClient(URI inAddress, Map<String, String> inHeaders, int inTimeout) {
        client = new WebSocketClient(inAddress, new Draft_6455(), inHeaders, inTimeout) {
            @Override
            public void onClose(int code, String reason, boolean remote) {
                // A client that connect has replaced closes without a callback.
                if (this == client) {
                    dispatchClose(code, reason, remote);
                }
            }

            // Unlike onClose, this handler and the message handlers have no current-client check,
            // so a replaced client's errors and messages still reach the callbacks.
            @Override
            public void onError(Exception ex) {
                dispatchError(ex);
            }

            @Override
            public void onMessage(String message) {
                dispatchText(message);
            }

            @Override
            public void onMessage(ByteBuffer message) {
                dispatchBinary(message);
            }

            @Override
            public void onOpen(ServerHandshake handshake) {
                dispatchOpen(handshake);
            }
        };

        final Proxy currentProxy = proxy;
        // A null proxy leaves the client's own proxy setting untouched.
        if (currentProxy != null) {
            client.setProxy(currentProxy);
        }
    }

    public boolean isOpen() {
        final WebSocketClient currentClient = client;
        if (currentClient != null) {
            return currentClient.isOpen();
        } else {
            return false;
        }
    }

    /**
     * With no client yet, both isClosed and isClosing report true while isOpen reports false.
     */
    public boolean isClosed() {
        final WebSocketClient currentClient = client;
        if (currentClient != null) {
            return currentClient.isClosed();
        } else {
            return true;
        }
    }

    public boolean isClosing() {
        final WebSocketClient currentClient = client;
        if (currentClient != null) {
            return currentClient.isClosing();
        } else {
            return true;
        }
    }

    /**
     * Each call replaces the client, so later state queries and sends use the newest connection;
     * the one it replaces is closed.
     */
    public void connect(URI inAddress, Map<String, String> inHeaders, int inTimeout) {
        // The old client is captured before initClient overwrites the field and is closed only
        // afterwards, so its onClose sees this != client and no close callback fires for it.
        final WebSocketClient oldClient = client;
        initClient(inAddress, inHeaders, inTimeout);
        if (oldClient != null) {
            oldClient.close();
        }
        // Starts the connection without waiting; onOpen or onError arrives later on a library
        // thread.
        client.connect();
    }

    /**
     * Closes the current connection; its close callback follows.
     */
    public void close() {
        final WebSocketClient currentClient = client;
        if (currentClient != null) {
            currentClient.close();
        }
    }

    /**
     * Does nothing before the first connect, when there is no client.
     */
    public void sendText(String inText) {
        final WebSocketClient currentClient = client;
        if (currentClient != null) {
            currentClient.send(inText);
        }
    }

    /**
     * The callback and tag are copied under the lock and invoked outside it, so setters on other
     * threads are not blocked while a callback runs; with no callback registered the result is 0.
     */
    public int dispatchOpen(ServerHandshake inHandshake) {
        OpenCallback callback = null;
        int callbackTag = 0;

        synchronized (this) {
            callback = mOpenCallback;
            callbackTag = mOpenCallbackTag;
        }

        return (callback != null) ? callback.dispatch(this, callbackTag, inHandshake) : 0;
    }

    /**
     * Follows the same copy-then-call pattern as dispatchOpen and returns 0 when no text callback
     * is set.
     */
    public int dispatchText(String inText) {
        TextMessageCallback callback = null;
        int callbackTag = 0;

        synchronized (this) {
            callback = mTextMessageCallback;
            callbackTag = mTextMessageCallbackTag;
        }

        return (callback != null) ? callback.dispatch(this, callbackTag, inText) : 0;
    }

    public int dispatchBinary(ByteBuffer inData) {
        BinaryMessageCallback callback = null;
        int callbackTag = 0;

        synchronized (this) {
            callback = mBinaryMessageCallback;
            callbackTag = mBinaryMessageCallbackTag;
        }

        return (callback != null) ? callback.dispatch(this, callbackTag, inData) : 0;
    }

    /**
     * Reached from onClose only for the current client; inByRemoteHost carries the library's
     * remote flag.
     */
    public int dispatchClose(int inCode, String inReason, boolean inByRemoteHost) {
        CloseCallback callback = null;
        int callbackTag = 0;

        synchronized (this) {
            callback = mCloseCallback;
            callbackTag = mCloseCallbackTag;
        }

        return (callback != null) ? callback.dispatch(this, callbackTag, inCode, inReason, inByRemoteHost) : 0;
    }

    public int dispatchError(Exception inException) {
        ErrorCallback callback = null;
        int callbackTag = 0;

        synchronized (this) {
            callback = mErrorCallback;
            callbackTag = mErrorCallbackTag;
        }

        return (callback != null) ? callback.dispatch(this, callbackTag, inException) : 0;
    }

    /**
     * Passing a null callback turns the event off, after which its dispatch returns 0 without
     * calling anything.
     */
    public void setOpenDispatcher(OpenCallback inCallback, int inTag) {
        synchronized (this) {
            mOpenCallback = inCallback;
            mOpenCallbackTag = inTag;
        }
    }

    public void setTextDispatcher(TextMessageCallback inCallback, int inTag) {
        synchronized (this) {
            mTextMessageCallback = inCallback;
            mTextMessageCallbackTag = inTag;
        }
    }

    public void setBinaryDispatcher(BinaryMessageCallback inCallback, int inTag) {
        synchronized (this) {
            mBinaryMessageCallback = inCallback;
            mBinaryMessageCallbackTag = inTag;
        }
    }

    public void setCloseDispatcher(CloseCallback inCallback, int inTag) {
        synchronized (this) {
            mCloseCallback = inCallback;
            mCloseCallbackTag = inTag;
        }
    }

    public void setErrorDispatcher(ErrorCallback inCallback, int inTag) {
        synchronized (this) {
            mErrorCallback = inCallback;
            mErrorCallbackTag = inTag;
        }
    }

    /**
     * Maps 0 to 5 onto CONTINUOUS, TEXT, BINARY, PING, PONG and CLOSING in that order; any other
     * value, such as 9 or -1, falls back to TEXT.
     */
    protected Opcode toMsgOpcode(int opCode) {
        switch (opCode) {
            case 0:
                return Opcode.CONTINUOUS;
            case 1:
                return Opcode.TEXT;
            case 2:
                return Opcode.BINARY;
            case 3:
                return Opcode.PING;
            case 4:
                return Opcode.PONG;
            case 5:
                return Opcode.CLOSING;
        }

        return Opcode.TEXT;
    }

}
