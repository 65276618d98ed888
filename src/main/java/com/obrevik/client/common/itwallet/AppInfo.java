/*
 * Holds two byte values and serializes them as a raw two-byte array.
 */
package com.obrevik.client.common.itwallet;

import java.io.IOException;

/**
 * Content of card file 0100: two bytes, version then ticket count.
 */
public class AppInfo {

    private byte version;
    private byte ticketCount;

    public AppInfo() {
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public void setTicketCount(byte ticketCount) {
        this.ticketCount = ticketCount;
    }

    /**
     * Example: version 1 and ticketCount 3 give {1, 3}; fields never set stay 0.
     */
    public byte[] toBytes() throws IOException {
        return new byte[] {version, ticketCount};
    }
}
