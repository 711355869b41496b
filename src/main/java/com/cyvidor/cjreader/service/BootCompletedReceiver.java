/*
 * Declares an empty public class with no superclass, fields or methods.
 */
package com.cyvidor.cjreader.service;

public class BootCompletedReceiver  {
}
