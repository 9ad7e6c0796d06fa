/*
 * Declares the calls to the scanner app. There is a check that the app is there, a scan request
 * that is started for a result with a CSOpenAPIParam, and handleResult, which takes the returned
 * activity result together with a CSOpenApiHandler.
 */
package com.pelrofen.csopen.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * 访问扫描王开放接口的Api，请使用 {@link CSOpenApiFactory#createCSOpenApi} 获得实例。
 */
public interface CSOpenAPI {

    boolean isCamScannerAvailable();

    float getOpenApiVersion();

    boolean isCamScannerInstalled();

    boolean handleResult(int requestCode, int resultCode, Intent data, CSOpenApiHandler handler);

    boolean scanImage(Activity activity, int requestCode, CSOpenAPIParam param);

    String getDownloadLink();
}
