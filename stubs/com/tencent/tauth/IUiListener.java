/*
 * Stand-in for the QQ SDK's IUiListener: the result callback of QQ sign-in, info and share calls.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
