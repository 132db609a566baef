package com.pellalix.nativeaccess;

/**
 * Implemented by the game; called when its dialog button is pressed.
 */
public interface DialogListener {
    /**
     * One call for each press of the button it was given for.
     */
    void onClick();
}
