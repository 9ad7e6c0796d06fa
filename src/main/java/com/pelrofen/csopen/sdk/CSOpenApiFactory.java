package com.pelrofen.csopen.sdk;

import android.content.Context;
import android.text.TextUtils;

public class CSOpenApiFactory {

    /**
     * Private so the class only serves its static factory method.
     */
    private CSOpenApiFactory() {
        // 不能实例化
    }

    /**
     * 创建访问口袋扫描王的Api实例
     * @param context 上下文。Android上下文。
     * @param appKey 第三方应用需要申请的AppKey。
     * @param subAppKey 默认为函数参数null。
     * @return CSOpenAPI的实例；context为空或appKey为空时返回null。
     */
    public static CSOpenAPI createCSOpenApi(Context context, String appKey, String subAppKey) {
        // A null context or a null or empty appKey gives null instead of throwing; subAppKey may
        // be null.
        if (context != null && !TextUtils.isEmpty(appKey)) {
            return new CSOpenApiV1(context, appKey, subAppKey);
        } else {
            return null;
        }
    }
}
