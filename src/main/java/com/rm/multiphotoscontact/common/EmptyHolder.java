/*
 * Declares a package-private class with no fields or methods.
 */
package com.rm.multiphotoscontact.common;

class EmptyHolder {

}
