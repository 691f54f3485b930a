package com.lorromex.common;

/**
 * A Runnable whose run() does nothing; it holds the ScriptThread it was made for.
 */
class NoOpTask implements Runnable
{
    final ScriptThread owner;

    NoOpTask(ScriptThread owner)
    {
        this.owner=owner;
    }

    public void run()
    {
      //do nothing
    }
}
