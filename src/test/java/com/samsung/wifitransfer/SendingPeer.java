package com.samsung.wifitransfer;

import android.os.Looper;
import android.widget.TextView;

import com.samsung.wifitransfer.transfermodule.protocol.ConnectMessage;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.FileInfo;
import com.samsung.wifitransfer.transfermodule.protocol.IBaseMessage;
import com.samsung.wifitransfer.transfermodule.protocol.ProtocolSerializer;
import com.samsung.wifitransfer.transfermodule.protocol.ReportProgressMessage;
import com.samsung.wifitransfer.transfermodule.protocol.StartMessage;
import com.samsung.wifitransfer.transfermodule.protocol.StartResponseOK;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A sending phone on this machine: it speaks the app's own protocol classes on the receiver's
 * control (8001) and data (8002) ports. Its control connection frames are writeInt(length) + UTF-8
 * JSON. Also the receiving user's steps the tests share.
 */
final class SendingPeer implements AutoCloseable {
    /**
     * Used as every id the messages carry.
     */
    static final String GUID = "xxxxxxxxxxxxxxxx";

    private final Socket mSocket;
    private final DataInputStream mIn;
    private final DataOutputStream mOut;
    private Socket mData;

    /** Dials the receiver once it listens, as a sender that has joined its hotspot. */
    SendingPeer() throws Exception {
        // The receiver opens 8001 some time after its screen shows, so refused connects are
        // retried for 10 s; any other IOException ends at once.
        long deadline = System.currentTimeMillis() + 10000;
        Socket socket = null;
        while (socket == null) {
            try {
                socket = new Socket(InetAddress.getLoopbackAddress(), 8001);
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
        mSocket = socket;
        // A read that gets nothing for 10 s fails the test instead of blocking it.
        mSocket.setSoTimeout(10000);
        mIn = new DataInputStream(mSocket.getInputStream());
        mOut = new DataOutputStream(mSocket.getOutputStream());
    }

    /** The data connection, opened once, as the sender does on START OK (no retry). */
    Socket data() throws IOException {
        if (mData == null) {
            mData = new Socket(InetAddress.getLoopbackAddress(), 8002);
        }
        return mData;
    }

    void send(IBaseMessage pMessage) throws IOException {
        byte[] json = ProtocolSerializer.serialize(pMessage).getBytes(StandardCharsets.UTF_8);
        mOut.writeInt(json.length);
        mOut.write(json);
        mOut.flush();
    }

    /** The next message of pType, passing over progress reports. */
    <T> T expect(Class<T> pType) throws IOException {
        // Only progress reports are passed over; any other message of another type fails.
        while (true) {
            byte[] json = new byte[mIn.readInt()];
            mIn.readFully(json);
            IBaseMessage message = ProtocolSerializer.deserialize(new String(json, StandardCharsets.UTF_8));
            if (pType.isInstance(message)) {
                return pType.cast(message);
            }
            if (!(message instanceof ReportProgressMessage)) {
                throw new AssertionError("expected " + pType.getSimpleName() + ": " + new String(json));
            }
        }
    }

    /** Asks to send pFiles, with their count and total size, and waits for the receiver's yes. */
    void start(FileInfo... pFiles) throws IOException {
        // The total is the sum of the sizes, e.g. 700000 + 300000 = 1000000.
        long total = 0;
        for (FileInfo file : pFiles) {
            total += file.getSize();
        }
        send(new StartMessage(GUID, GUID, pFiles.length, total, Arrays.asList(pFiles)));
        expect(StartResponseOK.class);
    }

    /** Waits for the receiver's report that file pIndex reached pProgress %. */
    void progress(int pIndex, int pProgress) throws IOException {
        ReportProgressMessage report;
        // Reports before the wanted one are consumed; it blocks until a match or the read timeout.
        do {
            report = expect(ReportProgressMessage.class);
        } while (report.getFileIndex() != pIndex || report.getProgress() != pProgress);
    }

    @Override
    public void close() throws IOException {
        if (mData != null) {
            mData.close();
        }
        // Data is closed before control.
        mSocket.close();
    }

    /** Home > Receive as a user does it; returns the PIN shown. */
    static String openReceiver(AppHost pHost) {
        UTREngine.setDeviceName("Alice");
        pHost.launch();
        pHost.tap("Receive");
        // The user reads the PIN out to the sender: a second goes by before a request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pHost.pump();
        return ((TextView) pHost.top().findViewById(R.id.label_pin_code_number)).getText().toString();
    }

    /** pName's phone asks to send, and the request is shown. */
    void ask(AppHost pHost, String pName) throws Exception {
        send(new ConnectMessage(GUID, pName));
        until(pHost, "the request", () -> pHost.texts().containsAll(
                Arrays.asList("Connection request", pName + " wants to send you files.")));
    }

    /** Bob asks to send and the user accepts. */
    void accept(AppHost pHost) throws Exception {
        ask(pHost, "Bob");
        pHost.tap("OK");
        expect(ConnectResponseOK.class);
    }

    /** Runs the app until pCheck holds; its socket threads reach the screen through the main thread. */
    static void until(AppHost pHost, String pWhat, BooleanSupplier pCheck) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // A pump before the first check lets work already posted show up.
        pHost.pump();
        while (!pCheck.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no " + pWhat + " on " + pHost.top() + ": " + pHost.texts());
            }
            Thread.sleep(20);
            pHost.pump();
        }
    }

    /**
     * The same size and seed always give the same bytes.
     */
    static byte[] bytes(int pSize, long pSeed) {
        byte[] bytes = new byte[pSize];
        new Random(pSeed).nextBytes(bytes);
        return bytes;
    }
}
