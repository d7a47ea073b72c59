// Stand-in for com.kbeanie.imagechooser.exceptions.ChooserException (kbeanie image chooser library), which is
// not served here: thrown when the system picker cannot be started.
package com.kbeanie.imagechooser.exceptions;

public class ChooserException extends Exception {
    public ChooserException(String message) {
        super(message);
    }
}
