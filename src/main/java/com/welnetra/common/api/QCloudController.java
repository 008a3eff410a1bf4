/*
 * Sets up Tencent COS storage and uploads files to it. init asks the app server for a bucket and
 * region. On success, initService builds the COS service, which gets session credentials through a
 * request to qcloudUrl, and then asks for the bucket to be created. The upload methods send files
 * through a TransferManager on that service and report through ApiResult.ResultCallback. bucket,
 * region and cosXmlService are set only by this chain, so uploads rely on init having finished.
 */
package com.welnetra.common.api;

import android.content.Context;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.bucket.PutBucketResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.SessionCredentialProvider;
import com.tencent.qcloud.core.http.HttpRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * 给APP分配临时 Bucket 的策略类
 */
public class QCloudController {

    /**
     * Stays null until initService runs. upload uses it, so init must finish successfully before
     * any upload.
     */
    private CosXmlService cosXmlService;
    /**
     * Set from "qcloud_bucket" in the server reply; null until init succeeds.
     */
    private String bucket;
    /**
     * Set from "qcloud_region" in the server reply; read when the service config is built.
     */
    private String region;
    private static QCloudController instance;

    private QCloudController() {
    }

    /**
     * Created lazily; the second null check inside the lock keeps two threads from both creating
     * one.
     */
    public static QCloudController getInstance() {
        if (instance == null) {
            synchronized (QCloudController.class) {
                if (instance == null) {
                    instance = new QCloudController();
                }
            }
        }
        return instance;
    }

    /**
     * 获取临时 Bucket 信息（APP请求服务端下发）
     */
    public void init(final Context context) {
        ApiClient.getInstance().unbindDevice("QCloudCtrl", netEntity -> ApiClient.getInstance().deliverResult(netEntity, result -> {
            if (result == ApiResult.ResultCode.SUCCESS) {
                // The reply's "data" map supplies the bucket and region. On failure only a toast
                // is shown and no service is built.
                Map<String, Object> data = MapUtils.getMap(netEntity.getResultMap(), "data");
                bucket = (String) data.get("qcloud_bucket");
                region = (String) data.get("qcloud_region");
                initService(context);
            } else {
                ToastUtils.show("init qcloud fail");
            }
        }));
    }

    /**
     * 初始化 XmlService
     */
    public void initService(Context context) {
        // Uses the region stored by init, with HTTPS on.
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(this.region)
                .isHttps(true)
                .setDebuggable(true)
                .builder();

        URL url = null;
        HttpRequest httpRequest;
        // A malformed qcloudUrl is only printed, and building goes on with url still null.
        try {
            url = new URL(ApiClient.getInstance().qcloudUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        httpRequest = new HttpRequest.Builder()
                .url(url)
                .addHeader("appid", "YOUR_APP_ID")
                .method("GET")
                .build();

        // The COS SDK sends this request to get temporary credentials for its calls.
        SessionCredentialProvider credentialProvider = new SessionCredentialProvider(httpRequest);
        cosXmlService = new CosXmlService(context, serviceConfig, credentialProvider);
        createBucket(cosXmlService);
    }

    /**
     * 创建bucket
     */
    private void createBucket(CosXmlService retrofitApi) {
        // The outcome is only logged. A failure does not stop init or later uploads.
        PutBucketRequest putBucketRequest = new PutBucketRequest(bucket);

        retrofitApi.putBucketAsync(putBucketRequest, new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException,
                               CosXmlServiceException serviceException) {
                LogUtils.log("QCloudCtrl", "todo Put Bucket failed  clientException: " + (clientException == null ? null : clientException.getMessage()) + "  serviceException: " + (serviceException == null ? null : serviceException.getMessage()));
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                LogUtils.log("QCloudCtrl", "todo Put Bucket success: " + ((PutBucketResult) result).httpMessage);
            }
        });
    }

    /**
     * The older screens' upload (live/mall/mine): the file under "older/" with its own name; SUCCESS
     * carries the file's URL as its message, told on the main thread. The message is read when the
     * storage reports, as the shared result code carries the next upload's URL by the time the main
     * thread runs.
     */
    public void upload(String filePath, ApiResult.ResultCallback callback) {
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        // The object key is "older/" plus the file's name: "/sdcard/x/a.jpg" becomes
        // "older/a.jpg".
        upload("older/" + new java.io.File(filePath).getName(), filePath, code -> {
            String message = code.getMessage();
            main.post(() -> callback.onResult(code.setMessage(message)));
        });
    }

    /**
     * 上传文件
     *
     * @param cosPath            腾讯云保存路径
     * @param filePath           文件本地路径
     * @param apiSubscriberVoice 回调
     */
    public void upload(String cosPath, String filePath, ApiResult.ResultCallback apiSubscriberVoice) {
        // Each upload makes its own TransferManager with default settings over the shared service.
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);

        COSXMLUploadTask cosxmlUploadTask = transferManager.upload(bucket, cosPath, filePath, null);

        // When no task is returned, the callback is never called.
        if (cosxmlUploadTask != null) {
            cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException clientException,
                                   CosXmlServiceException serviceException) {
                    // The log shows the client exception when there is one, otherwise the service
                    // exception's message.
                    LogUtils.log("QCloudCtrl", "upload failed: " + (clientException == null ? serviceException.getMessage() : clientException.toString()));
                    apiSubscriberVoice.onResult(ApiResult.ResultCode.FAIL);
                }

                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    COSXMLUploadTask.COSXMLUploadTaskResult cOSXMLUploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                    LogUtils.log("QCloudCtrl", "upload success: " + cOSXMLUploadTaskResult.accessUrl);
                    // The file's access URL is carried as the SUCCESS message; FAIL carries no
                    // URL.
                    apiSubscriberVoice.onResult(ApiResult.ResultCode.SUCCESS.setMessage(cOSXMLUploadTaskResult.accessUrl));
                }
            });
        }
    }
}
