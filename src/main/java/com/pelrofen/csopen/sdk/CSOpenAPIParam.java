/*
 * Holds the paths for a scan request: the source image and where the scanned image, the PDF and
 * the original are to be written. It also holds the lowest API version the request needs. The
 * fields are package-private, so other classes in this package read them directly.
 */
package com.pelrofen.csopen.sdk;

import android.text.TextUtils;

/**
 * 扫描参数：源图片路径，以及扫描结果（图片、PDF、原图）的保存路径。
 */
public class CSOpenAPIParam {

    String mSourcePath;
    String mResultImgPath;
    String mResultPDFPath;
    String mOriginalImagePath;
    float mMinRequiredApiVersion;

    public CSOpenAPIParam(String sourcePath, String resultImgPath, String resultPDFPath,
            String originalImagePath, float minRequiredApiVersion) {
        this.mSourcePath = sourcePath;
        this.mResultImgPath = resultImgPath;
        this.mResultPDFPath = resultPDFPath;
        this.mOriginalImagePath = originalImagePath;
        this.mMinRequiredApiVersion = minRequiredApiVersion;
    }

    /**
     * Legal when the source path is set and at least one result path is.
     */
    public boolean checkLegal() {
        // TextUtils.isEmpty checks only for null and zero length, so a path of spaces counts as
        // set. For example, source "a.jpg" with only a PDF path is legal.
        return !TextUtils.isEmpty(mSourcePath)
                && (!TextUtils.isEmpty(mResultImgPath) || !TextUtils.isEmpty(mResultPDFPath));
    }
}
