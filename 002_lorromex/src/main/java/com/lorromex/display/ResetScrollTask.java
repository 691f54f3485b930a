package com.lorromex.display;

class ResetScrollTask implements Runnable {
    final PlayerControls controller;

    ResetScrollTask(PlayerControls vc) {
        controller = vc;
    }

    public void run() {
        // The lead-in is saved before it is cleared, because the seek below needs its old value.
        int tmp = controller.leadInMS;

        // clear lead-in and trim, then move the position by the former lead-in
        controller.leadInMS = 0;
        controller.trimLengthMS = 0;

        // The zeroed lead-in and trim are pushed back through PlayerControls, then the position
        // moves to currentMS plus the old lead-in.
        PlayerControls.setLeadIn(controller, controller.leadInMS);
        PlayerControls.setTrailIn(controller, controller.trimLengthMS);
        PlayerControls.seekClamped(controller, controller.currentMS + tmp, false);
    }
}
