/* Stand-in for the QQ open SDK (a sign-in service; not served here): the listener QQLoginManager implements. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
