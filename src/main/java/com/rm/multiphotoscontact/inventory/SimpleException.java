package com.rm.multiphotoscontact.inventory;

/**
 * Checked exception that carries only an optional message.
 */
public class SimpleException extends Exception {
    public SimpleException() { }
    public SimpleException(String message) { super(message); }
 }
