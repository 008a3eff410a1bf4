// Stand-in for Tencent Cloud COS (com.tencent.cos): buckets are folders under the app's files/cos, uploads copy the file there.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;

/** Starts uploads over a service. */
public class TransferManager {
    private final CosXmlService service;
    private final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    /** Starts copying srcPath to bucket/cosPath; null when the service or paths are missing. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        if (service == null || bucket == null || cosPath == null || srcPath == null) {
            return null;
        }
        COSXMLUploadTask task = new COSXMLUploadTask(service, bucket, cosPath, srcPath);
        task.start();
        return task;
    }
}
