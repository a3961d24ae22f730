// Stand-in for the Tencent open SDK (QQ, not served on Maven Central): the listener of a login or share result.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
