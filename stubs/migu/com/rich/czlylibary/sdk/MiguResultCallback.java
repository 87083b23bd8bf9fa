/* Stand-in for the Migu music SDK (a catalogue service, not served): how it answers a request whose answer is JSON text, on the main thread. */
package com.rich.czlylibary.sdk;

public interface MiguResultCallback<T> extends ResultCallback<T> {
}
