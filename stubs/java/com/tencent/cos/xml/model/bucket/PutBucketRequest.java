// Stand-in for Tencent Cloud COS (com.tencent.cos): buckets are folders under the app's files/cos, uploads copy the file there.
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

/** Creates a bucket. */
public class PutBucketRequest extends CosXmlRequest {
    public PutBucketRequest(String bucket) {
        this.bucket = bucket;
    }
}
