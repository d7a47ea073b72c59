/*
 * Callback interface whose single method, onClickPax, receives the Boolean buyed.
 */
package com.rentenia.dresswatch;

public interface ListenerClickPax {
    public void onClickPax(Boolean buyed);
}
