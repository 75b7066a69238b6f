/*
 * Callback with one method that takes no arguments and returns nothing.
 */
package com.drake.visit4you.utils;

public interface ConfirmCallback {
    public void accepted();
}
