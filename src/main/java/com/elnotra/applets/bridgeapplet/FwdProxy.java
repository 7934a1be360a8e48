package com.elnotra.applets.bridgeapplet;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class FwdProxy implements Runnable{
    private static final String LOG_TAG;
    private String m_fwdID;
    private Socket m_incomingSocket;        // this is the client
    private String m_serverAddr;
    private int m_serverPort;
    private Proxy m_Proxy;
    private volatile boolean m_Done;
    private volatile boolean m_Ready;
    private Socket m_outSocket;
    private FwdProxyListener m_fwdProxyUser;
    private Thread m_thread;
    private long    m_toLocalCount;
    private long    m_toRemoteCount;
    final int READ_BUFFER_SIZE = 8192;
    final int RX_BUFFER_SIZE = 32768;
    private boolean doLog = true;
    private int failCount = 0;
    private static final String[] STRINGS;

    // the strings are stored XOR-encoded with a five-value key
    static {
        char[] chars = "!\r\u0018!8\u0008\u0002\u0005".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        LOG_TAG = new String(chars).intern();
        String[] strings = new String[25];
        chars = "\t\u0015\\\u0015+\u0013\u001B\\\u00178\u0008\u0017\\\u0005\"\u0002Z\u000E\u0014'\u0008\u000E\u0019Q9\u000E\u001E\u0019]j\u0005\u0016\u0013\u0012!\u000E\u0014\u001BQ8\u0002\u001B\u0018]j\u0003\u0015\u0012\u0014pG".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[0] = new String(chars).intern();
        chars = "G\u0008\u0019\u0010.G\u001C\u000E\u001E'G\u000E\u0014\u0014j\u0015\u001F\u0011\u001E>\u0002Z\u000F\u0018.\u0002Z\u000E\u0014>\u0012\u0008\u0012\u0014.G".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[1] = new String(chars).intern();
        chars = "\u0005\u0003\u0008\u00149G\u000E\u0013Q>\u000F\u001F\\\u0003/\n\u0015\u0008\u0014j\u0014\u0013\u0018\u0014pG".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[2] = new String(chars).intern();
        chars = "G\u000E\u0014\u0003%\u0012\u001D\u0014Q:\u0015\u0015\u0004\u0008j".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[3] = new String(chars).intern();
        chars = "G\u0008\u0019\u0010.G\u001C\u000E\u001E'G\u000E\u0014\u0014j\u0004\u0016\u0015\u0014$\u0013Z\u000E\u0014>\u0012\u0008\u0012\u0014.G".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[4] = new String(chars).intern();
        chars = "\u0004\u0015\u0012\u001F/\u0004\u000E\u0015\u001F-G\r\u0015\u0005\"G.0\"j\u0013\u0015\\".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[5] = new String(chars).intern();
        chars = "\u0001\u0015\u000E\u0006+\u0015\u001E\u0019\u0003j".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[6] = new String(chars).intern();
        chars = "\u0013\u0013\u0011\u0014.G\u0015\t\u0005j\u0015\u001F\u001D\u0015#\t\u001D\\\u00178\u0008\u0017\\\u0005\"\u0002Z\u001F\u001D#\u0002\u0014\u0008".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[7] = new String(chars).intern();
        chars = "\u0005\u0003\u0008\u00149G\u000E\u0013Q8\u0002\u0017\u0013\u0005/]Z".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[8] = new String(chars).intern();
        chars = "\t\u0015\\\u0015+\u0013\u001B\\\u00178\u0008\u0017\\\u0005\"\u0002Z\u000E\u0014'\u0008\u000E\u0019Q9\u000E\u001E\u0019]j\u0003\u0015\u0012\u0014pG".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[9] = new String(chars).intern();
        chars = "KZ\u001E\u0008>\u0002\t\\\u0005%G\u0016\u0013\u0012+\u000B@\\".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[10] = new String(chars).intern();
        chars = "G\u0012\u001D\u0002j\t\u0015\\\u0003/\n\u0015\u0008\u0014j\u0014\u001F\u000E\u0007/\u0015Z\u001D\u0015.\u0015\u001F\u000F\u0002".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[11] = new String(chars).intern();
        chars = "\u0004\u0015\u0012\u001F/\u0004\u000E\u0015\u001F-G\u000E\u0013Q".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[12] = new String(chars).intern();
        chars = "\u0001\u0015\u000E\u0006+\u0015\u001E\u0019\u0003j\u0015\u000F\u0012\u001F#\t\u001DFQ".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[13] = new String(chars).intern();
        chars = "\u0013\u0012\u0019Q8\u0002\u0017\u0013\u0005/G\t\u0015\u0015/G\u0012\u001D\u0002j\u0002\u0014\u0018\u0014.".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[14] = new String(chars).intern();
        chars = "\u0013\u0013\u0011\u0014.G\u0015\t\u0005j\u0015\u001F\u001D\u0015#\t\u001D\\\u00178\u0008\u0017\\\u0005\"\u0002Z\u000E\u0014'\u0008\u000E\u0019Q9\u000E\u001E\u0019".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[15] = new String(chars).intern();
        chars = "\t\u0015\\\u0003/\n\u0015\u0008\u0014j\u0014\u001F\u000E\u0007/\u0015Z\u001D\u0015.\u0015\u001F\u000F\u0002".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[16] = new String(chars).intern();
        chars = "\u0001\u0015\u000E\u0006+\u0015\u001E\u0019\u0003j\u0002\u0014\u0018\u0014.]Z".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[17] = new String(chars).intern();
        chars = "\u0005\u0003\u0008\u00149G\u000E\u0013Q>\u000F\u001F\\\u0012&\u000E\u001F\u0012\u0005fG\u001E\u0013\u001F/]Z".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[18] = new String(chars).intern();
        chars = "\u0004\u001B\u0012\u001F%\u0013Z\u000F\u0005+\u0015\u000E\\\u0017%\u0015\r\u001D\u0003.\u0002\u0008\\".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[19] = new String(chars).intern();
        chars = "\u0014\u000E\u001D\u0003>\u000E\u0014\u001BQ,\u0008\u0008\u000B\u00108\u0003\u001F\u000EQ".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[20] = new String(chars).intern();
        chars = "\u0001\u0015\u000E\u0006+\u0015\u001E\u0019\u0003j\u0006\u0016\u000E\u0014+\u0003\u0003\\\u0002>\u0006\u0008\u0008\u0014.G".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[21] = new String(chars).intern();
        chars = "]Z".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[22] = new String(chars).intern();
        chars = "\u0014\u000E\u0013\u0001:\u000E\u0014\u001BQ,\u0008\u0008\u000B\u00108\u0003\u001F\u000EQ".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[23] = new String(chars).intern();
        chars = "\u000E\u0014\u0008\u00148\u0015\u000F\u000C\u0005/\u0003Z\u000B\u0019#\u000B\u001F\\\u0002>\u0008\n\u000C\u0018$\u0000Z\u001A\u001E8\u0010\u001B\u000E\u0015/\u0015Z".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[24] = new String(chars).intern();
        STRINGS = strings;
    }

    public FwdProxy(FwdProxyListener fwdProxyUser, String fwdID, Socket incomingSocket, String serverAddr, int serverPort,
                    Proxy aProxy) {
        this.m_fwdProxyUser = fwdProxyUser;
        this.m_fwdID = fwdID;
        this.m_incomingSocket = incomingSocket;
        this.m_serverAddr = serverAddr;
        this.m_serverPort = serverPort;
        this.m_Proxy = aProxy;

        m_Done = false;
        m_Ready = false;
        m_thread = null;
        m_outSocket = null;

        m_toLocalCount = 0;
        m_toRemoteCount = 0;
    }

    public boolean IsReady() {
        return m_Ready;
    }

    public String getID() {
        return m_fwdID;
    }

    @Override
    public void run() {

        if (doLog) Log.d(LOG_TAG, STRINGS[13] + m_fwdID + STRINGS[3] + m_Proxy);
        m_Ready = true;
        m_Done = false;
        try {
            BufferedInputStream clientIn = new BufferedInputStream(m_incomingSocket.getInputStream(), READ_BUFFER_SIZE);
            byte inBuf[] = new byte[READ_BUFFER_SIZE];
            BufferedOutputStream clientOut = new BufferedOutputStream(m_incomingSocket.getOutputStream(), READ_BUFFER_SIZE);
            byte outBuf[] = new byte[READ_BUFFER_SIZE];
            int avail = 0;
            // idle rounds without data from the remote side before falling back to the blocking reader
            int idleRounds = 0;

            BufferedInputStream remoteIn = null;
            BufferedOutputStream remoteOut = null;


            while (!m_Done) {
                // client -> remote server
                try {
                    if ((avail = clientIn.available()) > 0) {
                        int count = clientIn.read(inBuf, 0, inBuf.length < avail ? inBuf.length : avail);
                        if (count > 0) {
                            if (m_outSocket == null) {
                                InetSocketAddress serverAddrNew;
                                if ((serverAddrNew = m_fwdProxyUser.getRemoteServerAddr(((InetSocketAddress) m_incomingSocket
                                        .getRemoteSocketAddress()).getPort())) == null) {
                                    if (doLog) Log.d(LOG_TAG, STRINGS[6] + m_fwdID
                                            + STRINGS[11]);
                                    throw new Exception(STRINGS[16]);
                                }
                                m_serverAddr = serverAddrNew.getHostName();
                                m_serverPort = serverAddrNew.getPort();
                                // through the caller's proxy when one is given
                                Socket tunnel = new Socket(m_Proxy == null ? Proxy.NO_PROXY : m_Proxy);
                                tunnel.connect(new InetSocketAddress(m_serverAddr, m_serverPort));
                                if (m_serverPort == 443) {
                                    if (doLog) Log.d(LOG_TAG, STRINGS[5] + m_serverAddr + ":"
                                            + m_serverPort);
                                    m_outSocket = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(
                                            tunnel, m_serverAddr, m_serverPort, true);
                                    // the certificate must name the host
                                    SSLParameters sslParameters = ((SSLSocket) m_outSocket).getSSLParameters();
                                    sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                                    ((SSLSocket) m_outSocket).setSSLParameters(sslParameters);
                                    m_outSocket.setReceiveBufferSize(RX_BUFFER_SIZE);
                                    m_outSocket.setSoTimeout(10000);
                                } else {
                                    if (doLog) Log.d(LOG_TAG, STRINGS[12] + m_serverAddr + ":"
                                            + m_serverPort);
                                    m_outSocket = tunnel;
                                    m_outSocket.setReceiveBufferSize(RX_BUFFER_SIZE);
                                    m_outSocket.setSoTimeout(10000);
                                }

                                remoteIn = new BufferedInputStream(m_outSocket.getInputStream(), 16384);
                                remoteOut = new BufferedOutputStream(m_outSocket.getOutputStream(), 16384);
                            }
                            remoteOut.write(inBuf, 0, count);
                            if (doLog) Log.d(LOG_TAG, STRINGS[2] + count);
                            remoteOut.flush();
                        } else {
                            if (doLog) Log.d(LOG_TAG, STRINGS[6] + m_fwdID + STRINGS[4] + count);
                        }
                        m_toRemoteCount += count;
                    }
                } catch (SocketTimeoutException e) {
                    if (doLog) Log.d(LOG_TAG, STRINGS[7], e);
                }

                // remote server -> client
                try {
                    if (remoteIn != null && (avail = remoteIn.available()) > 0 && !m_Done) {
                        idleRounds = 0;
                        int count = remoteIn.read(outBuf, 0, outBuf.length < avail ? outBuf.length : avail);
                        if (count > 0) {
                            clientOut.write(outBuf, 0, count);
                            clientOut.flush();
                            if (doLog) {
                                Log.d(LOG_TAG, STRINGS[18] + m_Done);
                            }
                        } else {
                            if (doLog) Log.d(LOG_TAG, STRINGS[6] + m_fwdID + STRINGS[1] + count);
                        }
                        m_toLocalCount += count;
                    } else if (!m_Done) {

                        // no blocking read before there is a remote side
                        if (idleRounds < 3 || remoteIn == null) {
                            idleRounds++;
                            if (doLog) Log.d(LOG_TAG, STRINGS[9] + m_Done);
                            Thread.sleep(100);
                        } else {
                            if (doLog) Log.d(LOG_TAG, STRINGS[0] + m_Done);

                            // a helper thread does the blocking read and signals streamWait when it stops
                            final Object streamWait = new Object();
                            final int[] readSize = {0};

                            synchronized (streamWait) {
                                new StreamReader(this, readSize, remoteIn, outBuf, streamWait).start();
                                streamWait.wait();
                            }

                            if (readSize[0] > 0 && !m_Done) {
                                clientOut.write(outBuf, 0, readSize[0]);
                                clientOut.flush();
                                m_toLocalCount += readSize[0];
                                idleRounds = 0;
                                failCount = 0;
                            } else if (++failCount > 50) {
                                throw new Exception(STRINGS[14]);
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    if (doLog) Log.d(LOG_TAG, STRINGS[15], e);
                    m_Done = true;
                }

                if (m_outSocket != null) {
                    if (!(m_incomingSocket.isConnected() && m_outSocket.isConnected())) {
                        try {
                            m_incomingSocket.close();
                            m_incomingSocket = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            m_outSocket.close();
                            m_outSocket = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (doLog) Log.d(LOG_TAG, STRINGS[17] + e);
        } finally {
            try {
                try {
                    if (m_outSocket != null) {
                        m_outSocket.close();
                        m_outSocket = null;
                    }
                } catch (Exception e2) {
                    // closing is best effort
                }
                if (m_incomingSocket != null) {
                    m_incomingSocket.close();
                    m_incomingSocket = null;
                }
            } catch (Exception e3) {
                // closing is best effort
            }
            m_Ready = false;
            m_fwdProxyUser.FwdProxyErrCallback(STRINGS[8] + m_toRemoteCount + STRINGS[10] + m_toLocalCount,
                    m_fwdID);
        }
    }

    public void start() {
        try {
            Log.d(LOG_TAG, STRINGS[20] + m_fwdID);
            if (this.m_thread == null) {
                this.m_thread = new Thread(this, LOG_TAG + m_fwdID);
                this.m_thread.start();
            } else {
                Log.d(LOG_TAG, STRINGS[21] + m_fwdID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, STRINGS[19] + m_fwdID + STRINGS[22] + e);
        }
    }

    public void stop() {
        Log.d(LOG_TAG, STRINGS[23] + m_fwdID);
        m_Done = true;
        if (m_thread == null) {
            return;
        }
        while (m_Ready) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.d(LOG_TAG, STRINGS[24] + m_fwdID + STRINGS[22] + e);
            }
        }
        m_thread = null;
    }

    static class StreamReader extends Thread {
        private static final String[] STRINGS;

        final FwdProxy owner;
        final int[] readCount;
        final InputStream sourceStream;
        final byte[] buffer;
        final Object monitor;

        // the strings are stored XOR-encoded with a five-value key
        static {
            String[] strings = new String[3];
            char[] chars = "E^\\a\u001FN\\T\"\u0006BSW\"\u0012F[_g\u0010".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 51;
                        break;
                    case 3:
                        key = 2;
                        break;
                    default:
                        key = 116;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[0] = new String(chars).intern();
            chars = "tFAg\u0015J`Vc\u0010B@".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 51;
                        break;
                    case 3:
                        key = 2;
                        break;
                    default:
                        key = 116;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[1] = new String(chars).intern();
            chars = "E^\\a\u001FN\\T\"\u0006BSW\"\u0011IVVfX\u0007PJv\u0011T\u0008\u0013".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 51;
                        break;
                    case 3:
                        key = 2;
                        break;
                    default:
                        key = 116;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[2] = new String(chars).intern();
            STRINGS = strings;
        }


        StreamReader(FwdProxy owner, int[] readCount, InputStream sourceStream, byte[] buffer, Object monitor) {
            this.owner = owner;
            this.readCount = readCount;
            this.sourceStream = sourceStream;
            this.buffer = buffer;
            this.monitor = monitor;

        }

        @Override
        public void run() {
            try {
                while (!owner.m_Done && readCount[0] < owner.READ_BUFFER_SIZE) {
                    int read = sourceStream.read();
                    if (read == -1) {
                        break;
                    }
                    buffer[readCount[0]++] = (byte) read;
                    // hand on what has arrived
                    if (sourceStream.available() == 0) {
                        break;
                    }
                }
            } catch (Exception e) {
                if (owner.doLog) {
                    Log.d(STRINGS[1], STRINGS[0]);
                    e.printStackTrace();
                }
            } finally {
                synchronized (monitor) {
                    if (owner.doLog) {
                        Log.d(STRINGS[1], STRINGS[2] + readCount[0]);
                    }
                    monitor.notify();
                }
            }
        }
    }
}
