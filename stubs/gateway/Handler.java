/*
 * Stand-in for the app's SOAP gateway (the real one can't be had): one wscode's handler. It
 * computes the whole reply (see Reply) from the request and the records in Data.
 */
package gateway;

public interface Handler {
    String handle(Request req, Data data);
}
