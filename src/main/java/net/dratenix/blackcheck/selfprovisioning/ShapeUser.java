/*
 * Declares an empty class with no fields or methods.
 */
package net.dratenix.blackcheck.selfprovisioning;

public class ShapeUser {
}
