package com.rm.multiphotoscontact.inventory;

/**
 * Outcome of a billing call: the store's response code (0 is success) and a message.
 */
public class BillingResponse {
    final int response;
    final String message;

    public BillingResponse(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return this.response;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Only 0 is success; every other code, positive or negative, is a failure.
     */
    public boolean isSuccess() {
        return this.response == 0;
    }
}
