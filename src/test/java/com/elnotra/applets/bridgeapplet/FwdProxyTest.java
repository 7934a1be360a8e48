/*
 * Runs FwdProxy between a loopback client socket and a remote server played by a test thread, and
 * checks what the client gets back and the one report the listener receives. The remote is reached
 * over plain TCP, over TLS on port 443, or through an HTTP proxy. Each test first starts a server
 * with serve or its own thread, then calls forward, which connects the client, hands the accepted
 * socket to a new FwdProxy, starts it and sends ping. The remote answers pong!, so a finished run
 * reports 4 and 5 after the ID's 7, while a failed run reports 0 and 0 and the client reads end of
 * stream.
 */
package com.elnotra.applets.bridgeapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class FwdProxyTest
{
    /**
     * Holds the test certificate and its key for localhost and 127.0.0.1. The TLS server loads it
     * as its key store, and the class setup names it as the default trust store.
     */
    private static final String KEYSTORE = "src/test/resources/localhost.p12";

    private final InetAddress m_loopback = InetAddress.getLoopbackAddress();
    /**
     * Capacity one: the listener adds with add, which throws if a second report comes before
     * assertReport has taken the first.
     */
    private final BlockingQueue<String> m_reports = new ArrayBlockingQueue<String>(1);
    private ServerSocket m_remote;
    private Socket m_client;
    /**
     * The client port that FwdProxy passed to getRemoteServerAddr, checked against the client's
     * own local port.
     */
    private int m_askedPort;
    /**
     * The delay between starting the proxy and sending ping; it is zero unless a test sets it
     * first.
     */
    private long m_quietMs;
    /**
     * Handed to FwdProxy as its outbound proxy; only connectsThroughTheGivenProxy replaces the
     * direct default.
     */
    private Proxy m_proxy = Proxy.NO_PROXY;

    @BeforeClass
    public static void trustTheTestCertificate()
    {
        // JSSE reads these properties when the default SSL context is first built, so they are set
        // once before any test. This makes outgoing TLS connections trust the test certificate.
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @After
    public void close() throws IOException
    {
        // m_remote stays null in the test without a remote server, hence the check. Closing a
        // listening socket also ends a server thread still blocked in accept.
        m_client.close();
        if (m_remote != null) m_remote.close();
    }

    // the remote server answers "pong!" to the first 4 bytes, after a pause, and closes unless told to stay
    private void serve(final ServerSocket remote, final long pauseMs, final boolean stay)
    {
        // Recorded so that close releases the port after the test.
        m_remote = remote;
        new Thread(() -> {
            try (Socket s = remote.accept()) {
                // Waits for all four bytes of ping, so pong! is written only after the proxy has
                // forwarded the whole request.
                new DataInputStream(s.getInputStream()).readFully(new byte[4]);
                Thread.sleep(pauseMs);
                s.getOutputStream().write("pong!".getBytes(StandardCharsets.US_ASCII));
                // With stay, the connection is held open until the peer closes it, so the proxy
                // cannot end on its own and must be stopped.
                while (stay && s.getInputStream().read() >= 0) {
                }
            } catch (Exception e) {
                // the test sees what the client gets
            }
        }).start();
    }

    private FwdProxy forward(final InetSocketAddress remoteAddress) throws Exception
    {
        // Uses a free loopback port with a backlog of one. The listening socket is closed on
        // return, while the accepted connection lives on inside FwdProxy.
        try (ServerSocket local = new ServerSocket(0, 1, m_loopback)) {
            m_client = new Socket(m_loopback, local.getLocalPort());
            // Twenty seconds bound every read in answer and in the end-of-stream checks, so a
            // stuck proxy fails the test instead of hanging it.
            m_client.setSoTimeout(20000);
            FwdProxy proxy = new FwdProxy(new FwdProxyListener() {
                public InetSocketAddress getRemoteServerAddr(int clientPort) {
                    m_askedPort = clientPort;
                    return remoteAddress;
                }

                public void FwdProxyErrCallback(String message, String fwdID) {
                    m_reports.add(fwdID + " " + message);
                }
            }, "fwd7", local.accept(), null, 0, m_proxy);
            proxy.start();
            // ping is sent only after the pause, so the proxy must cope with a client that is
            // silent at first.
            Thread.sleep(m_quietMs);
            m_client.getOutputStream().write("ping".getBytes(StandardCharsets.US_ASCII));
            return proxy;
        }
    }

    private String answer() throws IOException
    {
        byte[] answer = new byte[5];
        new DataInputStream(m_client.getInputStream()).readFully(answer);
        return new String(answer, StandardCharsets.US_ASCII);
    }

    private void assertReport(String counts) throws InterruptedException
    {
        // Waits up to 30 seconds, since the report comes from the proxy's own thread after the
        // connections end.
        String report = m_reports.poll(30, TimeUnit.SECONDS);
        assertTrue(report, report.startsWith("fwd7 "));
        // Keeps only the digits: a report such as fwd7 sent 4 got 5 becomes 7 4 5, where 4 and 5
        // are the lengths of ping and pong!.
        assertEquals(report, counts, report.replaceAll("\\D+", " ").trim());
    }

    @Test
    public void forwardsBothWaysUntilTheRemoteEnds() throws Exception
    {
        serve(new ServerSocket(0, 1, m_loopback), 0, false);
        // the client is quiet for a while before it sends
        m_quietMs = 600;
        FwdProxy proxy = forward(new InetSocketAddress(m_loopback, m_remote.getLocalPort()));

        assertEquals("pong!", answer());
        // The remote closes after answering, and the proxy must pass that on to the client as end
        // of stream.
        assertEquals(-1, m_client.getInputStream().read());
        assertReport("7 4 5");
        assertEquals(m_client.getLocalPort(), m_askedPort);
        assertEquals("fwd7", proxy.getID());
        // Once the forwarding has ended, the forwarder must no longer be ready.
        assertFalse(proxy.IsReady());
    }

    // a TLS server on port 443 with the test certificate
    private static ServerSocket tlsServer(InetAddress address) throws Exception
    {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(KEYSTORE), "changeit".toCharArray());
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        // Listens on 443, the port for which the forwarder is tested to use TLS, and presents the
        // key store's certificate.
        return tls.getServerSocketFactory().createServerSocket(443, 1, address);
    }

    @Test
    public void usesTLSOnPort443AndCountsALateAnswer() throws Exception
    {
        // The 800 ms pause before pong! checks that a late answer still reaches the client and is
        // counted.
        serve(tlsServer(m_loopback), 800, false);
        // Connects by the host name localhost, which the certificate covers.
        forward(new InetSocketAddress("localhost", 443));

        assertEquals("pong!", answer());
        assertReport("7 4 5");
    }

    @Test
    public void refusesACertificateForAnotherHost() throws Exception
    {
        // the certificate is for localhost and 127.0.0.1
        serve(tlsServer(InetAddress.getByName("127.0.0.2")), 0, false);
        // Left unresolved so that the forwarder itself resolves the name. The handshake must fail,
        // the client sees end of stream, and nothing is counted.
        forward(InetSocketAddress.createUnresolved("127.0.0.2", 443));

        assertEquals(-1, m_client.getInputStream().read());
        assertReport("7 0 0");
    }

    @Test
    public void connectsThroughTheGivenProxy() throws Exception
    {
        final ServerSocket proxyServer = new ServerSocket(0, 1, m_loopback);
        final BlockingQueue<String> requests = new ArrayBlockingQueue<String>(1);
        // Stored as m_remote so that close releases the proxy's port.
        m_remote = proxyServer;
        // the proxy answers the tunnel request, then plays the remote server
        new Thread(() -> {
            try (Socket s = proxyServer.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                requests.add(in.readLine());
                // Skips the header lines of the CONNECT request up to the blank line that ends it.
                while (!in.readLine().isEmpty()) {
                }
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // Reads ping, which now arrives through the tunnel.
                in.read(new char[4]);
                s.getOutputStream().write("pong!".getBytes(StandardCharsets.US_ASCII));
            } catch (Exception e) {
                // the test sees what the client gets
            }
        }).start();
        // An HTTP proxy makes the forwarder open a tunnel with CONNECT to the remote address.
        m_proxy = new Proxy(Proxy.Type.HTTP, proxyServer.getLocalSocketAddress());
        // nothing listens on port 9: only the proxy can answer
        forward(new InetSocketAddress(m_loopback, 9));

        assertEquals("pong!", answer());
        String request = requests.take();
        // The request line must name port 9, showing that the tunnel target is the remote address
        // and not the proxy.
        assertTrue(request, request.startsWith("CONNECT ") && request.endsWith(":9 HTTP/1.1"));
        assertReport("7 4 5");
    }

    @Test
    public void endsAndReportsWithoutARemoteAddress() throws Exception
    {
        // The listener returns null, so the forwarder has nowhere to connect; it must close the
        // client and still report.
        forward(null);

        assertEquals(-1, m_client.getInputStream().read());
        assertReport("7 0 0");
    }

    @Test
    public void stopsARunningForwarder() throws Exception
    {
        // a late short answer is passed on at once
        serve(new ServerSocket(0, 1, m_loopback), 800, true);
        FwdProxy proxy = forward(new InetSocketAddress(m_loopback, m_remote.getLocalPort()));
        // A shorter timeout: pong! comes after 800 ms and must be passed on without waiting for
        // the remote to close.
        m_client.setSoTimeout(5000);
        assertEquals("pong!", answer());

        // The remote keeps its connection open, so only stop ends the forwarding. Afterwards the
        // report and the client's end of stream must follow.
        proxy.stop();

        assertFalse(proxy.IsReady());
        assertReport("7 4 5");
        assertEquals(-1, m_client.getInputStream().read());
    }
}
