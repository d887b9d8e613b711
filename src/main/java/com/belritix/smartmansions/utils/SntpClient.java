package com.belritix.smartmansions.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks a time server for the current time with one SNTP (RFC 4330) request over UDP, so that date
 * checks do not depend on the device clock. The host may carry a ":port" suffix; the default port
 * is 123.
 */
public class SntpClient {
    private static final String TAG = SntpClient.class.getSimpleName();

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_VERSION = 3;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;

    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;

    /**
     * Seconds from the NTP epoch (1900-01-01) to the Java epoch (1970-01-01).
     */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private long mNtpTime;

    /**
     * Sends one request and waits for the answer.
     *
     * @param host the server, as "name" or "name:port"
     * @param timeout how long to wait for the answer, in milliseconds
     * @return true when a valid answer came and {@link #getNtpTime()} holds the time
     */
    public boolean requestTime(String host, int timeout) {
        String hostName = host;
        int port = NTP_PORT;
        int colon = host.lastIndexOf(':');
        if (colon >= 0) {
            hostName = host.substring(0, colon);
            port = Integer.parseInt(host.substring(colon + 1));
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(hostName);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            buffer[0] = NTP_VERSION << 3 | NTP_MODE_CLIENT;

            long requestTime = System.currentTimeMillis();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, port));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();

            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // The server must echo our transmit time as its originate time; stratum 0 is a
            // "kiss-o'-death" refusal.
            if (mode != NTP_MODE_SERVER || stratum == 0 || originateTime != requestTime
                    || transmitTime == 0) {
                FileLog.d(TAG, "Invalid answer from time server " + host);
                return false;
            }

            // Offset of the server's clock from ours, with the network delay taken out.
            long clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            mNtpTime = responseTime + clockOffset;
            return true;
        } catch (IOException e) {
            FileLog.d(TAG, "Request to time server " + host + " failed: " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * @return the server's time, in milliseconds since 1970, as of the answer to the last
     * successful {@link #requestTime}
     */
    public long getNtpTime() {
        return mNtpTime;
    }

    /**
     * Reads an NTP timestamp (seconds since 1900 and a 32-bit fraction) as Java milliseconds.
     */
    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }

    /**
     * Writes Java milliseconds as an NTP timestamp. The fraction is exact to the millisecond, so
     * that reading the timestamp back gives the same value.
     */
    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000 + OFFSET_1900_TO_1970;
        long fraction = ((time % 1000) * 0x100000000L + 999) / 1000;
        writeUnsigned32(buffer, offset, seconds);
        writeUnsigned32(buffer, offset + 4, fraction);
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
                | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    private static void writeUnsigned32(byte[] buffer, int offset, long value) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
    }
}
