package com.galvedex.exception;

/**
 * Internal class. A failure to get the user's location, declared by Localizator.localizate.
 */
public class BZLocationException extends Exception {

    private static final long serialVersionUID = 1L;
}
