/*
 * Stand-in for the network time server (R.string.ntp_server_host) that AuthSplashActivity asks
 * for the date through SntpClient.
 */
package com.belritix.smartmansions.stubs.servers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Answers SNTP (RFC 4330) requests over UDP on 127.0.0.1 with this machine's clock, or that
 * clock moved by a set offset.
 */
public class SntpServer implements AutoCloseable {
    public static final int PORT = 8123;

    private static final int PACKET_SIZE = 48;
    private static final int MODE_CLIENT = 3;
    private static final int MODE_SERVER = 4;
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private DatagramSocket mSocket;
    private final long mOffsetMillis;

    public SntpServer() {
        this(0);
    }

    /**
     * @param offsetMillis how far the answered time is ahead of this machine's clock
     */
    public SntpServer(long offsetMillis) {
        mOffsetMillis = offsetMillis;
    }

    /**
     * Starts answering on 127.0.0.1 at the given UDP port.
     */
    public void start(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        mSocket = socket;
        Thread thread = new Thread(() -> serve(socket, mOffsetMillis), "SntpServer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stops answering and frees the port.
     */
    public void stop() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    @Override
    public void close() {
        stop();
    }

    /**
     * Answers requests until the socket is closed.
     */
    private static void serve(DatagramSocket socket, long offset) {
        byte[] request = new byte[PACKET_SIZE];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(request, request.length);
                socket.receive(packet);
                long receiveTime = System.currentTimeMillis() + offset;
                if (packet.getLength() < PACKET_SIZE || (request[0] & 0x7) != MODE_CLIENT) {
                    continue;
                }
                byte[] answer = new byte[PACKET_SIZE];
                // No leap second warning, the client's version, server mode.
                answer[0] = (byte) (request[0] & 0x38 | MODE_SERVER);
                // Stratum 1: the server's own clock is the reference.
                answer[1] = 1;
                answer[2] = request[2];
                // Precision 2^-10 s, about the millisecond of the clock.
                answer[3] = -10;
                System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, answer, 12, 4);
                writeTimeStamp(answer, 16, receiveTime);
                // The originate time is the client's transmit time, copied as it came.
                System.arraycopy(request, 40, answer, 24, 8);
                writeTimeStamp(answer, 32, receiveTime);
                writeTimeStamp(answer, 40, System.currentTimeMillis() + offset);
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            }
        } catch (IOException e) {
            // The socket was closed by stop().
        }
    }

    /**
     * Writes Java milliseconds as an NTP timestamp: seconds since 1900 and a 32-bit fraction.
     */
    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000 + OFFSET_1900_TO_1970;
        long fraction = (time % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
