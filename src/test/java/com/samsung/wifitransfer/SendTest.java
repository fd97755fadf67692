/*
 * Drives the app's send flow under Robolectric against a ReceivingPeer on the loopback address.
 * Each test starts on the Send screen, taps the receiver, enters a PIN, and then checks both the
 * screens and the protocol messages the peer reads or answers. The app answers on its own socket
 * threads, so blocking peer calls alternate with await, which pumps the host until a screen
 * condition holds. The peer is created before "Search again" is tapped, so its hotspot file
 * already exists for the new search.
 */
package com.samsung.wifitransfer;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.samsung.wifitransfer.transfermodule.protocol.AddFileMessage;
import com.samsung.wifitransfer.transfermodule.protocol.AddFileResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.CompletedMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CompletedResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectMessage;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectResponseNOK;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.StartMessage;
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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home > Send: the sender finds a receiver, joins it with its PIN and sends the files picked. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {
    @Rule
    public final AppHost host = new AppHost();
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        // Each test gets a new, empty temporary folder as "wifi.air" before the app launches.
        System.setProperty("wifi.air", temp.newFolder("air").getPath());
        UTREngine.setDeviceName("Alice");
        host.launch();
        host.tap("Send");
    }

    @Test
    public void sendsThePickedFilesToTheReceiverOfThePin() throws Exception {
        // Three sizes: a and b are picked together, and c is added later through "Add files".
        File a = file("a.bin", 600000);
        File b = file("b.txt", 70);
        File c = file("c.txt", 30);
        try (ReceivingPeer bob = new ReceivingPeer("Bob", "1234")) {
            host.tap("Search again");
            joinWithPin("1234");
            // The first control frame is the CONNECT, and it carries the device name set in setUp.
            assertEquals("Alice", ((ConnectMessage) bob.read()).getDeviceName());
            assertTrue(host.texts().contains("Waiting for Bob to accept the connection…"));
            bob.send(new ConnectResponseOK("x"));
            // The OK is handled on a socket thread, so the picker screen appears only after
            // pumping.
            await(() -> host.top() instanceof SelectFilesActivity);

            // The picker belongs to another app: its open-document intent is recorded in
            // host.outside, and host.result hands back a ClipData holding a and b.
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
            // Files follow one another on the one data stream, so a is read in full by its size
            // before anything else.
            assertArrayEquals(Files.readAllBytes(a.toPath()), bob.receive(a.length()));
            assertEquals(TransferActivity.class, host.top().getClass());
            assertTrue(host.texts().contains("Sending to Bob"));

            host.tap("Add files");
            host.result(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(c)));
            // The added file takes the next id after the two picked ones (0 and 1), so c is 2.
            assertEquals(2, ((AddFileMessage) bob.read()).getFiles().get(0).getId());
            bob.send(new AddFileResponseOK("x"));
            // Each 100 % report comes before the next file is read: done(0) then b, done(1) then
            // c.
            bob.done(0);
            assertArrayEquals(Files.readAllBytes(b.toPath()), bob.receive(b.length()));
            bob.done(1);
            assertArrayEquals(Files.readAllBytes(c.toPath()), bob.receive(c.length()));
            bob.done(2);
            // After the third report the sender sends COMPLETED, and "Sent to" shows only once the
            // OK answers it.
            assertTrue(bob.read() instanceof CompletedMessage);
            bob.send(new CompletedResponseOK("x"));
            await(() -> host.texts().contains("Sent to Bob"));
            // There is one "Completed" per row, three including the added file, which the "3 of 3"
            // counter confirms.
            assertEquals(3, Collections.frequency(host.texts(), "Completed"));
            assertTrue(host.texts().contains("3 of 3"));
        }
        // The peer's sockets are closed by now, and back leaves the finished transfer screen for
        // home.
        host.back();
        assertEquals(InitialScreenActivity.class, host.top().getClass());
    }

    @Test
    public void aScreenRecreatedWhileThePickerIsShownOpensNoSecondOneAndSendsItsPick() throws Exception {
        try (ReceivingPeer bob = new ReceivingPeer("Bob", "1234")) {
            host.tap("Search again");
            joinWithPin("1234");
            // The CONNECT is read only to move the protocol on; its content is not checked.
            bob.read();
            bob.send(new ConnectResponseOK("x"));
            await(() -> host.top() instanceof SelectFilesActivity);
            // Recreating the activity while the picker is open must not launch a second one, so
            // outside still holds one intent.
            host.recreate();
            assertEquals(1, host.outside.size());
            // The pick is delivered to the recreated activity through its shadow, and pump lets it
            // send the START with one file.
            shadowOf(host.top()).receiveResult(host.outside.get(0), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(file("a.bin", 10))));
            host.pump();
            assertEquals(1, ((StartMessage) bob.read()).getFiles().size());
        }
    }

    @Test
    public void aWrongPinFailsToConnectAndADeclinedRequestIsShown() throws Exception {
        try (ReceivingPeer bob = new ReceivingPeer("Bob", "1234")) {
            host.tap("Search again");
            joinWithPin("4321");
            // With a wrong PIN the app shows the error dialog, and OK dismisses it so the same
            // receiver can be tapped again.
            await(() -> host.texts().contains("Could not connect. Check the PIN and try again."));
            host.tap("OK");

            joinWithPin("1234");
            bob.read();
            // A NOK with a reason makes the app show the rejection text that names the receiver.
            bob.send(new ConnectResponseNOK("x", "no"));
            await(() -> host.texts().contains("Bob rejected the connection."));
            host.tap("OK");
        }
        host.back();
        assertEquals(InitialScreenActivity.class, host.top().getClass());
    }

    @Test
    public void twoReceiversOfOneNameAreNotJoined() throws Exception {
        try (ReceivingPeer bob = new ReceivingPeer("Bob", "1234")) {
            File air = StandInWifiManager.air();
            // The copy has the same contents and so the same SSID, which gives two receivers of
            // one name; the app must show its duplicate message and stay disconnected.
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
        EditText pin = host.dialog().findViewById(R.id.edt_pin);
        // For "1234" this types "234" first, to check that OK stays disabled below 4 digits.
        pin.setText(pPin.substring(1));
        assertFalse(host.find("OK").isEnabled());
        pin.setText(pPin);
        host.tap("OK");
    }

    private void await(Callable<Boolean> pShown) throws Exception {
        // Polls every 10 ms for up to 10 s, pumping between checks; on timeout, the failure lists
        // the texts on screen.
        long deadline = System.currentTimeMillis() + 10000;
        while (!pShown.call()) {
            assertTrue("still " + host.texts(), System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            host.pump();
        }
    }

    private File file(String pName, int pSize) throws IOException {
        byte[] bytes = new byte[pSize];
        // Seeding with the size gives the same bytes on every run; each file goes in its own new
        // folder, so names never clash.
        new Random(pSize).nextBytes(bytes);
        File file = new File(temp.newFolder(), pName);
        Files.write(file.toPath(), bytes);
        return file;
    }
}
