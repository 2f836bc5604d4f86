package com.facebook;

/** Stands in for the Facebook SDK's result callback of a login. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
