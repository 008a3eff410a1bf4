/*
 * Contract for objects that report whether they are currently toggled on.
 */
package com.welnetra.common.base;

public interface Toggleable {

    boolean isToggled();

}
