// Stand-in for Tencent Cloud COS (com.tencent.cos): buckets are folders under the app's files/cos, uploads copy the file there.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One upload: copies the local file into the bucket's folder and reports, on the uploads' worker
 * thread, success with the stored file's url, or failure (404 NoSuchBucket, or a missing source
 * file). Uploads run and report one after another, each report done before the next begins.
 */
public class COSXMLUploadTask {
    private static final ExecutorService UPLOADS = Executors.newSingleThreadExecutor();
    private final CosXmlService service;
    private final String cosPath;
    private final String srcPath;
    private final UploadRequest request;
    private CosXmlResultListener listener;
    private CosXmlResult result;
    private CosXmlClientException clientError;
    private CosXmlServiceException serviceError;
    private boolean done;

    COSXMLUploadTask(CosXmlService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.cosPath = cosPath;
        this.srcPath = srcPath;
        this.request = new UploadRequest(bucket);
    }

    /** Listener of the outcome; told at once when the upload has already finished. */
    public void setCosXmlResultListener(CosXmlResultListener listener) {
        boolean finished;
        synchronized (this) {
            this.listener = listener;
            finished = done;
        }
        if (finished) {
            report(listener);
        }
    }

    void start() {
        UPLOADS.execute(this::run);
    }

    private void run() {
        File bucketDir = service.bucketDir(request.getBucket());
        File src = new File(srcPath);
        if (!bucketDir.isDirectory()) {
            serviceError = new CosXmlServiceException(404, "NoSuchBucket", request.getBucket());
        } else if (!src.isFile()) {
            clientError = new CosXmlClientException(10002, "source file not found: " + srcPath);
        } else {
            String key = cosPath.startsWith("/") ? cosPath.substring(1) : cosPath;
            File dest = new File(bucketDir, key);
            try {
                if (!dest.getCanonicalPath().startsWith(bucketDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("object key leaves the bucket: " + cosPath);
                }
                File parent = dest.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                copy(src, dest);
                COSXMLUploadTaskResult ok = new COSXMLUploadTaskResult();
                ok.httpCode = 200;
                ok.httpMessage = "OK";
                ok.accessUrl = "file://" + dest.getAbsolutePath();
                ok.eTag = Long.toHexString(dest.length()) + "-" + Long.toHexString(dest.lastModified());
                result = ok;
            } catch (IOException e) {
                clientError = new CosXmlClientException(10003, e.getMessage());
            }
        }
        CosXmlResultListener current;
        synchronized (this) {
            done = true;
            current = listener;
        }
        if (current != null) {
            report(current);
        }
    }

    private void report(CosXmlResultListener target) {
        if (result != null) {
            target.onSuccess(request, result);
        } else {
            target.onFail(request, clientError, serviceError);
        }
    }

    private static void copy(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    /** The request of an upload. */
    static class UploadRequest extends CosXmlRequest {
        UploadRequest(String bucket) {
            this.bucket = bucket;
        }
    }

    /** A finished upload: accessUrl is where the object now is. */
    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String eTag;
    }
}
