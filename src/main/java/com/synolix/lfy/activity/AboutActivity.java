/*
 * Runs the app's About screen. It shows the installed version and handles four rows: the service
 * protocol screen, the app store rating page, a feedback dialog and an update check. Feedback and
 * the update check each POST a JSON body through JsonListRequest, parse the reply into BaseResult,
 * and share one ProgressDialog that is shown before the request and dismissed in its callbacks. A
 * successful update check stores a download URL, offers an update dialog, downloads the APK on a
 * worker thread, and opens the installer only if the archive's package name and signature set
 * match this installed app.
 */
package com.synolix.lfy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;
import com.synolix.lfy.R;
import com.synolix.lfy.action.UserFeedbackJson;
import com.synolix.lfy.action.VersionJson;
import com.synolix.lfy.bean.BaseResult;
import com.synolix.lfy.net.JsonListRequest;
import com.synolix.lfy.net.VolleyUtil;
import com.synolix.lfy.utils.CommonUtils;
import com.synolix.lfy.utils.FileUtil;
import com.synolix.lfy.utils.ScreenUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The activity is itself the click listener for all four rows, so onClick tells them apart only by
 * view id.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every log line in this class uses this tag, followed by a bracketed method name and callback
     * name.
     */
    private static String TAG = AboutActivity.class.getSimpleName();
    private Context mContext;
    private RelativeLayout mRlEvaluate;
    private RelativeLayout mRlProtocol;
    private RelativeLayout mRlFeedback;
    private RelativeLayout mRlVersions;
    private TextView mTvVersion;
    /**
     * Shared by the feedback and version-check flows and created in initView, so initView must run
     * before any click can reach onClick. Back can cancel it, but a touch outside cannot.
     */
    private ProgressDialog pd;
    /**
     * Becomes true when feedbackRequest starts and false again in both of its callbacks, so a
     * confirm pressed while a feedback request is pending queues no second request.
     */
    private boolean hasSendJson = false;
    /**
     * Stays null until a version check returns code 0 with data. It is read later by downLoadApk
     * on a worker thread.
     */
    private String mAppDownloadUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so anonymous listeners and Volley callbacks can build toasts and dialogs
        // without a qualified this.
        mContext = this;
        // 设置布局
        setContentView(R.layout.activity_about);

        // initView has to run before setListener, because setListener attaches listeners to the
        // row fields that initView fills.
        initView();
        setListener();
    }
    // 初始化View
    private void initView() {
        pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(true);

        mRlProtocol = (RelativeLayout) findViewById(R.id.rl_copy);
        mRlEvaluate = (RelativeLayout) findViewById(R.id.rl_me_collect);
        mRlFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        mRlVersions = (RelativeLayout) findViewById(R.id.rl_versions);
        mTvVersion = (TextView) findViewById(R.id.tv_version);
        mTvVersion.setText("V" + ScreenUtils.getVersion(mContext));
    }
    private void setListener() {
        mRlEvaluate.setOnClickListener(this);
        mRlFeedback.setOnClickListener(this);
        mRlVersions.setOnClickListener(this);
        mRlProtocol.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_copy://服务协议

                startActivity(new Intent(mContext, ProtocolActivity.class));

                break;
            // 评价
            case R.id.rl_me_collect:

                Toast.makeText(mContext, "跳转至应用市场评价", Toast.LENGTH_LONG).show();
                //评价的跳转地址
                final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the market page in its own task, using this app's package name as the
                // details id. A phone without an app store gets a message instead.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, "未找到应用市场", Toast.LENGTH_SHORT).show();
                }

                break;
            // 反馈
            case R.id.rl_feedback:
                // The feedback layout is inflated fresh on every click, so each dialog starts with
                // an empty text field.
                View dialogview=LayoutInflater.from(mContext).inflate(R.layout.dialog_feedback, null);
                final EditText edit=(EditText) dialogview.findViewById(R.id.tv_dialog_new_userpwd);
                AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                builder.setTitle("意见反馈").setView(dialogview).setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input marks the field with an error and says so (the dialog
                        // closes), and no request is sent.
                        if(edit.getText().toString().equals("")){
                            edit.setError("请提出您宝贵的意见");
                            Toast.makeText(mContext, "请提出您宝贵的意见", Toast.LENGTH_SHORT).show();
                        }else{
                            pd.setMessage("正在提交...");
                            pd.show();
                            // The request body carries the typed text together with the device
                            // model and OS release taken from ScreenUtils.
                            UserFeedbackJson feedbackJson = new UserFeedbackJson(edit.getText().toString(), ScreenUtils.getMobileModelInfo(), ScreenUtils.getMobileRELEASEInfo());

                            String feedbackUrl = "http://203.0.113.1/lfy-api/UserFeedback/";

                            if(!hasSendJson){
                                feedbackRequest(feedbackUrl, feedbackJson);
                            }

                        }
                    }
                });
                builder.show();
                break;
            case R.id.rl_versions:
                // 检查版本更新
                if (CommonUtils.isNetWorkConnected(mContext)) {
                    Log.i(TAG, "正在检查版本更新");
                    pd.setMessage("正在检查版本...");
                    pd.show();
                    VersionJson versionJson = new VersionJson("v" + ScreenUtils.getVersion(mContext));
                    String versionUrl = "http://203.0.113.1/lfy-api/updateApk/";
                    versionCheckRequest(versionUrl, versionJson);

                } else {
                    // 当前无网络
                    Toast.makeText(mContext, "请检查网络！", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Sets the in-flight flag, then queues a POST whose body is the feedback object's toString.
     * Either the success or the error listener later clears the flag and dismisses the shared
     * dialog. The callbacks run only after VolleyUtil.addRequest hands the request on.
     */
    private void feedbackRequest(String feedbackUrl, UserFeedbackJson mFeedbackJson) {
        Log.i(TAG, "<feedbackRequest>--<onResponse>--上传的JSon数据：  UserFeedbackJson = " + mFeedbackJson);
        hasSendJson = true;
        // The anonymous TypeToken subclass captures BaseResult as a runtime Type, which
        // JsonListRequest receives to parse the reply.
        Type type = new TypeToken<BaseResult>(){}.getType();
        JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(
                mContext, Request.Method.POST, feedbackUrl, mFeedbackJson.toString(), null, null, type, false,
                new Response.Listener<BaseResult>() {
                    @Override
                    public void onResponse(BaseResult arg0) {
                        Log.i(TAG, "<feedbackRequest>--<onResponse>--服务器返回的JSon数据：  arg0 = " + arg0);
                        String message = arg0.getMessage();
                        int code = arg0.getCode();
                        Log.i(TAG, "<feedbackRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
                        Log.i(TAG, "<feedbackRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
                        // Whatever the returned code, the user sees the server's own message as a
                        // long toast.
                        if (code == 0) {
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                        }
                        pd.dismiss();
                        hasSendJson = false;
                    }

                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no HTTP reply arrived, for example with no
                        // connection. The body is decoded and logged only when a reply exists,
                        // using the charset named in its headers.
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            try {
                                String json = new String(
                                        response.data,
                                        HttpHeaderParser.parseCharset(response.headers));
                                Log.i(TAG, "<feedbackRequest>--<onErrorResponse> -- json = "+json);
                                Log.i(TAG, "<feedbackRequest>--<onErrorResponse> -- response.data = "+response.data);
                                Log.i(TAG, "<feedbackRequest>--<onErrorResponse> -- response.headers = "+response.headers);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // The error is classified by searching its toString, which for a Throwable
                        // starts with the class name. Checks run in order: no connection, server
                        // error, timeout, then a generic failure toast for anything else.
                        if (error != null && error.toString().contains("com.android.volley.NoConnectionError")) {
                            Toast.makeText(mContext, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                        } else if (error != null && error.toString().contains("com.android.volley.ServerError")) {
                            Toast.makeText(mContext, getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
                        } else if (error != null && error.toString().contains("com.android.volley.TimeoutError")) {
                            Toast.makeText(mContext, getString(R.string.time_out_error), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                        }
                        Log.i(TAG, "<feedbackRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + error);
                        Log.i(TAG, "<feedbackRequest>--<onErrorResponse>--服务器请求失败： response = " + response);
                        hasSendJson = false;
                        pd.dismiss();

                    }
                }
        );
        VolleyUtil.addRequest(request);
    }
    // 版本更新
    private void versionCheckRequest(String url, VersionJson mVersionJson) {
        // The server signals an available update with code 0 and puts the download URL in data.
        // Any other code is reported to the user as already up to date. Errors only produce log
        // lines and a dismissed dialog, with no toast.
        Type type = new TypeToken<BaseResult>(){}.getType();
        JsonListRequest<BaseResult> request = new JsonListRequest<BaseResult>(
                mContext, Request.Method.POST, url, mVersionJson.toString(), null, null, type, false,
                new Response.Listener<BaseResult>() {
                    @Override
                    public void onResponse(BaseResult arg0) {
                        Log.i(TAG, "<VersionCheckRequest>--<onResponse>--服务器返回的JSon数据： arg0 = " + arg0);
                        String message = arg0.getMessage();
                        int code = arg0.getCode();
                        String data = null;
                        if (code == 0) {
                        // data is cast directly to String, so the reply's data field must hold a
                        // string when code is 0.
                        data = (String) arg0.getData();
                    mAppDownloadUrl = data;
                    pd.dismiss();
                    // A code-0 reply with null data shows a server-busy toast and no update
                    // dialog.
                    if(mAppDownloadUrl !=null){
                        Log.i(TAG, "<VersionCheckRequest>--<onResponse>--服务器返回的JSon数据：  mAppDownloadUrl = " + mAppDownloadUrl);
                        // The update dialog is posted through runOnUiThread rather than built
                        // directly in the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpdataDialog();
                            }


                        });

                    }else{
                        Toast.makeText(mContext, "服务器开小差了，请稍候！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "当前为最新版本！", Toast.LENGTH_SHORT).show();
                }
                        // Dismissed again here so that every branch, including a non-zero code,
                        // closes the progress dialog.
                        pd.dismiss();
                        Log.i(TAG, "<VersionCheckRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
                        Log.i(TAG, "<VersionCheckRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
                        Log.i(TAG, "<VersionCheckRequest>--<onResponse>--服务器返回的JSon数据：  data = " + data);

                    }

                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            try {
                                String json = new String(
                                        response.data,
                                        HttpHeaderParser.parseCharset(response.headers));
                                Log.i(TAG, "<VersionCheckRequest>--<onErrorResponse> -- json = "+json);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if (error != null && error.toString().contains("com.android.volley.NoConnectionError")) {
                            Log.i(TAG, "<VersionCheckRequest>--<onErrorResponse>--服务器请求失败：  NoConnectionError");
                        } else if (error != null && error.toString().contains("com.android.volley.ServerError")) {
                            Log.i(TAG, "<VersionCheckRequest>--<onErrorResponse>--服务器请求失败：  ServerError");
                        } else if (error != null && error.toString().contains("com.android.volley.TimeoutError")) {
                            Log.i(TAG, "<VersionCheckRequest>--<onErrorResponse>--服务器请求失败：  TimeoutError");
                        } else {
                            Log.i(TAG, "<VersionCheckRequest>--<onErrorResponse>--服务器请求失败：  request_fail");
                        }
                        Log.i(TAG, "<VersionCheckRequest>--<onErrorResponse>--服务器请求失败： arg0 = " + error);
                        Log.i(TAG, "<VersionCheckRequest>--<onErrorResponse>--服务器请求失败： response = " + response);
                        pd.dismiss();

                    }
                }
        );
        VolleyUtil.addRequest(request);
    }



    /**
     * 显示更新对话框
     */
    protected void showUpdataDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle(getString(R.string.version_update_title));
        builer.setMessage(getString(R.string.version_update_message));
        // 当点确定按钮时从服务器上下载 新的apk 然后安装
        builer.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "<showUpdataDialog> -- 下载apk");

                // 下载apk
                downLoadApk();
            }
        });
        // 当点取消按钮时进行取消弹出
        builer.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builer.create();
        // Only the two buttons can close this dialog; confirm starts downLoadApk and cancel just
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows its own horizontal progress dialog, separate from the pd field, and starts a worker
     * thread because the download is blocking network I/O. Any exception from the download, the
     * wait or the install path dismisses the dialog and posts a failure toast.
     */
    protected void downLoadApk() {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(getString(R.string.version_updating));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // FileUtil receives the stored URL, this dialog and the target file name, and
                    // returns the downloaded file.
                    File file = FileUtil.getFileFromServer(mContext,mAppDownloadUrl, pd,"Longfanyi.apk");
                    // Pauses the worker thread for 3000 ms between finishing the download and
                    // starting the install.
                    sleep(3000);
                    // installApk does nothing if the file is null or fails the package and
                    // signature check. In that case the dialog is simply dismissed, with no toast.
                    installApk(file);
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                    // The toast is posted to the UI thread because this catch block runs on the
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "更新失败，请稍候重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 安装apk
     */
    protected void installApk(File file) {
        if (file != null) {
            // A mismatched archive only produces a warning log, and the installer is never opened
            // for it.
            if (!isSignedLikeThisApp(file)) {
                Log.w(TAG, "<installApk> -- apk package or signature does not match the installed app");
                return;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // A file URI with the APK MIME type lets the system package installer handle the VIEW
            // intent.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * Reads the archive's package info with signatures. It returns false if the file cannot be
     * parsed, carries no signatures, or names a different package than this app.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            // Looks up this app's own installed signatures. A NameNotFoundException here also
            // makes the result false.
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Signatures are compared as sets, so order and repeats do not matter. For example,
            // installed {A} against archive {A} gives true, while archive {A, B} or {B} gives
            // false.
            return new HashSet<android.content.pm.Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<android.content.pm.Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
