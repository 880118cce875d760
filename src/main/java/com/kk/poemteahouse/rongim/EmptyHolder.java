/*
 * Declares a package-private class with no fields or methods.
 */
package com.kk.poemteahouse.rongim;

class EmptyHolder {
}
