/*
 * Thread subclass that adds nothing of its own to Thread.
 */
package com.drake.visit4you.context;

public class BlueThread extends Thread{

}
