/*
 * Callback that receives two untyped objects together in one call.
 */
package app.upload;

public interface PairConsumer {
    public void accept(Object o1,
                       Object o2);
}
