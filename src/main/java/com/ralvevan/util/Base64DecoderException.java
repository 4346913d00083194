package com.ralvevan.util;

/**
 * Signals that a Base64 exception has occurred.
 */
public class Base64DecoderException extends Exception {
}
