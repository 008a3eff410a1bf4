// Stand-in for Tencent Cloud COS (com.tencent.cos): buckets are folders under the app's files/cos, uploads copy the file there.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.bucket.PutBucketResult;
import com.tencent.qcloud.core.auth.SessionCredentialProvider;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The storage: one folder per bucket under files/cos/REGION; requests run on a worker thread. */
public class CosXmlService {
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private final CosXmlServiceConfig config;
    private final File root;

    /**
     * This stub ignores the credential provider, so requests are never signed. The real
     * CosXmlService uses it to get the keys that sign each request to COS.
     */
    public CosXmlService(Context context, CosXmlServiceConfig config, SessionCredentialProvider credentialProvider) {
        this.config = config;
        String region = config.getRegion() == null ? "default" : config.getRegion();
        this.root = new File(new File(context.getFilesDir(), "cos"), region);
    }

    public CosXmlServiceConfig getConfig() {
        return config;
    }

    /** The folder of a bucket. */
    public File bucketDir(String bucket) {
        return new File(root, bucket);
    }

    /** Creates the bucket's folder; 409 BucketAlreadyOwnedByYou when it exists. */
    public void putBucketAsync(final PutBucketRequest request, final CosXmlResultListener listener) {
        WORKER.execute(() -> {
            String bucket = request.getBucket();
            if (bucket == null || bucket.isEmpty() || bucket.contains("/") || bucket.contains("..")) {
                listener.onFail(request, new CosXmlClientException(10000, "invalid bucket name: " + bucket), null);
                return;
            }
            File dir = bucketDir(bucket);
            if (dir.isDirectory()) {
                listener.onFail(request, null, new CosXmlServiceException(409, "BucketAlreadyOwnedByYou", bucket));
                return;
            }
            if (!dir.mkdirs()) {
                listener.onFail(request, new CosXmlClientException(10001, "cannot create " + dir), null);
                return;
            }
            PutBucketResult result = new PutBucketResult();
            result.httpCode = 200;
            result.httpMessage = "OK";
            result.accessUrl = dir.toURI().toString();
            listener.onSuccess(request, result);
        });
    }
}
