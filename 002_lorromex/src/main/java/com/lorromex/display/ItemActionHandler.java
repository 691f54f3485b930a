/*
 * For any item, sets ActionRegistry active and then releases the owning recording controls.
 */
package com.lorromex.display;

class ItemActionHandler implements ActionCallback {
    final RecordingControls owner;

    ItemActionHandler(RecordingControls owner) {
        this.owner = owner;
    }

    public void handle(DisplayItem item) {
        ActionRegistry.setActive(true);
        this.owner.release();
    }
}
