/*
 * Empty settings class; the client only stores and returns an instance of it.
 */
package com.drake.mnr;

public class ClientConfiguration {
	
}
