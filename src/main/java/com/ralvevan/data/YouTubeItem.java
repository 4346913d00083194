/*
 * Declares the YouTubeItem class, which has no fields or methods.
 */
package com.ralvevan.data;

public class YouTubeItem {
}
