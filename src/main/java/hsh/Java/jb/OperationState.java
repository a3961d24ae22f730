/*
 * Carries a status code that the stream helpers in this package set to -1 on failure; nothing
 * resets it, so one state passed through several calls shows whether any of them failed.
 */
package hsh.Java.jb;

/**
 * Result of a checked stream call: code 0 until a failure is recorded.
 */
public class OperationState {

    /**
     * Package-private so OutputStreams can set it directly, while other callers only read it.
     */
    int code;

    public int getCode() {
        return code;
    }
}
