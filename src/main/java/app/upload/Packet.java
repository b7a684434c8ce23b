package app.upload;

/** A message of an overlaid network protocol, carried beside a service call (none is used here). */
public abstract class Packet {
}
