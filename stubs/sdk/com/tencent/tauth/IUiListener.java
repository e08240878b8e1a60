// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect, not served by any registry): receives the answer of a sign-in or a user info request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
