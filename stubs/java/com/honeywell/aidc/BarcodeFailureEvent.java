// Stand-in for the Honeywell AIDC SDK's BarcodeFailureEvent (device SDK, not served by any registry).
package com.honeywell.aidc;

/** A trigger pull that read nothing; the stand-in scanner never fails a read. */
public class BarcodeFailureEvent {
}
