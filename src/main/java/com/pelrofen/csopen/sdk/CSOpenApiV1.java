/*
 * Reaches an external scanner app in four ways. A content-provider query reads the newest API
 * version the app supports, and a package lookup tells whether it is installed. scanImage packs
 * the source image URI, the keys and the output paths into a scan intent and starts it for result.
 * handleResult later checks the returned request code and calls the handler. The request code is
 * kept in a static field between those two calls, so only the code most recently launched in the
 * process is accepted.
 */
package com.pelrofen.csopen.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrofen.csopen.util.Log;

import java.io.File;

/**
 * 请使用 {@link CSOpenApiFactory#createCSOpenApi(Context, String, String)} 实例化 {@link CSOpenAPI}<br/>
 */
final class CSOpenApiV1 implements CSOpenAPI {

    private static final String TAG = "CSOpenApi";
    
    private Context mContext;
    private String mAppKey;
    private String mUserId;
    // Static, so a result that reaches an activity recreated in the same process while the
    // scanner was in front is still claimed.
    private static int mLastRequestCode;
    
    /**
     * The factory creates instances only after checking the context and the app key. subAppKey may
     * be null, in which case scanImage leaves it out of the intent.
     */
    protected CSOpenApiV1(Context context, String appKey, String subAppKey) {
        this.mContext = context;
        this.mAppKey = appKey;
        this.mUserId = subAppKey;
    }
    
    /**
     * 判断扫描王版本是否支持开放接口<br/>
     * 
     */
    @Override
    public boolean isCamScannerAvailable() {
        // Any version of 0 or more counts as available. -1 means the provider gave no answer or
        // returned no row.
        return getOpenApiVersion() >= 0;
    }
    
    /**
     * 获得扫描王支持开放Api的最新版本号。
     * @return 当返回值为-1时说明无法获取版本号。否则为所支持的最新版本号。
     */
    @Override
    public float getOpenApiVersion() {
        float version = -1;
        Uri uri = Uri.withAppendedPath(Uri.parse("content://com.pelrofen.provider.CSOpenApi"), "version");
        // query returns null when no provider answers this authority, which leaves version at -1.
        // Only the first column of the first row is read.
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                version = cursor.getFloat(0);
            }
            cursor.close();
        }
        return version;
    }
    
    /**
     * 判断是否安装了扫描王
     *
     */
    @Override
    public boolean isCamScannerInstalled() {
        boolean res = false;
        try {
            // Only whether the package exists matters here. A missing package throws
            // NameNotFoundException, and the method then returns false.
            PackageInfo pack = mContext.getPackageManager().getPackageInfo("com.pelrofen.camscanner", PackageManager.GET_SIGNATURES);
            if (pack != null) {
                res = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "CamScanner is not installed.");
        }
        return res;
    }
    
    /**
     * 检测处理扫描王返回的结果。
     * @param data 扫描王返回的result参数。
     * @param handler 对返回结果作出的响应
     */
    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data, CSOpenApiHandler handler) {
        // Returns true whenever the request code matches, even when data or handler is null and no
        // callback runs. A resultCode other than OK, FIRST_USER or CANCELED calls no callback.
        boolean res = false;
        if (mLastRequestCode == requestCode) {
            res = true;
            if (data != null){
                int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
                if (handler != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        handler.onSuccess();
                    } else if (resultCode == Activity.RESULT_FIRST_USER) {
                        handler.onError(responseCode);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        handler.onCancel();
                    }
                }
            }
        }
        return res;
    }

    /**
     * 发送图片进行扫描。
     * @param activity 与扫描王交互时该 activity 会进入 onPause状态。
     * @param requestCode 请求码。
     * @param param 扫描参数。
     * @return 成功启动扫描王时返回true；参数不合法、图片不存在或扫描王未安装时返回false，此时不会进行接下来的返回值回调。
     */
    @Override
    public boolean scanImage(Activity activity, int requestCode, CSOpenAPIParam param) {
        // The checks run in order: legal parameters, then a source file of at least one byte, then
        // an installed app. If any check fails, the method returns false and starts nothing.
        boolean result = false;
        if (param != null && param.checkLegal()) {
            File imgSrc = new File(param.mSourcePath);
            
            if (imgSrc.exists() && imgSrc.length() >= 1) {
                if (isCamScannerInstalled()) {
                    // The image is sent as a file: URI in EXTRA_STREAM. Each optional extra is
                    // added only when set; for example, api_version is added only when it is above
                    // 0.
                    Uri imageUri = Uri.fromFile(imgSrc);
                    Intent intent = new Intent("com.pelrofen.camscanner.ACTION_SCAN");
                    intent.setPackage("com.pelrofen.camscanner");
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.putExtra("app_key", mAppKey);
                    if (!TextUtils.isEmpty(mUserId)) {
                        intent.putExtra("sub_app_key", mUserId);
                    }
                    if (param.mMinRequiredApiVersion > 0) {
                        intent.putExtra("api_version", param.mMinRequiredApiVersion);
                    }
                    if (!TextUtils.isEmpty(param.mResultImgPath)) {
                        intent.putExtra("scanned_image", param.mResultImgPath);
                    }
                    if (!TextUtils.isEmpty(param.mResultPDFPath)) {
                        intent.putExtra("pdf_path", param.mResultPDFPath);
                    }
                    if (!TextUtils.isEmpty(param.mOriginalImagePath)) {
                        intent.putExtra("org_image", param.mOriginalImagePath);
                    }
                    
                    try {
                        // The code is stored before the launch so handleResult can match the
                        // reply. If the launch throws, the code stays stored but the method still
                        // returns false.
                        mLastRequestCode = requestCode;
                        activity.startActivityForResult(intent, requestCode);
                        result = true;
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "CamScanner is not Installed");
                    }
                }
            } else {
                Log.d(TAG, "file of imagePath not exist");
            }
        } else {
            Log.d(TAG, "param is illegal");
        }
        return result;
    }

    @Override
    public String getDownloadLink() {
        return "http://s.pelrofen.net/output/CamScanner_Lite_OpenAPI.apk";
    }

}
