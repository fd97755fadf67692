/*
 * Base for one TCP link to a peer. A sender dials out, and a receiver accepts a single incoming
 * connection. Both then run a listening thread that calls the subclass's receive() in a loop until
 * mIsProcessing is cleared. The volatile flags are shared between the caller's thread and that
 * listening thread: mIsConnected marks usable streams, mIsProcessing keeps the loop going, and
 * mIsThreadAlive stays true until the loop ends. Failures are reported as integer codes through
 * Error(). An optional availability thread signals through Availability() once the input stream
 * has no buffered bytes.
 */
package com.samsung.wifitransfer.transfermodule;

import com.samsung.wifitransfer.utils.Event;
import com.samsung.wifitransfer.utils.SLog;
import com.samsung.wifitransfer.utils.UTRConstant;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class AbstractChannel {

    protected int mPort;
    protected volatile boolean mIsConnected, mIsProcessing, mIsThreadAlive;
    protected Socket mSocket;
    protected ServerSocket mServerSocket;
    protected DataInputStream mInputStream;
    protected DataOutputStream mOutputStream;
    protected Event<Integer> mError;
    protected Event<Void> mAvailable;
    protected String mRemoteIPAddress;
    protected Thread mListeningThread;
    protected Thread mAvailabilityThread;
    /**
     * Read timeout in milliseconds; 0 leaves reads blocking. It is applied only to a socket
     * accepted by the listening thread, so it must be set before accept returns, and it has no
     * effect on the sender side.
     */
    private int mTimeout = 0;


    public AbstractChannel(String pIp, int pPort) {
        mRemoteIPAddress = pIp;
        mPort = pPort;
        mIsProcessing = false;
        mIsThreadAlive = false;
        mIsConnected = false;
        mError = new Event<Integer>();
        mAvailable = new Event<Void>();
    }

    /**
     * A sender connects out with a 3000 ms timeout; a receiver binds its port and returns true,
     * and accept runs on the listening thread.
     */
    public boolean initializeSockets(boolean pIsSender, boolean pIsListening) {
        boolean lInitResult = true;

        // A channel that is already connected is left as it is and reports success.
        if(!mIsConnected) {
            try {
                if (pIsSender) {
                    mSocket = new Socket();
                    mSocket.connect(new InetSocketAddress(mRemoteIPAddress, mPort), 3000);
                    mInputStream = new DataInputStream(mSocket.getInputStream());
                    mOutputStream = new DataOutputStream(mSocket.getOutputStream());
                    // The sender's listening thread skips accept and goes straight to the receive
                    // loop; mIsConnected is set just after the thread starts.
                    if (pIsListening) startListeningThread(false);
                    mIsConnected = true;
                } else {
                    // Bound before the listening thread starts, so a peer told to connect right
                    // away finds the port open.
                    mServerSocket = new ServerSocket(mPort);
                    startListeningThread(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
                SLog.Log("AbstractChannel.initializeSockets", "Initialization failed");
                lInitResult = false;
                // ERROR_CONNECTION_BUSY reports a failed initialization to Error() listeners.
                mError.fireEvent(UTRConstant.ERROR_CONNECTION_BUSY);
            }
        }

        return lInitResult;
    }

    public void closeSockets() {
        // Cleared first so code watching the flag stops treating the channel as usable. Each
        // resource is closed in its own try, so a failure on one still lets the others close; a
        // field is set to null only after its close succeeds.
        mIsConnected = false;
        if(mInputStream != null) {
            try {
                mInputStream.close();
                mInputStream = null;
            } catch (Exception e) {
                e.printStackTrace();
                SLog.Log("AbstractChannel.closeSockets", "Input stream exception");
            }
        }

        if(mOutputStream != null) {
            try {
                mOutputStream.close();
                mOutputStream = null;
            } catch (Exception e) {
                e.printStackTrace();
                SLog.Log("AbstractChannel.closeSockets", "Output stream exception");
            }
        }

        if(mServerSocket != null) {
            try {
                mServerSocket.close();
                mServerSocket = null;
            } catch (Exception e) {
                e.printStackTrace();
                SLog.Log("AbstractChannel.closeSockets", "Server socket exception");
            }
        }

        if(mSocket != null) {
            try {
                mSocket.close();
                mSocket = null;
            } catch (Exception e) {
                e.printStackTrace();
                SLog.Log("AbstractChannel.closeSockets", "Socket exception");
            }
        }
    }

    public abstract void  receive();

    public void startListeningThread(final boolean pAcceptConn) {
        // Waits in 32 ms steps until any earlier listening thread has left its loop, so a new
        // thread does not start beside it. It waits for as long as that thread keeps processing,
        // so killListeningThread must be called first.
        while (mIsThreadAlive){
            try {
                Thread.sleep(32);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        mListeningThread = new Thread(){
            @Override
            public void run() {

                if(pAcceptConn) {
                    try {
                        mSocket = mServerSocket.accept();
                        // Only one peer is served: the server socket is closed once a connection
                        // is accepted.
                        mServerSocket.close();
                        if (mTimeout > 0) mSocket.setSoTimeout(mTimeout);
                        mInputStream = new DataInputStream(mSocket.getInputStream());
                        mOutputStream = new DataOutputStream(mSocket.getOutputStream());
                        mIsConnected = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        SLog.Log("AbstractChannel.startListeningThread", "Initialization failed");
                        // Reported as a failed initialization (ERROR_CONNECTION_BUSY), unless the
                        // server socket was closed to stop listening.
                        if (mIsProcessing) mError.fireEvent(UTRConstant.ERROR_CONNECTION_BUSY);
                        // Clearing mIsProcessing makes the loop below skip, so the thread ends
                        // without calling receive.
                        killListeningThread();
                    }
                }

                // Subclasses end this loop by calling killListeningThread from receive when the
                // stream ends or fails.
                while (mIsProcessing) {
                    receive();
                }

                // Lets a waiting startListeningThread go on to start its new thread.
                mIsThreadAlive = false;
            }
        };
        // Set before start, so the new thread sees the loop condition as true and a later
        // startListeningThread waits for it.
        mIsProcessing = true;
        mIsThreadAlive = true;
        mListeningThread.start();
    }

    public void startAvailabilityThread() {
        mAvailabilityThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Spins while buffered bytes remain and fires Availability as soon as
                    // available() reaches 0, which may happen at once.
                    while(mInputStream.available() > 0) {}
                    mAvailable.fireEvent(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                super.run();
            }
        };
        mAvailabilityThread.start();
    }

    public void killListeningThread() {
        // Only clears the flag. The listening thread stops after its current receive() returns,
        // and that call may stay blocked in a read until data arrives or the socket is closed.
        mIsProcessing = false;
    }

    public Event<Integer> Error() {
        return mError;
    }

    public Event<Void> Availability() {
        return mAvailable;
    }

    public void setTimeout(int pTimeout) {
        mTimeout = pTimeout;
    }

}
