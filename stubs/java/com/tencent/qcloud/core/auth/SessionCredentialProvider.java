// Stand-in for the Tencent Cloud session credential provider (com.tencent.qcloud.core.auth): holds
// the request that would fetch temporary keys.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.http.HttpRequest;

/** Where temporary credentials come from; the stand-in storage needs none, so it only keeps the request. */
public class SessionCredentialProvider {
    private final HttpRequest<String> request;

    public SessionCredentialProvider(HttpRequest<String> request) {
        this.request = request;
    }

    public HttpRequest<String> getRequest() {
        return request;
    }
}
