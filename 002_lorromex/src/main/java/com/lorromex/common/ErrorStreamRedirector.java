/*
 * Reads a command's standard error on its own thread through CommandRunner.redirectStream(), logs
 * any read error, and then logs how long passed since the command started.
 */
package com.lorromex.common;

import java.io.IOException;

class ErrorStreamRedirector implements Runnable
{
    final long startTime;
    final CommandRunner owner;

    ErrorStreamRedirector(CommandRunner owner,long start)
    {
        this.owner=owner;
        this.startTime=start;
    }

    public void run()
    {
        try
        {
         owner.redirectStream(owner.process.getErrorStream());
        }
        catch (IOException ioe)
        {
          Logger.error(ioe);
        }
        Logger.debug((Object) ("Redirect thread exiting. (duration: "+(System.currentTimeMillis()-startTime)+"ms)"));
    }
}
