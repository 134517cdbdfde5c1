// Stand-in for the Honeywell AIDC SDK's UnsupportedPropertyException (device SDK, not served by any registry).
package com.honeywell.aidc;

/** The scanner has no such property. */
public class UnsupportedPropertyException extends Exception {
}
