package app.upload;

/**
 * This Marker2 has no members. It is final, so it cannot be extended.
 */
public final class EmptyCallback implements Marker2
{

}
