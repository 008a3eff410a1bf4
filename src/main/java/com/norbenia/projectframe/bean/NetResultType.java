package com.norbenia.projectframe.bean;

/**
 * Whether a request reached the server: NET_CONNECT_SUCCESS when an answer arrived and was read,
 * NET_CONNECT_FAIL when there was no connection, a timeout, an HTTP error or an unreadable body.
 */
public enum NetResultType {
    NET_CONNECT_SUCCESS,
    NET_CONNECT_FAIL
}
