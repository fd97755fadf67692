/*
 * Tests the transfer screen and its progress notification on both sides of a transfer. Receiving
 * tests go through start(), which opens the app's Receive screen, connects a SendingPeer and sends
 * a START for two files, then writes raw bytes on the data socket and protocol messages on the
 * control socket. Sending tests go through pick and send, which drive the Send screen, the PIN and
 * the document picker against a ReceivingPeer. Every check of the screen or notification goes
 * through until, because the app's socket threads update the screen by way of the main thread.
 */
package com.samsung.wifitransfer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.wifitransfer.transfermodule.protocol.CancelAllMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CancelAllResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.CancelFileIntentMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CancelFileMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CancelFileResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.CompletedMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CompletedResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.FileInfo;
import com.samsung.wifitransfer.transfermodule.protocol.ReportProgressMessage;
import com.samsung.wifitransfer.userinterface.activities.InitialScreenActivity;
import com.samsung.wifitransfer.userinterface.activities.SelectFilesActivity;
import com.samsung.wifitransfer.userinterface.activities.TransferActivity;
import com.samsung.wifitransfer.utils.UTRConstant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.samsung.wifitransfer.SendingPeer.GUID;
import static com.samsung.wifitransfer.SendingPeer.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The transfer screen and its notification on the receiving phone, while Bob's phone (a peer on
 * 127.0.0.1) sends a.txt (700000 bytes) and b.bin (300000 bytes); then on the sending phone, where
 * Bob's phone receives.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferScreenTest {
    /**
     * Holds the hotspot files; cancelAllBy waits for it to be empty as the sign that the hotspot
     * has closed.
     */
    @Rule
    public final TemporaryFolder air = new TemporaryFolder();
    @Rule
    public final AppHost host = new AppHost();
    /** The sending phone's own files. */
    @Rule
    public final TemporaryFolder phone = new TemporaryFolder();

    @Before
    public void setUp() {
        // The air folder is set as a property before any test launches the app.
        System.setProperty("wifi.air", air.getRoot().getPath());
    }

    @Test
    public void aRowsCancelDeletesItsPartFileAndTheNextFileGoesOn() throws Exception {
        // b uses seed 2 and a uses seed 1, so the final comparison shows that b.bin holds b's own
        // bytes.
        byte[] b = bytes(300000, 2);
        try (SendingPeer bob = start()) {
            // 100000 of a.txt's 700000 bytes are sent, and the first progress report shows some
            // have arrived before the cancel.
            bob.data().getOutputStream().write(bytes(100000, 1));
            bob.expect(ReportProgressMessage.class);
            // The file in transfer is the first row.
            host.tap("Cancel this file");
            // On the receiver the tap sends only an intent for index 0; the peer, as sender,
            // answers with the real CANCEL_FILE.
            assertEquals(Arrays.asList(0), bob.expect(CancelFileIntentMessage.class).getFiles());
            bob.send(new CancelFileMessage(GUID, Arrays.asList(0)));
            // Bytes of a.txt sent before the cancel can arrive after it, on the other connection.
            Thread.sleep(50);
            // The b.bin check at the end holds only if these late a.txt bytes are not counted into
            // b.bin.
            bob.data().getOutputStream().write(bytes(100000, 1));
            bob.expect(CancelFileResponseOK.class);
            // Top down: a.txt shows "Canceled", while b.bin still shows its progress bar, hence
            // "".
            until("a.txt canceled", () -> statuses().equals(Arrays.asList("", "Canceled")));
            // The part of a.txt already written must be deleted from APP_FOLDER.
            assertFalse(new File(UTRConstant.APP_FOLDER, "a.txt").exists());
            bob.data().getOutputStream().write(b);
            // Waits for b.bin's full report before COMPLETED, whose total counts only b.bin's
            // 300000 bytes.
            bob.progress(1, 100);
            bob.send(new CompletedMessage(GUID, 2, 300000L));
            bob.expect(CompletedResponseOK.class);
        }
        until("the report", () -> host.texts().contains("Received from Bob"));
        assertEquals(Arrays.asList("Canceled", "Completed"), statuses());
        assertArrayEquals(b, Files.readAllBytes(new File(UTRConstant.APP_FOLDER, "b.bin").toPath()));
    }

    @Test
    public void cancelAllFromTheMenuEndsBothPhonesCanceled() throws Exception {
        cancelAllBy(() -> host.tap("Cancel all"));
    }

    @Test
    public void backDuringATransferAsksAndItsYesCancelsAll() throws Exception {
        cancelAllBy(() -> {
            // Back during a transfer only asks; the cancel comes from "Cancel transfer" in that
            // dialog.
            host.back();
            assertTrue(host.texts().contains("Cancel the transfer?"));
            host.tap("Cancel transfer");
        });
    }

    @Test
    public void openViewsAReceivedFileAndBackAfterwardsGoesHome() throws Exception {
        receiveAll();
        host.tap("Open");
        // The newest intent sent outside is the viewer for the saved a.txt, typed as text/plain.
        Intent view = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(UTRConstant.APP_FOLDER, "a.txt")), view.getData());
        assertEquals("text/plain", view.getType());
        // Back from the finished screen goes home, not to the Receive screen.
        host.back();
        assertTrue(host.top() instanceof InitialScreenActivity);
    }

    @Test
    public void theNotificationFollowsTheTransferAndItsTapReturnsToTheScreen() throws Exception {
        try (SendingPeer bob = start()) {
            until("the notification", () -> notification() != null);
            assertEquals("Wi-Fi Transfer", shadowOf(notification()).getContentTitle());
            assertEquals("Receiving files from Bob", shadowOf(notification()).getContentText());
            // Half of a.txt ends on a whole percent of a.txt (its last report) and of all bytes.
            bob.data().getOutputStream().write(bytes(350000, 1));
            // Worked example: 350000/1024 = 341.80 KB and 1000000/1024 = 976.56 KB, and 350000 of
            // 1000000 bytes is the 35 % checked next.
            until("the progress", () -> "341.80 KB/976.56 KB".equals(notificationText()));
            assertEquals(35, shadowOf(notification()).getProgress());
            assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

            // The content intent targets TransferActivity, and sending it while that screen is in
            // front keeps the same instance on top.
            Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();
            assertEquals(TransferActivity.class.getName(), tapped.getComponent().getClassName());
            TransferActivity screen = (TransferActivity) host.top();
            notification().contentIntent.send();
            host.pump();
            assertSame(screen, host.top());

            // The rest of a.txt (seed 1) and all of b.bin (seed 2); progress(1, 100) waits for
            // b.bin to be whole before the peer closes.
            bob.data().getOutputStream().write(bytes(350000, 1));
            bob.data().getOutputStream().write(bytes(300000, 2));
            bob.progress(1, 100);
        }
        // Even after the peer has closed, the final text replaces the progress one.
        until("the end", () -> "Files received".equals(notificationText()));
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void aRowsCancelOnTheSenderIsSentAndTheNextFileGoesOn() throws Exception {
        File b = file("b.bin", 3000);
        try (ReceivingPeer bob = new ReceivingPeer("Bob", "1234")) {
            // a.txt is large and b.bin small, so a.txt is the row in transfer when the cancel is
            // tapped.
            send(bob, file("a.txt", 300000), b);
            // All of a.txt has left, but Bob's phone has not reported it whole yet.
            bob.receive(300000);
            // On the sender the tap sends CANCEL_FILE itself, not the intent the receiver sends.
            host.tap("Cancel this file");
            assertEquals(Arrays.asList(0), ((CancelFileMessage) bob.read()).getFiles());
            bob.send(new CancelFileResponseOK(GUID));
            // The next bytes on the data stream are all of b.bin, so nothing more of a.txt follows
            // the cancel.
            assertArrayEquals(Files.readAllBytes(b.toPath()), bob.receive(3000));
            bob.done(1);
            // After b.bin's 100 % report, the sender ends with COMPLETED.
            assertTrue(bob.read() instanceof CompletedMessage);
            bob.send(new CompletedResponseOK(GUID));
        }
        until("the report", () -> host.texts().contains("Sent to Bob"));
        assertEquals(Arrays.asList("Canceled", "Completed"), statuses());
    }

    @Test
    public void backsYesOnTheSenderCancelsAllAndTheNotificationSaysSo() throws Exception {
        try (ReceivingPeer bob = new ReceivingPeer("Bob", "1234")) {
            send(bob, file("a.txt", 300000), file("b.bin", 3000));
            bob.receive(300000);
            until("the notification", () -> notification() != null);
            host.back();
            host.tap("Cancel transfer");
            // The yes in the back dialog sends CANCEL_ALL, and the notification changes only after
            // the OK.
            assertTrue(bob.read() instanceof CancelAllMessage);
            bob.send(new CancelAllResponseOK(GUID));
            until("the notification's end", () -> "Sending canceled".equals(notificationText()));
        }
        // Both rows show "Canceled", including b.bin, which had not started.
        assertEquals(Arrays.asList("Canceled", "Canceled"), statuses());
        host.back();
        until("home", () -> host.top() instanceof InitialScreenActivity);
    }

    @Test
    public void aCancelAllOnTheSenderBeforeTheStartIsAnsweredIsSent() throws Exception {
        try (ReceivingPeer bob = new ReceivingPeer("Bob", "1234")) {
            // pick reads the START but never answers it, so the cancel goes out before any START
            // OK.
            pick(bob, file("a.txt", 3000), file("b.bin", 3000));
            until("the transfer screen", () -> host.top() instanceof TransferActivity);
            host.back();
            host.tap("Cancel transfer");
            assertTrue(bob.read() instanceof CancelAllMessage);
        }
    }

    @Test
    public void theSendersNotificationCountsTheBytesSent() throws Exception {
        try (ReceivingPeer bob = new ReceivingPeer("Bob", "1234")) {
            send(bob, file("a.txt", 700000), file("b.bin", 300000));
            until("the notification", () -> notification() != null);
            assertEquals("Sending files to Bob", shadowOf(notification()).getContentText());
            // The peer reads all 700000 bytes of a.txt but reports only 50 %.
            bob.receive(700000);
            bob.send(new ReportProgressMessage(GUID, 0, "", 50, 0));
            // The bytes that have left the phone, not those Bob's phone reports.
            until("the progress", () -> "683.59 KB/976.56 KB".equals(notificationText()));
            // Worked example: 700000/1024 = 683.59 KB and 700000 of 1000000 bytes is 70 %, though
            // the report said 50.
            assertEquals(70, shadowOf(notification()).getProgress());
            bob.done(0);
            bob.receive(300000);
            bob.done(1);
            assertTrue(bob.read() instanceof CompletedMessage);
            bob.send(new CompletedResponseOK(GUID));
        }
        until("the end", () -> "Files sent".equals(notificationText()));
    }

    /** Bob's phone has asked to send, the user has accepted, and the transfer screen is shown. */
    private SendingPeer start() throws Exception {
        // The opened Receive screen listens on 8001, which the SendingPeer constructor retries
        // until it can connect.
        SendingPeer.openReceiver(host);
        SendingPeer bob = new SendingPeer();
        bob.accept(host);
        // Each FileInfo is index, name, size and folder; the START total is 700000 + 300000 =
        // 1000000.
        bob.start(new FileInfo(0, "a.txt", 700000, "/sdcard"), new FileInfo(1, "b.bin", 300000, "/sdcard"));
        until("the transfer screen", () -> host.top() instanceof TransferActivity);
        return bob;
    }

    private void receiveAll() throws Exception {
        try (SendingPeer bob = start()) {
            // Both files arrive in one write of 1000000 bytes, with seed 1 throughout, and
            // COMPLETED follows without waiting for progress.
            bob.data().getOutputStream().write(bytes(1000000, 1));
            bob.send(new CompletedMessage(GUID, 2, 1000000L));
            bob.expect(CompletedResponseOK.class);
        }
        until("the report", () -> host.texts().contains("Received from Bob"));
    }

    /** Alice joins Bob's phone with its PIN, Bob accepts, she picks pA and pB and Bob accepts the START. */
    private void send(ReceivingPeer pBob, File pA, File pB) throws Exception {
        // Returns with the transfer under way, since startOK opens 8002 for the sender.
        pick(pBob, pA, pB);
        pBob.startOK();
    }

    /** As send, up to Alice's START, which Bob has not answered. */
    private void pick(ReceivingPeer pBob, File pA, File pB) throws Exception {
        UTREngine.setDeviceName("Alice");
        host.launch();
        host.tap("Send");
        // Tapping the receiver's name opens the PIN dialog, where 1234 matches the peer's hash.
        host.tap("Bob");
        ((EditText) host.dialog().findViewById(R.id.edt_pin)).setText("1234");
        host.tap("OK");
        // The first read is the CONNECT, read and not checked.
        pBob.read();
        pBob.send(new ConnectResponseOK(GUID));
        until("the picker", () -> host.top() instanceof SelectFilesActivity);
        ClipData picked = ClipData.newRawUri(null, Uri.fromFile(pA));
        picked.addItem(new ClipData.Item(Uri.fromFile(pB)));
        Intent result = new Intent();
        result.setClipData(picked);
        host.result(Activity.RESULT_OK, result);
        // The second read is the START listing both files, left unanswered.
        pBob.read();
    }

    private File file(String pName, int pSize) throws IOException {
        File file = new File(phone.getRoot(), pName);
        // Seeded by its size, like the rest; both files sit in one phone folder, so names must
        // differ.
        Files.write(file.toPath(), bytes(pSize, pSize));
        return file;
    }

    /** Part of a.txt has come when the user cancels all; Bob's phone is told and agrees. */
    private void cancelAllBy(Runnable pUserAction) throws Exception {
        try (SendingPeer bob = start()) {
            bob.data().getOutputStream().write(bytes(100000, 1));
            // The cancel is made only after a progress report, so it happens in the middle of the
            // transfer.
            bob.expect(ReportProgressMessage.class);
            pUserAction.run();
            bob.expect(CancelAllMessage.class);
            bob.send(new CancelAllResponseOK(GUID));
            // The hotspot file leaves the air folder when the app closes the hotspot; an empty
            // folder means that step is done.
            until("the hotspot to close", () -> air.getRoot().list().length == 0);
        }
        assertEquals(Arrays.asList("Canceled", "Canceled"), statuses());
        // The part of a.txt received before the cancel is deleted.
        assertFalse(new File(UTRConstant.APP_FOLDER, "a.txt").exists());
        until("the notification's end", () -> "Receiving canceled".equals(notificationText()));
        host.back();
        until("home", () -> host.top() instanceof InitialScreenActivity);
    }

    private void until(String pWhat, BooleanSupplier pCheck) throws InterruptedException {
        SendingPeer.until(host, pWhat, pCheck);
    }

    /** The status each row shows, top down ("" while its progress bar shows instead). */
    private List<String> statuses() {
        // Only the rows laid out as children are read; both rows fit on the screen.
        RecyclerView rows = host.top().findViewById(R.id.progress_recycler_view);
        List<String> statuses = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView status = rows.getChildAt(i).findViewById(R.id.file_status);
            // A status that is not shown means the row still shows its progress bar.
            statuses.add(status.isShown() ? status.getText().toString() : "");
        }
        return statuses;
    }

    /** The progress notification's text, or null while there is none. */
    private CharSequence notificationText() {
        return notification() == null ? null : shadowOf(notification()).getContentText();
    }

    private Notification notification() {
        // Looks the notification up by its fixed id through the top activity's
        // NotificationManager; it is null until one is posted.
        return shadowOf((NotificationManager) host.top().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(UTRConstant.PROGRESS_NOTIFICATION_ID);
    }
}
