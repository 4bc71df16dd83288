/*
 * Listener type extending HttpTaskListener whose callBack receives a ReturnResult.
 */
package com.bridanor.common.http;

public interface CallBackListener extends HttpTaskListener {
    void callBack(ReturnResult result);
}
