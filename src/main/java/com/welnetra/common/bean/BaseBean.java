/*
 * Serializable root of the bean types, pinning serialVersionUID to 1.
 */
package com.welnetra.common.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
