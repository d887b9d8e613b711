/*
 * Starts the stand-ins for the app's remote servers, for manual runs (run from the project
 * folder: they read stubs/ and the catalogue by relative paths).
 */
package com.belritix.smartmansions.stubs.servers;

/**
 * Starts every stand-in server on its fixed port and keeps them running until the process ends.
 */
public final class StandInServers {
    private StandInServers() {
    }

    public static void main(String[] args) throws Exception {
        new ContentServer().start(ContentServer.PORT);
        new LegacyPasswordServer().start(LegacyPasswordServer.PORT);
        new AwsPasswordServer().start(AwsPasswordServer.PORT);
        new FeedbackFormServer().start(FeedbackFormServer.PORT);
        new SntpServer().start(SntpServer.PORT);
        System.out.println("Stand-in servers running on 127.0.0.1; stop with Ctrl-C");
    }
}
