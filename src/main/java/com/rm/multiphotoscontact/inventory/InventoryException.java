/*
 * Exception that carries a BillingResponse, which callers such as RefreshTask read back through
 * getStatus.
 */
package com.rm.multiphotoscontact.inventory;

public class InventoryException extends Exception {
    BillingResponse status;

    /**
     * Convenience constructors build the BillingResponse from a response code and message.
     */
    public InventoryException(BillingResponse status) {
        this(status, null);
    }
    public InventoryException(int response, String message) {
        this(new BillingResponse(response, message));
    }

    public InventoryException(BillingResponse status, Exception e) {
        // The exception message is taken from the status, and the cause may be null.
        super(status.getMessage(), e);
        this.status = status;
    }
    public InventoryException(int response, String message, Exception e) {
        this(new BillingResponse(response, message), e);
    }

    public BillingResponse getStatus() {
        return status;
    }
}
