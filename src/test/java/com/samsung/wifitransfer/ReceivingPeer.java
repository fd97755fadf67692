/*
 * Plays the receiving phone for sender-side tests. The constructor writes a hotspot description as
 * a Properties file named pName into StandInWifiManager.air() and listens on control port 8001.
 * read and send exchange JSON frames, each prefixed with its length, on the first control
 * connection accepted. The order matters: a read must accept the control connection before send
 * can use it, and startOK must open port 8002 before receive accepts on it. close shuts whichever
 * sockets were opened.
 */
package com.samsung.wifitransfer;

import android.util.Base64;

import com.samsung.wifitransfer.connectionmodule.UTREncoder;
import com.samsung.wifitransfer.transfermodule.protocol.IBaseMessage;
import com.samsung.wifitransfer.transfermodule.protocol.ProtocolSerializer;
import com.samsung.wifitransfer.transfermodule.protocol.ReportProgressMessage;
import com.samsung.wifitransfer.transfermodule.protocol.StartResponseOK;

import wifidevice.StandInWifiManager;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The receiving phone, played on this machine: its hotspot in the air (a file named pName, as the
 * stand-in's setWifiApEnabled writes it) and its side of the protocol on ports 8001 and 8002.
 */
final class ReceivingPeer implements Closeable {
    private final ServerSocket mControlServer = new ServerSocket();
    private ServerSocket mDataServer;
    private Socket mControl;
    private Socket mData;

    ReceivingPeer(String pName, String pPin) throws Exception {
        // The SSID is "UTR_" followed by the Base64 of the name's UTF-8 bytes, without line
        // breaks, so it differs from the file name pName.
        String ssid = "UTR_" + Base64.encodeToString(pName.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Properties hotspot = new Properties();
        hotspot.setProperty("ssid", ssid);
        // The key stores UTREncoder's hash of the PIN, not the PIN itself.
        hotspot.setProperty("key", UTREncoder.generatePasswordHash(pPin));
        hotspot.setProperty("capabilities", "[WPA2-PSK-CCMP][ESS]");
        try (FileOutputStream out = new FileOutputStream(new File(StandInWifiManager.air(), pName))) {
            hotspot.store(out, null);
        }
        // Reuse is set before bind, so successive tests can bind 8001 again while an earlier
        // socket is still in TIME_WAIT.
        mControlServer.setReuseAddress(true);
        mControlServer.bind(new InetSocketAddress(8001));
        // accept gives up after 10 s with SocketTimeoutException, so a sender that never dials
        // fails the test instead of hanging it.
        mControlServer.setSoTimeout(10000);
    }

    IBaseMessage read() throws IOException {
        if (mControl == null) {
            // Only the first read accepts; later reads and every send use this one connection.
            mControl = mControlServer.accept();
            mControl.setSoTimeout(10000);
        }
        DataInputStream in = new DataInputStream(mControl.getInputStream());
        // A frame is a 4-byte big-endian length followed by that many UTF-8 bytes; readFully
        // blocks until all have arrived or the 10 s read timeout fires.
        byte[] json = new byte[in.readInt()];
        in.readFully(json);
        return ProtocolSerializer.deserialize(new String(json, StandardCharsets.UTF_8));
    }

    void send(IBaseMessage pMessage) throws IOException {
        byte[] json = ProtocolSerializer.serialize(pMessage).getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(mControl.getOutputStream());
        out.writeInt(json.length);
        out.write(json);
        out.flush();
    }

    /** Opens the data port, then accepts the START, as the app's receiver does. */
    void startOK() throws IOException {
        // The data server is created here, after the START has been read, and the OK goes out only
        // once it is bound, so the sender's connect to 8002 finds a listener.
        mDataServer = new ServerSocket();
        mDataServer.setReuseAddress(true);
        mDataServer.bind(new InetSocketAddress(8002));
        mDataServer.setSoTimeout(10000);
        send(new StartResponseOK("x"));
    }

    byte[] receive(long pSize) throws IOException {
        if (mData == null) {
            mData = mDataServer.accept();
            mData.setSoTimeout(10000);
        }
        // Reads exactly pSize bytes, for example 600000 for a 600000-byte file; successive calls
        // split one stream by the sizes given, so they must follow the file order.
        byte[] bytes = new byte[(int) pSize];
        new DataInputStream(mData.getInputStream()).readFully(bytes);
        return bytes;
    }

    void done(int pFile) throws IOException {
        // Reports file pFile at 100 %, which the tests send once they have read that file whole.
        send(new ReportProgressMessage("x", pFile, "", 100, 0));
    }

    @Override
    public void close() throws IOException {
        // Accepted sockets close before their servers; null entries were never opened.
        for (Closeable socket : new Closeable[]{mData, mDataServer, mControl, mControlServer}) {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
