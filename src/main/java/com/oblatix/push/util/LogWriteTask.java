/*
 * Runnable that appends one message to the log file through PushUtils.handleLog, so saveLogAsync
 * can do the file write off the caller's thread.
 */
package com.oblatix.push.util;

import android.content.Context;

final class LogWriteTask implements Runnable
{
    final Context context;
    final String message;

    LogWriteTask(Context context, String message)
    {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run()
    {
        PushUtils.handleLog(this.context, this.message);
    }
}
