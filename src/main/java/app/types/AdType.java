/*
 * A class with no fields or methods.
 */
package app.types;

public class AdType {
}
