/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvidor.cjreader.bean;

public class NameValuePair {
}
