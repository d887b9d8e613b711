package com.belritix.smartmansions;

import com.belritix.smartmansions.stubs.servers.ContentServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * The tour content server answering its first request four seconds late, so that the download
 * is still running while the user acts.
 */
public class SlowContentServer extends ContentServer {
    /**
     * Only the first request is delayed; later ones are answered at once.
     */
    private boolean mSlow = true;

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (mSlow) {
            mSlow = false;
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                // An interrupted wait fails the request rather than answering it.
                throw new IOException(e);
            }
        }
        super.handle(exchange);
    }
}
