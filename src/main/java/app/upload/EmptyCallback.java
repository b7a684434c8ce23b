package app.upload;

/**
 * This Marker has no members. It is final, so it cannot be extended.
 */
public final class EmptyCallback implements Marker
{

}
