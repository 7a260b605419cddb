/*
 * Declares an empty abstract class; it adds no state or behaviour.
 */
package se.welriro;

public abstract class AbstractBaseP {}
