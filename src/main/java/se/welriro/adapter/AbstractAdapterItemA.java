/*
 * Declares an empty abstract class that has no fields, constructors or methods.
 */
package se.welriro.adapter;

public abstract class AbstractAdapterItemA
{
}
