/*
 * Declares an empty class with no fields or methods.
 */
package net.alvanex.lockapp.model;

public class Placeholder {
}
