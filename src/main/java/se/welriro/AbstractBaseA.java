/*
 * Declares an empty abstract base class with no fields or methods.
 */
package se.welriro;

public abstract class AbstractBaseA {}
