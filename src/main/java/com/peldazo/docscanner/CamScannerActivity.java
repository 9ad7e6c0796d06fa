/*
 * Sends one image, given as a URI string in the "imageName" extra, to an external scanner app and
 * reacts to its outcome. onCreate turns the URI into a source path and file name, creates the API
 * object and, on a fresh start, calls go2CamScanner to fix the output paths and launch the scan
 * for result. onActivityResult passes the reply to the API's handleResult. Its callbacks either
 * open the image grid or show a dialog whose dismissal ends this screen. The three output paths
 * are carried across recreation in the saved instance state.
 */
package com.peldazo.docscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrofen.csopen.sdk.CSOpenAPI;
import com.pelrofen.csopen.sdk.CSOpenAPIParam;
import com.pelrofen.csopen.sdk.CSOpenApiFactory;
import com.pelrofen.csopen.sdk.CSOpenApiHandler;
import com.pelrofen.csopen.util.Log;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;

public class CamScannerActivity extends Activity {

    private final static String APP_KEY = "YOUR_APP_KEY";
    private static final String Tag = "CamScannerActivity";
    private final int REQ_CODE_PICK_IMAGE = 1;
    private ImageView mImageView;
    private final int REQ_CODE_CALL_CAMSCANNER = 2;

    private String mSourceImagePath;
    private String mOutputImagePath;
    private String mOutputPdfPath;
    private String mOutputOrgPath;
    
    private CSOpenAPI mApi;
    
    private String SCANNED_IMAGE = "scanned_img";
    private String SCANNED_PDF = "scanned_pdf";
    private String ORIGINAL_IMG = "";

    private Bitmap mBitmap;
    private String mOutputFileName;

    /**
     * Both folders are resolved once, when the class loads. A scanned image is written under the
     * source file's own name, and a PDF goes to the temp folder under a timestamp name.
     */
    private final static String DIR_IMAGE = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/DocScanner/Images";
    private final static String DIR_IMAGE_PDF = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/DocScanner/temp";

    private String ImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_camera);

        Util.checkDir(DIR_IMAGE);
        

        ImageUri = getIntent().getStringExtra("imageName");
        try {
            File file = new File(new URI(ImageUri));
            mSourceImagePath = file.getAbsolutePath();
            mOutputFileName = file.getName();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        Log.setLevel(1);
        // The factory returns null when the context is null or the key is empty. The context
        // passed here is this activity.
        mApi = CSOpenApiFactory.createCSOpenApi(this, APP_KEY, null);
        // Launches at once, unless recreated while the scanner was in front; the outcome arrives
        // in onActivityResult.
        if (savedInstanceState == null) {
            go2CamScanner();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs only after a recreation and reads back the paths that onSaveInstanceState stored
        // under the same keys.
        mOutputImagePath = savedInstanceState.getString(SCANNED_IMAGE);
        mOutputPdfPath = savedInstanceState.getString(SCANNED_PDF);
        mOutputOrgPath = savedInstanceState.getString(ORIGINAL_IMG);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The output paths are saved because a recreated screen does not call go2CamScanner again,
        // so these are the only record of where the outputs were sent.
        outState.putString(SCANNED_IMAGE, mOutputImagePath);
        outState.putString(SCANNED_PDF, mOutputPdfPath);
        outState.putString(ORIGINAL_IMG, mOutputOrgPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
            Intent data) {

        Log.i(Tag, "requestCode:" + requestCode + " resultCode:" + resultCode);
        // Only the scan request is routed to the API. handleResult also compares the code with the
        // last one it launched and runs no callback when the reply intent is null.
        switch (requestCode) {
        case REQ_CODE_CALL_CAMSCANNER:
            mApi.handleResult(requestCode, resultCode, data,
                    new CSOpenApiHandler() {

                        @Override
                        public void onSuccess() {
                            // Reached on RESULT_OK. The grid screen is started and this one is
                            // finished, so Back does not return here.
                            Toast.makeText(CamScannerActivity.this,
                                    "Scanning Complete", Toast.LENGTH_SHORT)
                                    .show();

                            Intent intent = new Intent(CamScannerActivity.this,
                                    ImagesGridViewActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onError(int errorCode) {
                            // The code comes from the reply's RESPONSE_CODE extra and is -1 when
                            // that extra is absent.
                            String msg = handleResponse(errorCode);
                            AlertDialog dialog = new AlertDialog.Builder(
                                    CamScannerActivity.this)
                                    .setTitle(R.string.a_title_reject)
                                    .setMessage(msg)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .create();
                            dialog.show();
                            // The listener is attached after show(). Dismissing the dialog with OK
                            // or with Back both finish the activity.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }

                            });
                        }

                        @Override
                        public void onCancel() {
                            // Reached on RESULT_CANCELED, for example when the user leaves the
                            // scanner with Back. The screen ends once the message is dismissed.
                            AlertDialog dialog = new AlertDialog.Builder(
                                    CamScannerActivity.this)
                                    .setMessage(R.string.a_msg_cancel)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .create();
                            dialog.show();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }

                            });
                        }

                    });
            break;
        default:
            break;
        }
    }

    /**
     * Depends on mSourceImagePath and mOutputFileName having been set in onCreate. For a source
     * named a.jpg, the scan targets DIR_IMAGE/a.jpg and the PDF targets DIR_IMAGE_PDF/<current
     * millis>.pdf.
     */
    private void go2CamScanner() {
        // make output
    	mOutputImagePath = DIR_IMAGE + "/" + mOutputFileName;
    	// The millisecond timestamp gives each run a different PDF name, so an earlier PDF in temp
    	// is not overwritten by a later run.
    	mOutputPdfPath = DIR_IMAGE_PDF + "/" + Calendar.getInstance().getTimeInMillis() +".pdf";
        CSOpenAPIParam param = new CSOpenAPIParam(mSourceImagePath, mOutputImagePath,
        		mOutputPdfPath, null, 1);
        
        // On false no onActivityResult follows for this request, so the screen says so and ends.
        boolean res = mApi.scanImage(this, REQ_CODE_CALL_CAMSCANNER, param);
        android.util.Log.d(Tag, "send to CamScanner result: "+res);
        if (!res) {
            Toast.makeText(this, "The scanner app could not be started", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Looks up a string resource for each listed code. Any other code, including -1 for a missing
     * extra, yields "Return code = " followed by the number, e.g. "Return code = -1".
     */
    private String handleResponse(int responseCode) {

        String msg;
        switch (responseCode) {
        case 6000:
            msg = getString(R.string.a_msg_api_success);
            break;
        case 4002:
            msg = getString(R.string.a_msg_app_unregistered);
            break;
        case 4004:
            msg = getString(R.string.a_msg_invalid_app);
            break;
        case 4006:
            msg = getString(R.string.a_msg_invalid_source);
            break;
        case 5003:
            msg = getString(R.string.a_msg_auth_expired);
            break;
        case 5008:
            msg = getString(R.string.a_msg_device_limited);
            break;
        case 5007:
            msg = getString(R.string.a_msg_num_limit);
            break;
        case 5006:
            msg = getString(R.string.a_msg_mode_unavailable);
            break;
        case 5009:
            msg = getString(R.string.a_msg_api_version_illegal);
            break;
        case 5010:
            msg = getString(R.string.a_msg_not_login);
            break;
        case 7001:
            msg = getString(R.string.a_msg_store_jpg_error);
            break;
        case 7003:
            msg = getString(R.string.a_msg_store_org_error);
            break;
        case 7002:
            msg = getString(R.string.a_msg_store_pdf_error);
            break;
        default:
            msg = "Return code = " + responseCode;
            break;
        }
        return msg;
    }
}
