/*
 * Exchanges protocol messages as length-prefixed UTF-8 JSON over an AbstractChannel link.
 * sendMessage serializes a message with ProtocolSerializer and writes a four-byte length, then the
 * bytes. receive, which the listening thread runs repeatedly, reads one such frame, deserializes
 * it and fires MessageReceived. A clean end of stream stops listening quietly, while any other
 * failure also fires ERROR_CONTROL_CHANNEL.
 */
package com.samsung.wifitransfer.transfermodule;

import com.samsung.wifitransfer.transfermodule.protocol.IBaseMessage;
import com.samsung.wifitransfer.transfermodule.protocol.ProtocolSerializer;
import com.samsung.wifitransfer.utils.Event;
import com.samsung.wifitransfer.utils.SLog;
import com.samsung.wifitransfer.utils.UTRConstant;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

public class ControlChannel  extends AbstractChannel {

    private Event<IBaseMessage> mMessageReceived;

    public ControlChannel(String pIp, int pPort) {
        super(pIp, pPort);
        mMessageReceived = new Event<IBaseMessage>();
    }

    public Event<IBaseMessage> MessageReceived() {
        return mMessageReceived;
    }

    /**
     * Synchronized so frames sent from several threads are not interleaved. Nothing is sent while
     * the output stream is null, and write failures are only logged.
     */
    public synchronized void sendMessage(IBaseMessage pMessage) {
        try {
            if(mOutputStream != null) {

                String jsonMsg = ProtocolSerializer.serialize(pMessage);
                // The prefix counts encoded bytes, not characters: a two-character string in which
                // one character takes two bytes gets length 3.
                byte[] buffer = (jsonMsg.getBytes(Charset.forName("UTF-8")));

                //Write buffer length first
                mOutputStream.writeInt(buffer.length);

                //Write buffer
                mOutputStream.write(buffer);

                mOutputStream.flush();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            SLog.Log("ControlChannel.sendMessage", "Cannot send through socket");
        }
    }

    public void receive() {
        try {
            if(mInputStream != null) {

                //read stream length (max 4bytes int) to determine the number of bytes total message is
                int length = mInputStream.readInt();

                if (length < 0) {
                    throw new IOException("Invalid message length: " + length);
                }

                //Grow the message as bytes actually arrive instead of allocating the announced length up front
                byte[] chunk = new byte[Math.min(length, 8192)];
                ByteArrayOutputStream message = new ByteArrayOutputStream(chunk.length);

                int hasRead = 0;
                int nb = 0;

                while(hasRead < length)
                {
                    // Example: length 20000 uses an 8192-byte chunk and reads 8192, 8192, then
                    // 3616 bytes; length 0 skips the loop and passes an empty string to
                    // deserialize.
                    nb = Math.min(chunk.length, length - hasRead);
                    // readFully blocks until exactly nb bytes arrive, or throws EOFException if
                    // the stream ends first.
                    mInputStream.readFully(chunk, 0, nb);
                    message.write(chunk, 0, nb);
                    hasRead += nb;
                }

                String msgJson = new String(message.toByteArray(),"UTF-8");
                IBaseMessage msg = ProtocolSerializer.deserialize(msgJson);
                if (msg == null) {
                    throw new IOException("Cannot parse message: " + msgJson);
                }

                mMessageReceived.fireEvent(msg);

            }
        } catch (EOFException ex) {
            // End of stream means the peer closed the link, so listening stops and no error event
            // fires.
            SLog.Log("ControlChannel.sendMessage", "EOFException");
            this.killListeningThread();
            ex.printStackTrace();
            mIsConnected = false;
        } catch (Exception ex) {
            // A receive or parse failure on the control channel.
            mError.fireEvent(UTRConstant.ERROR_CONTROL_CHANNEL);
            SLog.Log("ControlChannel.sendMessage", "Cannot receive through socket");
            this.killListeningThread();
            ex.printStackTrace();
            mIsConnected = false;
        }
    }

}
