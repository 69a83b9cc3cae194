package com.brilazo.plist;

/**
 * This exception is thrown when a parse error occurs.
 * 
 */
public class XmlParseException extends Exception {

    // serialVersionUID
    private static final long serialVersionUID = -3246260520113823143L;

    /**
     * Constructs a new {@code XmlParseException} with the
     * {@link Throwable} as the cause.
     * 
     * @param t the cause for this exception.
     */
    public XmlParseException(Throwable t) {
        // The original failure stays reachable through getCause, so its stack trace is kept
        // alongside this exception.
        super(t);
    }
    
    /**
     * Constructs a new {@code XmlParseException} with the given
     * detail message.
     * 
     * @param detailMessage the detail message for this exception.
     */
    public XmlParseException(String detailMessage) {
        super(detailMessage);
    }
    
    /**
     * Constructs a new {@code XmlParseException} with the given
     * detail message and cause.
     * 
     * @param detailMessage the detail message for this exception.
     * @param t the cause for this exception.
     */
    public XmlParseException(String detailMessage, Throwable t) {
    	// Use this form when both a readable message and the underlying cause should reach the
    	// caller.
    	super(detailMessage, t);
    }

}
