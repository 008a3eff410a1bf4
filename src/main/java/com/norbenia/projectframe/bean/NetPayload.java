/*
 * Declares a payload as a title, raw bytes, content type and message, all supplied by subclasses.
 */
package com.norbenia.projectframe.bean;

public abstract class NetPayload {

    public abstract String getTitle();

    public abstract byte[] getData();

    public abstract String getContentType();

    public abstract String getMessage();

}
