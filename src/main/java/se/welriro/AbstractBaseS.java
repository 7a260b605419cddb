/*
 * Declares an abstract class with an empty body and no methods.
 */
package se.welriro;

public abstract class AbstractBaseS {}
