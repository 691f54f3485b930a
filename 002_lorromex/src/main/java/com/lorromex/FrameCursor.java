/*
 * Walks a source of mouse records, handing the current record to the listener on each setPosition
 * call and then advancing. After a positive-zoom record with over a second before the next source
 * frame, the same record is resent 200 ms later with zoom lowered by 0.35; otherwise frames before
 * the target are skipped, stopping early at a DataRecord.
 */
package com.lorromex;

public class FrameCursor implements Seekable {
    TimedFrame current;
    FrameSource source;
    FrameListener consumer;
    
    public FrameCursor(FrameListener target, FrameSource source) {
        this.consumer = target;
        this.source = source;
        this.current = this.source.nextFrame();
    }
    
    @Override
    public long getPosition() {
        return this.current == null ? -1 : this.current.getPosition();
    }
    
    @Override
    public void setPosition(long targetPos) {
        if (this.current == null) {
            return;
        }
        if (((MouseRecord)this.current.getImage()).zoom == 0.0f && ((MouseRecord)this.current.getImage()).button == CapturedMouse.ButtonAction.noAction) {
            ((MouseRecord)this.current.getImage()).zoom = 1.0f;
        }
        this.consumer.onFrame(this.current);
        // From zoom 1.0 at time t, later calls send t+200 at 0.65, t+400 at 0.30 and t+600 at
        // -0.05, after which the source advances, as long as the next source frame stays over a
        // second away.
        if (((MouseRecord)this.current.getImage()).zoom > 0.0f && this.source.nextTimeMS() - this.current.getPosition() > 1000L) {
            this.current = new CapturedFrame((MouseRecord)this.current.getImage(), this.current.getPosition() + 200L);
            final MouseRecord mouseRecord = (MouseRecord)this.current.getImage();
            mouseRecord.zoom -= 0.35f;
            return;
        }
        while ((this.current = this.source.nextFrame()) != null) {
            if (this.current.getPosition() >= targetPos) {
                return;
            }
            if (this.current instanceof DataRecord) {
                return;
            }
        }
    }
    
    @Override
    public void close() {
        this.source.close();
    }
}
