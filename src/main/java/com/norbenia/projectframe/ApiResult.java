package com.norbenia.projectframe;

/**
 * Outcome of a server call as the screens see it: a {@link ResultCode} (with the server's message)
 * handed to a {@link ResultCallback}.
 */
public class ApiResult {

    /** Turns on debug logging of the SDKs and of requests. */
    public static boolean isLog = true;

    /** The two outcomes under the short names some screens compare with. */
    public static final ResultCode SUCCESS = ResultCode.SUCCESS, FAIL = ResultCode.FAIL;

    /**
     * Result of one request. The constant carries the message of the last answer it was set for,
     * so read it right after the answer arrives.
     */
    public enum ResultCode {
        /** The server accepted the request. */
        SUCCESS("success"),
        /** The request failed: no connection, a bad answer, or a refusal by the server. */
        FAIL("fail"),
        /** The request failed but a cached answer was delivered instead. */
        FAIL_HAS_CACHE("fail");

        private String message;

        ResultCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        /** Sets the message shown for this outcome and returns the constant, for chaining. */
        public ResultCode setMessage(String message) {
            this.message = message;
            return this;
        }
    }

    /** Receives the outcome of a request. */
    public interface ResultCallback {
        void onResult(ResultCode resultCode);
    }
}
