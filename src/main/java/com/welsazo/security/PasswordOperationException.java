package com.welsazo.security;

/**
 * Simple app specific exception
 *
 *
 */
public class PasswordOperationException extends Exception {
	private static final long serialVersionUID = 1L;

/**
    * Constructs a PasswordOperationException with no detail message. A detail message
    * is a String that describes this particular exception.
    */
   public PasswordOperationException() {
       super();
   }

   /**
    * Constructs a PasswordOperationException with the specified detail message. A detail
    * message is a String that describes this particular exception.
    *
    * @param s the String that contains a detailed message
    */
   public PasswordOperationException(String s) {
       super(s);
   }

   /**
    * Constructs a PasswordOperationException with the specified detail message and
    * nested exception. A detail message is a String that describes this
    * particular exception.
    *
    * @param s the detail message
    * @param throwable the nested exception
    */
   public PasswordOperationException(String s, Throwable throwable) {
       super(s, throwable);
   }

   public PasswordOperationException(Throwable throwable) {
       super(throwable);
   }

}
