/*
 * Callback interface with a single no-argument click method.
 */
package com.rentenia.dresswatch;

public interface ListenerClick {
    public void click();
}
