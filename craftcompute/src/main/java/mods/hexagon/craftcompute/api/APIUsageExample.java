/*
 * Declares an empty public class with no fields or methods.
 */
package mods.hexagon.craftcompute.api;

public class APIUsageExample {
}
