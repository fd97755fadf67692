/*
 * Runs the whole receive path against a SendingPeer on this machine. openReceiver opens the
 * receive screen and returns the PIN it shows. A peer then asks to connect, is accepted, announces
 * files, writes their raw bytes on the data socket and reads the app's protocol replies. The
 * wifi.air property points the app at a per-test temporary folder, where the hotspot appears as a
 * properties file while it is open. Tests check that folder, the stored files, screen texts and
 * notifications, polling through until for what happens on other threads.
 */
package com.samsung.wifitransfer;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import com.samsung.wifitransfer.connectionmodule.UTREncoder;
import com.samsung.wifitransfer.transfermodule.AbstractChannel;
import com.samsung.wifitransfer.transfermodule.DataTransferState;
import com.samsung.wifitransfer.transfermodule.ReceiverManager;
import com.samsung.wifitransfer.transfermodule.TransferOperation;
import com.samsung.wifitransfer.transfermodule.protocol.CancelAllMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CancelAllResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.CancelFileMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CancelFileResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.CompletedMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CompletedResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectMessage;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectResponseNOK;
import com.samsung.wifitransfer.transfermodule.protocol.DisconnectMessage;
import com.samsung.wifitransfer.transfermodule.protocol.DisconnectResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.ErrorMessage;
import com.samsung.wifitransfer.transfermodule.protocol.FileInfo;
import com.samsung.wifitransfer.transfermodule.protocol.ReportProgressMessage;
import com.samsung.wifitransfer.transfermodule.protocol.ResumeMessage;
import com.samsung.wifitransfer.transfermodule.protocol.StartMessage;
import com.samsung.wifitransfer.userinterface.activities.InitialScreenActivity;
import com.samsung.wifitransfer.userinterface.activities.TransferActivity;
import com.samsung.wifitransfer.utils.UTRConstant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;


import java.io.File;
import java.io.FileInputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.samsung.wifitransfer.SendingPeer.GUID;
import static com.samsung.wifitransfer.SendingPeer.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home > Receive with a sending phone on this machine: a peer that speaks the app's own protocol
 * classes on the receiver's control (8001) and data (8002) ports.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    /**
     * Ends in a single ellipsis character; tests look for it next to the PIN to tell that the
     * receiver is waiting again.
     */
    private static final String WAITING = "Waiting for a connection…";

    /**
     * JUnit creates a new empty folder per test and deletes it afterwards, so hotspot files never
     * carry over between tests.
     */
    @Rule
    public final TemporaryFolder air = new TemporaryFolder();
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // Set before the test's launch inside openReceiver, so the app writes its hotspot file
        // under this test's folder.
        System.setProperty("wifi.air", air.getRoot().getPath());
    }

    @Test
    public void acceptedFilesArriveInTheDownloadFolder() throws Exception {
        String pin = openReceiver();
        Properties hotspot = new Properties();
        // Reads the first file in the folder, so it expects the open receiver to have written
        // exactly one.
        try (FileInputStream in = new FileInputStream(air.getRoot().listFiles()[0])) {
            hotspot.load(in);
        }
        assertEquals("UTR_QWxpY2U=", hotspot.getProperty("ssid"));
        // The key is the hash of the PIN shown on screen, not the PIN itself.
        assertEquals(UTREncoder.generatePasswordHash(pin), hotspot.getProperty("key"));

        // Sizes 700000 and 300001 add up to the 1000001 bytes the completion message reports
        // below.
        byte[][] files = {bytes(700000, 1), bytes(300001, 2)};
        try (SendingPeer bob = new SendingPeer()) {
            accept(bob);
            // Asked in front, the user needs no notification.
            assertTrue(host.notifications().isEmpty());
            bob.start(new FileInfo(0, "a.bin", 700000, "/sdcard"), new FileInfo(1, "b.bin", 300001, "/sdcard"));
            Socket data = bob.data();
            until("the transfer screen", () -> host.top() instanceof TransferActivity);
            assertTrue(host.texts().contains("Receiving from Bob"));
            // Both files go back to back on the one data socket; the receiver splits them by the
            // announced sizes, as the content checks at the end prove.
            for (int i = 0; i < files.length; i++) {
                data.getOutputStream().write(files[i]);
                bob.progress(i, 100);
            }
            // Two files and 1000001 bytes in total, matching the start message.
            bob.send(new CompletedMessage(GUID, 2, 1000001L));
            bob.expect(CompletedResponseOK.class);
        }
        until("the report", () -> host.texts().contains("Received from Bob"));
        assertTrue(host.texts().contains("2 of 2"));
        // Each visible row shows 100, which is the value each progress message reported.
        assertEquals(Arrays.asList(100, 100), rowProgress());
        assertArrayEquals(files[0], Files.readAllBytes(new File(UTRConstant.APP_FOLDER, "a.bin").toPath()));
        assertArrayEquals(files[1], Files.readAllBytes(new File(UTRConstant.APP_FOLDER, "b.bin").toPath()));
    }

    @Test
    public void aTransferThatEndsBeforeItsScreenOpensIsReportedThereAndNotOnTheNext() throws Exception {
        openReceiver();
        // Registered on the default bus, Ended sees the completion event even though no transfer
        // screen exists yet.
        Ended ended = new Ended();
        EventBus.getDefault().register(ended);
        try (SendingPeer bob = new SendingPeer()) {
            accept(bob);
            bob.start(new FileInfo(0, "a.bin", 1, "/sdcard"), new FileInfo(1, "b.bin", 2, "/sdcard"));
            // The host opens the screen the app asked for only when it is pumped: after the end.
            bob.data().getOutputStream().write(bytes(3, 6));
            bob.expect(CompletedResponseOK.class);
            // Waits at most ten seconds for the end event, so the check that follows opens the
            // screen only after the end.
            assertTrue(ended.latch.await(10, TimeUnit.SECONDS));
        }
        until("the transfer screen", () -> host.top() instanceof TransferActivity);
        // The late screen shows the finished report, and Cancel all is absent because there is
        // nothing left to cancel.
        assertTrue(host.texts().containsAll(Arrays.asList("Received from Bob", "2 of 2")));
        assertFalse(host.texts().contains("Cancel all"));
        host.back();
        until("home", () -> host.top() instanceof InitialScreenActivity);
        // Going home closed the hotspot, so its file is gone.
        assertEquals(0, air.getRoot().list().length);

        // The next receive's screen shows nothing of this one.
        host.tap("Receive");
        try (SendingPeer carol = new SendingPeer()) {
            ask(carol, "Carol");
            host.tap("OK");
            carol.expect(ConnectResponseOK.class);
            carol.start(new FileInfo(0, "c.bin", 5, "/sdcard"));
            until("the transfer screen", () -> host.top() instanceof TransferActivity);
            // The new screen starts at "0 of 1" with Cancel all, nothing of the earlier "2 of 2".
            assertTrue(host.texts().containsAll(Arrays.asList("Receiving from Carol", "0 of 1", "Cancel all")));
        }
    }

    /** Sees the app's end of a transfer, as a screen registered from the start would. */
    public static class Ended {
        /**
         * One count: the first completion event is enough to release the waiting test.
         */
        final CountDownLatch latch = new CountDownLatch(1);

        /**
         * EventBus 2.x calls public methods named onEvent by parameter type, so this receives only
         * TransferCompletedEvent.
         */
        public void onEvent(TransferOperation.TransferCompletedEvent pEvent) {
            latch.countDown();
        }
    }

    @Test
    public void aRequestMadeInTheBackgroundIsAnsweredFromItsNotification() throws Exception {
        openReceiver();
        // Puts the app in the background first, so the request has to arrive as a notification.
        host.home();
        try (SendingPeer bob = new SendingPeer()) {
            bob.send(new ConnectMessage(GUID, "Bob"));
            until("the notification", () -> host.notifications().contains(
                    "Connection request: Bob wants to send you files."));
            // Tapping the notification opens the request dialog and removes the notification.
            host.tapNotification("Bob wants to send you files.");
            assertTrue(host.texts().containsAll(Arrays.asList("Connection request", "Bob wants to send you files.")));
            assertTrue(host.notifications().isEmpty());
            host.tap("OK");
            bob.expect(ConnectResponseOK.class);
            host.back();
            until("home", () -> host.top() instanceof InitialScreenActivity);
        }
    }

    @Test
    public void aDeclinedOrWithdrawnRequestLeavesTheReceiverWaiting() throws Exception {
        String pin = openReceiver();
        try (SendingPeer bob = new SendingPeer()) {
            ask(bob, "Bob");
            host.tap("Cancel");
            // Cancel in the dialog answers with ConnectResponseNOK.
            bob.expect(ConnectResponseNOK.class);
        }
        try (SendingPeer carol = new SendingPeer()) {
            ask(carol, "Carol");
            // Thirty seconds of main-looper time with no answer also declines the request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            carol.expect(ConnectResponseNOK.class);
        }
        try (SendingPeer dave = new SendingPeer()) {
            ask(dave, "Dave");
            // A peer that disconnects while being asked gets DisconnectResponseOK, and the dialog
            // goes away unanswered.
            dave.send(new DisconnectMessage(GUID));
            dave.expect(DisconnectResponseOK.class);
            until("the request to go", () -> host.dialog() == null);
        }
        // Three minutes in front do not count as idle in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        host.pump();
        assertNull(host.dialog());
        assertTrue(host.texts().containsAll(Arrays.asList(pin, WAITING)));

        // "Navigate up" is the toolbar's up button, which leaves the receiver.
        host.tap("Navigate up");
        until("home", () -> host.top() instanceof InitialScreenActivity);
        assertEquals(0, air.getRoot().list().length);
        // The connection must be refused once the receiver has stopped; if it opens, the test
        // fails.
        try (Socket refused = new Socket(InetAddress.getLoopbackAddress(), 8001)) {
            throw new AssertionError("the receiver still listens");
        } catch (ConnectException expected) {
            // the receiver is stopped
        }
    }

    @Test
    public void aFullDiskIsAnsweredAndTheReceiverWaitsAgain() throws Exception {
        String pin = openReceiver();
        // 40960 bytes free is well under the 1000000 bytes about to be announced.
        AppHost.setFreeSpace(40960);
        try (SendingPeer bob = new SendingPeer()) {
            accept(bob);
            // Sent as a raw StartMessage instead of via start, which here makes bob read only the
            // error reply.
            bob.send(new StartMessage(GUID, GUID, 1, 1000000L,
                    Arrays.asList(new FileInfo(0, "a.bin", 1000000, "/sdcard"))));
            // The test expects the full-disk refusal to carry error code 1.
            assertEquals(1, bob.expect(ErrorMessage.class).getCode());
        }
        until("the error", () -> host.texts().contains("There is not enough free storage to receive the files."));
        host.tap("OK");
        // After OK the same PIN and waiting text are back, so the receiver was not closed.
        assertTrue(host.texts().containsAll(Arrays.asList(pin, WAITING)));
        // A new peer can still be opened after the error.
        new SendingPeer().close();
        host.back();
        until("home", () -> host.top() instanceof InitialScreenActivity);
    }

    @Test
    public void aCancelDeletesThePartFileNotAnEarlierFileOfTheSameName() throws Exception {
        File earlier = new File(UTRConstant.APP_FOLDER, "a.bin");
        earlier.getParentFile().mkdirs();
        // A 10-byte a.bin already exists, so the incoming a.bin has to be stored under another
        // name.
        Files.write(earlier.toPath(), bytes(10, 3));
        openReceiver();
        try (SendingPeer bob = new SendingPeer()) {
            accept(bob);
            bob.start(new FileInfo(0, "a.bin", 1000000, "/sdcard"));
            until("the transfer screen", () -> host.top() instanceof TransferActivity);
            bob.data().getOutputStream().write(bytes(100000, 4));
            // Waiting for a progress report makes sure part of the file is on disk before the
            // cancel.
            bob.expect(ReportProgressMessage.class);
            bob.send(new CancelAllMessage(GUID));
            bob.expect(CancelAllResponseOK.class);
        }
        assertArrayEquals(bytes(10, 3), Files.readAllBytes(earlier.toPath()));
        // The part file named a(1).bin was deleted, while the earlier file above is untouched.
        assertFalse(new File(UTRConstant.APP_FOLDER, "a(1).bin").exists());
        // Cancelling all also closes the hotspot, which removes its file.
        until("the hotspot to close", () -> air.getRoot().list().length == 0);
        host.back();
        until("home", () -> host.top() instanceof InitialScreenActivity);
    }

    @Test
    public void aCancelAllBetweenFilesKeepsTheFileReceivedWhole() throws Exception {
        openReceiver();
        try (SendingPeer bob = new SendingPeer()) {
            accept(bob);
            bob.start(new FileInfo(0, "a.bin", 5, "/sdcard"), new FileInfo(1, "b.bin", 5, "/sdcard"));
            bob.data().getOutputStream().write(bytes(5, 9));
            // The first file is complete and reported at 100 before Cancel all arrives, so it must
            // be kept.
            bob.progress(0, 100);
            bob.send(new CancelAllMessage(GUID));
            bob.expect(CancelAllResponseOK.class);
        }
        assertArrayEquals(bytes(5, 9), Files.readAllBytes(new File(UTRConstant.APP_FOLDER, "a.bin").toPath()));
    }

    @Test
    public void aCancelAllBeforeTheFirstByteIsAnswered() throws Exception {
        openReceiver();
        try (SendingPeer bob = new SendingPeer()) {
            accept(bob);
            // Cancel all arrives with no bytes sent, and it must still get its reply.
            bob.start(new FileInfo(0, "a.bin", 5, "/sdcard"));
            bob.send(new CancelAllMessage(GUID));
            bob.expect(CancelAllResponseOK.class);
        }
    }

    @Test
    public void bytesThatWaitedForTheCancelOfTheirFileLeaveItCanceled() throws Exception {
        openReceiver();
        try (SendingPeer bob = new SendingPeer()) {
            accept(bob);
            bob.start(new FileInfo(0, "a.bin", 1000000, "/sdcard"), new FileInfo(1, "b.bin", 1000000, "/sdcard"));
            until("the transfer screen", () -> host.top() instanceof TransferActivity);
            bob.data().getOutputStream().write(bytes(100000, 4));
            bob.expect(ReportProgressMessage.class);
            // Reads the engine's private static receiver so the test can hold its lock.
            ReceiverManager receiver = ReflectionHelpers.getStaticField(UTRTransferEngine.class, "mReceiver");
            // The bytes pass the packet listener's check, then wait while the cancel runs.
            synchronized (receiver) {
                bob.data().getOutputStream().write(bytes(1000, 5));
                until("the bytes to wait", () -> threadIn("onPacketReceived", Thread.State.BLOCKED));
                // The lock is reentrant, so the cancel runs fully while the bytes wait.
                receiver.cancelFiles(Arrays.asList(0));
            }
            // Null state matches any state, so this waits until no thread is inside
            // onPacketReceived at all.
            until("the bytes to be handled", () -> !threadIn("onPacketReceived", null));
            // The late bytes did not revive the file: it stays CANCELED.
            assertEquals(DataTransferState.CANCELED, receiver.getProgressList().get(0).getState());
            bob.expect(CancelFileResponseOK.class);
        }
    }

    @Test
    public void aFileThatCannotBeStoredEndsTheTransferAndSparesTheFileBefore() throws Exception {
        openReceiver();
        // Longer than a file name may be: 90 characters of 3 bytes each.
        String name = "한".repeat(90) + ".bin";
        try (SendingPeer bob = new SendingPeer()) {
            accept(bob);
            bob.start(new FileInfo(0, "a.bin", 5, "/sdcard"), new FileInfo(1, name, 5, "/sdcard"));
            until("the transfer screen", () -> host.top() instanceof TransferActivity);
            // Ten bytes: five complete a.bin, and five belong to the file whose name cannot be
            // stored.
            bob.data().getOutputStream().write(bytes(10, 7));
            // Failing to create the second file is answered with the disk-full code, and the
            // transfer ends.
            assertEquals(UTRConstant.ERROR_DISK_FULL, bob.expect(ErrorMessage.class).getCode());
        }
        until("the error", () -> host.texts().contains("There is not enough free storage to receive the files."));
        host.tap("OK");
        assertFalse(host.texts().contains("Cancel all"));
        // a.bin holds exactly the first five bytes written.
        assertArrayEquals(Arrays.copyOf(bytes(10, 7), 5), Files.readAllBytes(new File(UTRConstant.APP_FOLDER, "a.bin").toPath()));
    }

    @Test
    public void aFileCanceledBeforeItsFirstByteLeavesTheNextToArrive() throws Exception {
        openReceiver();
        try (SendingPeer bob = new SendingPeer()) {
            accept(bob);
            bob.start(new FileInfo(0, "a.bin", 5, "/sdcard"), new FileInfo(1, "b.bin", 3, "/sdcard"));
            // File 0 is cancelled before any of its bytes, so the 3 bytes below all belong to
            // b.bin.
            bob.send(new CancelFileMessage(GUID, Arrays.asList(0)));
            bob.expect(CancelFileResponseOK.class);
            // A resume this phone does not take is answered, and the transfer goes on.
            bob.send(new ResumeMessage(GUID));
            // The resume is refused with code 0, yet the transfer still completes afterwards.
            assertEquals(0, bob.expect(ErrorMessage.class).getCode());
            bob.data().getOutputStream().write(bytes(3, 8));
            bob.expect(CompletedResponseOK.class);
        }
        until("the report", () -> host.texts().contains("Received from Bob"));
        assertArrayEquals(bytes(3, 8), Files.readAllBytes(new File(UTRConstant.APP_FOLDER, "b.bin").toPath()));
    }

    @Test
    public void aSenderGoneMidTransferLeavesNoThreadReading() throws Exception {
        openReceiver();
        try (SendingPeer bob = new SendingPeer()) {
            accept(bob);
            bob.start(new FileInfo(0, "a.bin", 1000000, "/sdcard"));
            bob.data().getOutputStream().write(bytes(100000, 4));
            bob.expect(ReportProgressMessage.class);
        }
        // A thread's last frame is where it started; threads started from any nested or anonymous
        // class of AbstractChannel must all be gone. Threads with empty stacks are skipped.
        until("the channels to stop listening", () -> Thread.getAllStackTraces().values().stream().noneMatch(
                frames -> frames.length > 0 && frames[frames.length - 1].getClassName().startsWith(
                        AbstractChannel.class.getName() + "$")));
    }

    /**
     * Scans every live thread's whole stack for a frame with this method name in any class. A null
     * state accepts the thread in any state.
     */
    private static boolean threadIn(String pMethod, Thread.State pState) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getMethodName().equals(pMethod)
                        && (pState == null || thread.getKey().getState() == pState)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String openReceiver() {
        return SendingPeer.openReceiver(host);
    }

    private void ask(SendingPeer pPeer, String pName) throws Exception {
        pPeer.ask(host, pName);
    }

    private void accept(SendingPeer pBob) throws Exception {
        pBob.accept(host);
    }

    private void until(String pWhat, BooleanSupplier pCheck) throws InterruptedException {
        SendingPeer.until(host, pWhat, pCheck);
    }

    /**
     * Reads the progress bar of each row the RecyclerView currently has attached, in child order.
     */
    private List<Integer> rowProgress() {
        RecyclerView rows = host.top().findViewById(R.id.progress_recycler_view);
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            values.add(((ProgressBar) rows.getChildAt(i).findViewById(R.id.transfer_progress_bar)).getProgress());
        }
        return values;
    }
}
