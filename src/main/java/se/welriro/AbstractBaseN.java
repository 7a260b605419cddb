/*
 * Declares an abstract base class that has no members of its own.
 */
package se.welriro;

public abstract class AbstractBaseN {}
