/*
 * Finishes a drag or click on the player slider. Depending on which part was dragged (the start
 * marker, the end marker or the playhead), it applies a new start or end offset or moves the
 * slider. It then clears every drag field on the DisplayContainer so the next gesture starts
 * fresh.
 */
package com.lorromex.display;

class SliderDragListener implements Action
{
    final ToolbarButton source;
    final DisplayContainer slider;

    SliderDragListener(DisplayContainer controls, ToolbarButton button)
    {
        slider = controls;
        source = button;
    }

    @Override
    public void onAction(ToolbarButton selection)
    {
        slider.lastDragTime = System.currentTimeMillis();
        slider.dragLocation = source.getLocation();

        int position = source.getLocation().x;
        // A click is a release at the same x where the press began.
        boolean clicked = (position - slider.startX) == 0;

        // When the two drag positions differ by more than 100, A is used as the offset; otherwise
        // B.
        boolean progressDragging = Math.abs(slider.dragPositionA - slider.dragPositionB) > 100;
        long offset = progressDragging ? slider.dragPositionA : slider.dragPositionB;

        //
        // Note: if clicked in slider, not dragged.
        //
        if (slider.dragging == PlayerControls.Dragging.start)
        {
            if (clicked && !slider.locked)
            {
                // The new start offset is applied only if it leaves a nonzero length: with
                // duration 10000, endOffset 2000 and offset 8000 from a start of 0, 10000 - 2000 -
                // 8000 = 0, so it is ignored.
                int startOffset = (int) offset + slider.startOffset;

                if (slider.duration - slider.endOffset - startOffset != 0)
                {
                    slider.startOffset = startOffset;
                    slider.applyStartOffset(slider.startOffset);
                }
            }
            else
            {
                slider.applyStartOffset(slider.startOffset);
            }

            // The slider moves to the start offset, or to minGap when that is larger.
            slider.moveSlider(Math.max(slider.startOffset, slider.minGap), false);
        }
        else if (slider.dragging == PlayerControls.Dragging.end)
        {
            if (clicked && !slider.locked)
            {
                // The new end offset is duration - (offset + startOffset) - 1; for example,
                // duration 10000, start 1000 and offset 4000 give 4999.
                int endOffset = (int) (slider.duration - (offset + slider.startOffset));
                endOffset -= 1;

                if (slider.duration - endOffset - slider.startOffset != 0)
                {
                    slider.endOffset = endOffset;

                    slider.applyEndOffset(slider.endOffset);
                }
            }
            else
            {
                slider.applyEndOffset(slider.endOffset);
            }

            slider.moveSlider(Math.min(slider.duration - slider.endOffset, slider.minGap), false);
        }
        else if (slider.dragging == PlayerControls.Dragging.normal)
        {
            // Maps the x inside the slider to a time in the trimmed range, then keeps it within
            // startOffset and duration - endOffset before clampToSlider.
            long time = position - slider.sliderStart;
            long newLocation = (int) (time / slider.sliderWidth
                    * (slider.duration - slider.startOffset - slider.endOffset));

            newLocation = Math.max(Math.min(newLocation + slider.startOffset,
                    slider.duration - slider.endOffset), slider.startOffset);
            newLocation = slider.clampToSlider(newLocation, position);

            slider.moveSlider(newLocation, false);
        }

        // The reset runs after every branch, including when nothing was being dragged.
        slider.dragging = null;
        slider.startX = 0;
        slider.dragOffset = 0;
        slider.dragActive = false;
        slider.locked = false;
    }
}
