/*
 * Receives each word and its start offset; returning false makes WordSplitter stop splitting
 * early.
 */
package app.upload;

public interface TokenSink 
{ boolean accept(String string, int offset);    
}
