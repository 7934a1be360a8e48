package com.elnotra.applets.bridgeapplet;

import java.net.InetSocketAddress;

/**
 * What a FwdProxy asks of the app that owns it, and tells it.
 */
public interface FwdProxyListener {
    /**
     * The remote server that a client's connection is forwarded to.
     *
     * @param clientPort the port that the client connected from
     * @return the remote server's address, or null for none
     */
    InetSocketAddress getRemoteServerAddr(int clientPort);

    /**
     * The forwarder has ended.
     *
     * @param message the bytes sent to the remote server and to the client
     * @param fwdID   the forwarder's id
     */
    void FwdProxyErrCallback(String message, String fwdID);
}
