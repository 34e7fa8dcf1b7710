/*
 * Callback with no arguments that a caller supplies to be told a task has completed.
 */
package com.bratevio.castrourdiales.clases;

public interface AsyncListener {
    void onComplete();
}
