// Stand-in for Tencent Cloud COS (com.tencent.cos): buckets are folders under the app's files/cos, uploads copy the file there.
package com.tencent.cos.xml.exception;

/** A request that could not be made (bad input, local file missing). */
public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
