package com.samsung.wifitransfer;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;

import com.samsung.wifitransfer.connectionmodule.UTREncoder;
import com.samsung.wifitransfer.transfermodule.protocol.AddFileMessage;
import com.samsung.wifitransfer.transfermodule.protocol.AddFileResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.CompletedMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CompletedResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectMessage;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectResponseNOK;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.IBaseMessage;
import com.samsung.wifitransfer.transfermodule.protocol.ProtocolSerializer;
import com.samsung.wifitransfer.transfermodule.protocol.ReportProgressMessage;
import com.samsung.wifitransfer.transfermodule.protocol.StartMessage;
import com.samsung.wifitransfer.transfermodule.protocol.StartResponseOK;
import com.samsung.wifitransfer.userinterface.activities.InitialScreenActivity;
import com.samsung.wifitransfer.userinterface.activities.SelectFilesActivity;
import com.samsung.wifitransfer.userinterface.activities.TransferActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home > Send: the sender finds a receiver, joins it with its PIN and sends the files picked. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {
    @Rule
    public final AppHost host = new AppHost();
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        System.setProperty("wifi.air", temp.newFolder("air").getPath());
        UTREngine.setDeviceName("Alice");
        host.launch();
        host.tap("Send");
    }

    @Test
    public void sendsThePickedFilesToTheReceiverOfThePin() throws Exception {
        File a = file("a.bin", 600000);
        File b = file("b.txt", 70);
        File c = file("c.txt", 30);
        try (Receiver bob = new Receiver("Bob", "1234")) {
            host.tap("Search again");
            joinWithPin("1234");
            assertEquals("Alice", ((ConnectMessage) bob.read()).getDeviceName());
            assertTrue(host.texts().contains("Waiting for Bob to accept the connection…"));
            bob.send(new ConnectResponseOK("x"));
            await(() -> host.top() instanceof SelectFilesActivity);

            assertEquals(Intent.ACTION_OPEN_DOCUMENT, host.outside.get(0).getAction());
            ClipData picked = ClipData.newRawUri(null, Uri.fromFile(a));
            picked.addItem(new ClipData.Item(Uri.fromFile(b)));
            Intent result = new Intent();
            result.setClipData(picked);
            host.result(Activity.RESULT_OK, result);
            StartMessage start = (StartMessage) bob.read();
            assertEquals("Alice", start.getOwner());
            assertEquals(2, start.getFiles().size());
            bob.startOK();
            assertArrayEquals(Files.readAllBytes(a.toPath()), bob.receive(a.length()));
            assertEquals(TransferActivity.class, host.top().getClass());
            assertTrue(host.texts().contains("Sending to Bob"));

            host.tap("Add files");
            host.result(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(c)));
            assertEquals(2, ((AddFileMessage) bob.read()).getFiles().get(0).getId());
            bob.send(new AddFileResponseOK("x"));
            bob.done(0);
            assertArrayEquals(Files.readAllBytes(b.toPath()), bob.receive(b.length()));
            bob.done(1);
            assertArrayEquals(Files.readAllBytes(c.toPath()), bob.receive(c.length()));
            bob.done(2);
            assertTrue(bob.read() instanceof CompletedMessage);
            bob.send(new CompletedResponseOK("x"));
            await(() -> host.texts().contains("Sent to Bob"));
            assertEquals(3, Collections.frequency(host.texts(), "Completed"));
            assertTrue(host.texts().contains("3 of 3"));
        }
        host.back();
        assertEquals(InitialScreenActivity.class, host.top().getClass());
    }

    @Test
    public void aWrongPinFailsToConnectAndADeclinedRequestIsShown() throws Exception {
        try (Receiver bob = new Receiver("Bob", "1234")) {
            host.tap("Search again");
            joinWithPin("4321");
            await(() -> host.texts().contains("Could not connect. Check the PIN and try again."));
            host.tap("OK");

            joinWithPin("1234");
            bob.read();
            bob.send(new ConnectResponseNOK("x", "no"));
            await(() -> host.texts().contains("Bob rejected the connection."));
            host.tap("OK");
        }
        host.back();
        assertEquals(InitialScreenActivity.class, host.top().getClass());
    }

    @Test
    public void twoReceiversOfOneNameAreNotJoined() throws Exception {
        try (Receiver bob = new Receiver("Bob", "1234")) {
            File air = StandInWifiManager.air();
            Files.copy(new File(air, "Bob").toPath(), new File(air, "another Bob").toPath());
            host.tap("Search again");
            joinWithPin("1234");
            assertTrue(host.texts().contains(host.top().getString(R.string.device_duplicate_message)));
            assertFalse(UTREngine.isConnected());
        }
    }

    /** Taps the receiver Bob and types pPin in the PIN dialog, whose OK needs 4 digits. */
    private void joinWithPin(String pPin) {
        host.tap("Bob");
        EditText pin = (EditText) host.dialog().findViewById(R.id.edt_pin);
        pin.setText(pPin.substring(1));
        assertFalse(host.find("OK").isEnabled());
        pin.setText(pPin);
        host.tap("OK");
    }

    private void await(Callable<Boolean> pShown) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!pShown.call()) {
            assertTrue("still " + host.texts(), System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            host.pump();
        }
    }

    private File file(String pName, int pSize) throws IOException {
        byte[] bytes = new byte[pSize];
        new Random(pSize).nextBytes(bytes);
        File file = new File(temp.newFolder(), pName);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * The receiving phone, played here: its hotspot in the air (a file named pName, as the stand-in's
     * setWifiApEnabled writes it) and its side of the protocol on this machine, on ports 8001 and 8002.
     */
    private static final class Receiver implements Closeable {
        private final ServerSocket mControlServer = new ServerSocket();
        private ServerSocket mDataServer;
        private Socket mControl;
        private Socket mData;

        Receiver(String pName, String pPin) throws Exception {
            String ssid = "UTR_" + Base64.encodeToString(pName.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            Properties hotspot = new Properties();
            hotspot.setProperty("ssid", ssid);
            hotspot.setProperty("key", UTREncoder.generatePasswordHash(pPin));
            hotspot.setProperty("capabilities", "[WPA2-PSK-CCMP][ESS]");
            try (FileOutputStream out = new FileOutputStream(new File(StandInWifiManager.air(), pName))) {
                hotspot.store(out, null);
            }
            mControlServer.setReuseAddress(true);
            mControlServer.bind(new InetSocketAddress(8001));
            mControlServer.setSoTimeout(10000);
        }

        IBaseMessage read() throws IOException {
            if (mControl == null) {
                mControl = mControlServer.accept();
                mControl.setSoTimeout(10000);
            }
            DataInputStream in = new DataInputStream(mControl.getInputStream());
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
            byte[] bytes = new byte[(int) pSize];
            new DataInputStream(mData.getInputStream()).readFully(bytes);
            return bytes;
        }

        void done(int pFile) throws IOException {
            send(new ReportProgressMessage("x", pFile, "", 100, 0));
        }

        @Override
        public void close() throws IOException {
            for (Closeable socket : new Closeable[]{mData, mDataServer, mControl, mControlServer}) {
                if (socket != null) {
                    socket.close();
                }
            }
        }
    }
}
