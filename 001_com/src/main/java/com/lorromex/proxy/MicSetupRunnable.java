package com.lorromex.proxy;

import com.lorromex.capture.DefaultAudioSource;
import com.lorromex.capture.MicSetup;
import com.lorromex.common.Log;
import com.lorromex.common.OsUtil;
import com.lorromex.display.MainFrame;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.UIManager;

/**
 * Shows the mic setup window in it's own thread.
 */
    class MicSetupRunnable implements Runnable {
        final CaptureManager session;
        final Image icon;
        final AudioDevice settings;
        final String title;
        final String[] micNames;
        final String[] sourceNames;
        final String[] extraNames;

        MicSetupRunnable(CaptureManager session, Image icon, AudioDevice settings, String title, String[] micNames, String[] sourceNames, String[] audioDefaultNames) {
            this.session = session;
            this.icon = icon;
            this.settings = settings;
            this.title = title;
            this.micNames = micNames;
            this.sourceNames = sourceNames;
            this.extraNames = audioDefaultNames;
        }

        public void run() {
            // Make the dialog look like normal dialogs.
            try {
                // A look-and-feel failure is only logged; the dialog still opens with the default
                // look.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            catch (Exception e) {
                Log.error(e);
            }

            // Create a parent frame to which we can set the icon. Note this can go offscreen!
            final MainFrame frame = new MainFrame();
            // Everywhere but macOS, a zero-size undecorated frame is shown at the origin so the
            // dialog has a visible parent carrying the icon.
            if(!OsUtil.isMacOsX()) {
                frame.setLocation(0, 0);
                frame.setSize(0, 0);
                frame.setUndecorated(true);
                frame.setVisible(true);
            }
            if(icon != null) {
                frame.setIconImage(icon);
            }
            // Create and display the dialog. Wait for it to be closed.
            session.micSetup = new MicSetup(
                frame,
                settings.getName(),
                title,
                micNames,
                sourceNames,
                extraNames,
                new DefaultAudioSource(),
                settings.getName());

            // Center on the screen.
            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            // Half the dialog's size is subtracted from half the screen's; a 1920x1080 screen and
            // a 400x300 dialog give the point (760, 390).
            session.micSetup.setLocation(
                size.width/2 - session.micSetup.getSize().width/2,
                size.height/2 - session.micSetup.getSize().height/2);

            // Make sure it's visible and not behind other windows.
            session.micSetup.setAlwaysOnTop(true);

            // Now show.
            Log.debug("Showing mic setup window.");
            // Returns only once the window closes, so micSetup stays set while the dialog is open.
            session.micSetup.setVisible(true);
            Log.debug("Closed mic setup window.");
            // Cleared while holding the session's lock so code that synchronizes on the session
            // sees a consistent micSetup.
            synchronized(session) {
                session.micSetup = null;
            }

            // Get rid of the parent frame.
            frame.dispose();
        }
    }
