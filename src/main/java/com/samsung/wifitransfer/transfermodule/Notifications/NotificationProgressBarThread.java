/*
 * Runs a background loop that mirrors a transfer's byte progress in one Android notification. A
 * transfer thread feeds it through setProgress and can stop it with abortNotification. Both write
 * volatile fields that doInBackground polls every 32 ms, and the notification is reposted only
 * when the whole percentage changes. At 100 percent it shows a completed text; after an abort it
 * shows a canceled text. In both cases it then becomes dismissible with the bar removed, and the
 * SEND or RECEIVE direction picks the icon and texts.
 */
package com.samsung.wifitransfer.transfermodule.Notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.utils.PeerType;
import com.samsung.wifitransfer.utils.StringUtils;
import com.samsung.wifitransfer.utils.UTRConstant;

import java.util.Locale;

public class NotificationProgressBarThread extends AsyncTask<Void, Integer, Integer> {

    /**
     * Fixed id passed to every notify call, so each update replaces the same notification instead
     * of adding another.
     */
    private int mId = UTRConstant.PROGRESS_NOTIFICATION_ID;

    private NotificationManager mNotificationManager;

    private NotificationCompat.Builder mBuilder;

    private PeerType mType;

    private String  mDeviceName;

    private Context mContext;

    private volatile boolean mAbort;

    /**
     * Written by setProgress on the caller's thread and read by the polling loop; volatile so the
     * loop sees new values without locking.
     */
    private volatile long mCurrentBytes;

    private volatile long mTotalBytes;

    private volatile int mPercentDone;

    /**
     * Styles the supplied builder at once: accent color, title, a text naming the peer device, and
     * an icon chosen by direction. For a type other than SEND or RECEIVE only the color is set.
     * Nothing is posted until doInBackground runs.
     */
    public NotificationProgressBarThread(NotificationCompat.Builder builder, PeerType type, NotificationManager notificationManager, String deviceName, Context context) {
        mNotificationManager = notificationManager;
        mBuilder = builder;
        mType = type;
        mDeviceName = deviceName;
        mContext = context;
        mAbort = false;
        mCurrentBytes = 0;
        mTotalBytes = 0;
        mPercentDone = 0;

        int iconBackgroundColor = mContext.getResources().getColor(R.color.app_primary);
        mBuilder.setColor(iconBackgroundColor);

        if (mType == PeerType.SEND) {
            mBuilder.setContentTitle(mContext.getString(R.string.device_name))
                    .setContentText(StringUtils.doReplacement(mContext.getString(R.string.send_tag), mDeviceName))
                    .setSmallIcon(R.mipmap.notification_sender_white);
        } else if (mType == PeerType.RECEIVE) {
            mBuilder.setContentTitle(mContext.getString(R.string.device_name))
                    .setContentText(StringUtils.doReplacement(mContext.getString(R.string.receive_tag), mDeviceName))
                    .setSmallIcon(R.mipmap.notification_receiver_white);
        }
    }

    /**
     * Derives a whole percentage with float division and floor, e.g. 512 of 2048 bytes gives 0.25
     * × 100 = 25. With both counts 0 the quotient is NaN and the cast gives 0. A positive count
     * over a total of 0 gives Infinity, which casts to Integer.MAX_VALUE and ends the loop as if
     * complete.
     */
    public void setProgress(long pCurrentBytes, long pTotalBytes) {
        mCurrentBytes = pCurrentBytes;
        mTotalBytes = pTotalBytes;

        mPercentDone = (int)Math.floor(((float)mCurrentBytes / (float)mTotalBytes) * 100);
    }

    public void abortNotification() {
        mAbort = true;
    }

    /**
     * Uses binary units: megabytes from 1048576 bytes, kilobytes from 1024, plain bytes below.
     * E.g. 1536 gives kb = 1.5, shown as 1.50 plus the kilobyte string; 500 gives 500 plus the
     * bytes string.
     */
    private String getFormatString(long pValue){
        String result;

        double kb = pValue / 1024.0;
        double mb = kb / 1024.0;

        if (mb >= 1) {
            // Locale.ENGLISH fixes the decimal separator to a dot, so the split yields exactly the
            // two parts rejoined below.
            String[] part = String.format(Locale.ENGLISH,"%.2f", mb).split("[.]");
            result = part[0] + "." + part[1] + " " + mContext.getString(R.string.transfer_mb);
        } else if (kb >= 1) {
            String[] part = String.format(Locale.ENGLISH,"%.2f", kb).split("[.]");
            result = part[0] + "." + part[1] + " " + mContext.getString(R.string.transfer_kb);
        } else {
            result = pValue + " " + mContext.getString(R.string.transfer_bytes);
        }

        return result;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        mBuilder.setProgress(100, 0, false);

        // Issues the notification
        mNotificationManager.notify(mId, mBuilder.build());

        // Last posted percentage; starting at 0 means nothing is reposted until the first nonzero
        // percentage arrives.
        int oldPercentDone = 0;

        // Exits when progress reaches 100 or on abort. If mPercentDone never reaches 100 and no
        // abort comes, this loop never ends.
        while (mPercentDone < 100 && !mAbort) {
            if (mPercentDone != oldPercentDone) {
                oldPercentDone = mPercentDone;

                String currentBytesStr = getFormatString(mCurrentBytes);

                String totalBytesStr = getFormatString(mTotalBytes);

                mBuilder.setContentText(currentBytesStr + "/" + totalBytesStr);
                mBuilder.setProgress(100, mPercentDone, false);

                //Update the notification
                mNotificationManager.notify(mId, mBuilder.build());
            }


            try {
                // An interrupt is only logged and the loop goes on, so only the abort flag or
                // reaching 100 ends it.
                Thread.sleep(32);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Reached at 100 percent or more with no abort: a full bar is posted once, then the texts
        // switch to completed.
        if (!mAbort) {
            // Sets the progress bar to not indeterminate
            mBuilder.setProgress(100, 100, false);

            int iconBackgroundColor = mContext.getResources().getColor(R.color.app_primary);
            mBuilder.setColor(iconBackgroundColor);

            //Update the notification
            mNotificationManager.notify(mId, mBuilder.build());

            if (mType == PeerType.SEND) {
                mBuilder.setContentTitle(mContext.getString(R.string.device_name))
                        .setContentText(mContext.getString(R.string.file_upload_completed))
                        .setSmallIcon(R.mipmap.notification_sender_white);
            } else if (mType == PeerType.RECEIVE) {
                mBuilder.setContentTitle(mContext.getString(R.string.device_name))
                        .setContentText(mContext.getString(R.string.file_download_completed))
                        .setSmallIcon(R.mipmap.notification_receiver_white);
            }
        } else {
            // The abort branch wins even if the percentage also reached 100.
            if (mType == PeerType.SEND) {
                mBuilder.setContentTitle(mContext.getString(R.string.device_name))
                        .setContentText(mContext.getString(R.string.file_upload_canceled))
                        .setSmallIcon(R.mipmap.notification_sender_white);
            } else if (mType == PeerType.RECEIVE) {
                mBuilder.setContentTitle(mContext.getString(R.string.device_name))
                        .setContentText(mContext.getString(R.string.file_download_canceled))
                        .setSmallIcon(R.mipmap.notification_receiver_white);
            }
        }

        // Shared by both outcomes: clearing ongoing lets the user swipe the final notification
        // away.
        mBuilder.setOngoing(false);

        //Hide the progress bar
        mBuilder.setProgress(0,0,false);

        //Update the notification
        mNotificationManager.notify(mId, mBuilder.build());

        return 0;
    }
}
