/*
 * Empty class with no fields or methods.
 */
package app.upload;

public class Placeholder2 {
}
