/*
 * Entry point whose main method does nothing when run.
 */
package com.drake.mnr;

public class NoRun {

	public static void main(String[] args) { 
	}

}
