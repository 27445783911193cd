/*
 * Creates HttpFetcher instances; the download helpers request one per transfer.
 */
package app.ixriza.preload;

public interface FetcherFactory {
    HttpFetcher create();
}
