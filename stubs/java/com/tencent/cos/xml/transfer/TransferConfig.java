// Stand-in for Tencent Cloud COS (com.tencent.cos): buckets are folders under the app's files/cos, uploads copy the file there.
package com.tencent.cos.xml.transfer;

/** Upload settings: the size above which uploads go in parts (not used by the local copy). */
public class TransferConfig {
    final long sliceSize;

    private TransferConfig(Builder builder) {
        this.sliceSize = builder.sliceSize;
    }

    public static class Builder {
        private long sliceSize = 1024 * 1024;

        public Builder setSliceSizeForUpload(long size) {
            this.sliceSize = size;
            return this;
        }

        public TransferConfig build() {
            return new TransferConfig(this);
        }
    }
}
