package com.welsazo.security;

/**
 * Simple app specific exception
 *
 *
 */
public class ObfuscatorException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
     * Constructs a ObfuscatorException with no detail message. A detail message
     * is a String that describes this particular exception.
     */
    public ObfuscatorException() {
        super();
    }

    /**
     * Constructs a ObfuscatorException with the specified detail message. A detail
     * message is a String that describes this particular exception.
     *
     * @param s the String that contains a detailed message
     */
    public ObfuscatorException(String s) {
        super(s);
    }

    /**
     * Constructs a ObfuscatorException with the specified detail message and
     * nested exception. A detail message is a String that describes this
     * particular exception.
     *
     * @param s the detail message
     * @param throwable the nested exception
     */
    public ObfuscatorException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ObfuscatorException(Throwable throwable) {
        super(throwable);
    }
}
