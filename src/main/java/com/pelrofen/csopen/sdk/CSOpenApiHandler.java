package com.pelrofen.csopen.sdk;

/**
 * 扫描王返回结果的回调，见 {@link CSOpenAPI#handleResult}。
 */
public interface CSOpenApiHandler {

    void onSuccess();

    /**
     * @param errorCode 扫描王返回的RESPONSE_CODE。
     */
    void onError(int errorCode);

    /**
     * Kept apart from onError, so a cancelled scan carries no code.
     */
    void onCancel();
}
