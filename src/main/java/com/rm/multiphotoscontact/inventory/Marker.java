/*
 * Declares an interface with no methods that types can implement as a tag.
 */
package com.rm.multiphotoscontact.inventory;

public interface Marker {
}
