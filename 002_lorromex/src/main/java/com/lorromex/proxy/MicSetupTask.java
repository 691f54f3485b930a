/*
 * Builds and shows the mic setup dialog, owned by a helper frame that is created here and disposed
 * at the end. While the dialog is up it is stored in the controller's micSetup field. After
 * setVisible returns, the field is cleared under the controller's monitor. The task uses the name
 * from the given settings, plus the title and the three device-name arrays.
 */
package com.lorromex.proxy;

import com.lorromex.capture.MicSetup;
import com.lorromex.capture.AudioLineManager;
import com.lorromex.common.Logger;
import com.lorromex.common.OsInfo;
import com.lorromex.display.MainFrame;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.UIManager;

class MicSetupTask implements Runnable {
    final String[] audioDevices;

    final String[] videoDevices;

    final String title;

    final String[] devices;

    final Image iconImage;

    final AudioDevice settings;

    final CaptureManager controller;

    MicSetupTask(final CaptureManager controller, final Image iconImage, final AudioDevice settings, final String title,
            final String[] devices, final String[] audioDevices, final String[] videoDevices) {
        this.controller = controller;
        this.iconImage = iconImage;
        this.settings = settings;
        this.title = title;
        this.devices = devices;
        this.audioDevices = audioDevices;
        this.videoDevices = videoDevices;
    }

    @Override
    public void run() {

        try {
            // If the system look and feel can't be applied, the error is only logged and the
            // dialog is built with the current look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (final Exception e) {
            Logger.error(e);
        }

        final MainFrame frame = new MainFrame();

        // Zero-size, undecorated owner frame for the dialog
        if (!OsInfo.isMacOsX()) {
            // This block is skipped on Mac OS X, where the owner frame is never made visible.
            frame.setLocation(0, 0);
            frame.setSize(0, 0);
            frame.setUndecorated(true);
            frame.setVisible(true);
        }

        if (iconImage != null) {
            frame.setIconImage(iconImage);
        }

        // The settings name is passed twice, as the second and the last argument, and the seventh
        // argument is null.
        this.controller.micSetup = new MicSetup(
                frame, settings.getName(), title, devices, audioDevices, videoDevices,
                null, new AudioLineManager(), settings.getName()
        );

        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The dialog is centred with integer division: on a 1920x1080 screen a 400x300 dialog
        // lands at (960-200, 540-150) = (760, 390).
        this.controller.micSetup.setLocation(
                (screenSize.width / 2) - (this.controller.micSetup.getSize().width / 2),
                (screenSize.height / 2) - (this.controller.micSetup.getSize().height / 2));
        this.controller.micSetup.setAlwaysOnTop(true);

        Logger.info((Object) "Showing mic setup window.");
        this.controller.micSetup.setVisible(true);

        Logger.info((Object) "Closed mic setup window.");
        // The field is cleared while holding the controller's monitor, matching any other access
        // that synchronizes on the controller.
        synchronized (this.controller) {
            this.controller.micSetup = null;
        }

        // The owner frame is disposed only after the dialog has closed and the field is cleared.
        frame.dispose();

    }
}
