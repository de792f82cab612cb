package com.rm.multiphotoscontact.inventory;

/**
 * Plain checked exception with an optional message and no extra fields.
 */
public class SimpleException extends Exception {
    public SimpleException() { super(); }
    public SimpleException(String message) { super(message); }
 }
