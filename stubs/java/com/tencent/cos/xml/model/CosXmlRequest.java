// Stand-in for Tencent Cloud COS (com.tencent.cos): buckets are folders under the app's files/cos, uploads copy the file there.
package com.tencent.cos.xml.model;

/** A request on a bucket. */
public abstract class CosXmlRequest {
    protected String bucket;

    public String getBucket() {
        return bucket;
    }
}
