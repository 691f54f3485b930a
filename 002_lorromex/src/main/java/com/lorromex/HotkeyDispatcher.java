/*
 * Forwards native hotkey callbacks to every listener in Native.hotKeyListeners in list order. Each
 * listener gets onStart or onMessage, and each one is logged before it receives a message.
 */
package com.lorromex;

import java.util.List;

import com.lorromex.common.Logger;

final class HotkeyDispatcher implements Callback
{
    @Override
    public void onStart()
    {
        for (Callback callback : (List<Callback>) Native.hotKeyListeners)
        {
            callback.onStart();
        }
    }

    @Override
    public void onMessage(String msg)
    {
        for (Callback callback : (List<Callback>) Native.hotKeyListeners)
        {
            Logger.info("Calling hotkey listener: " + callback);
            callback.onMessage(msg);
        }
    }
}
