/*
 * Empty class with no members; ServerSession has a field of this type set to null.
 */
package app.upload;

public class Placeholder {
}
