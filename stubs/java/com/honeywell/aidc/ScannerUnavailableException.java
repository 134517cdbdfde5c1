// Stand-in for the Honeywell AIDC SDK's ScannerUnavailableException (device SDK, not served by any registry).
package com.honeywell.aidc;

/** The scanner can't be claimed. */
public class ScannerUnavailableException extends Exception {
}
