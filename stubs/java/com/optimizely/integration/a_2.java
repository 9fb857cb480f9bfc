// Stand-in for the Optimizely SDK's event listener base class (obfuscated name a_2): callbacks that
// subclasses override; the base ones do nothing.
package com.optimizely.integration;

public class a_2 {
    /** Optimizely has started. */
    public void a() {
    }

    /** A message from the SDK (for example a failed start). */
    public void a(String message) {
    }
}
