/*
 * Declares a class with no fields or methods in the http package.
 */
package com.evtanix.hxtd.http;

public class HttpGetLocalsList {

}
