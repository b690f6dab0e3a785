/*
 * Reacts to events only when their key matches the owner's form, changing the label's scroll
 * direction for priorities 0 and 1.
 */
package unnamed;

class InputHandler implements EventListener {
   private final ScrollingText label;
   private final ToggleRow owner;

   InputHandler(ToggleRow owner, ScrollingText label) {
      this.owner = owner;
      this.label = label;
   }

   public final void onEvent(PendingItem e) {
      if (e.key == ToggleRow.getForm(this.owner)) {
         switch(e.priority) {
         case 0:
            this.label.setDirection((byte)2);
            break;
         case 1:
            this.label.setDirection((byte)1);
            this.label.setOffset(0);
            break;
         // Priority 7 flips the checked state only if the owner is enabled, then completes the
         // event.
         case 7:
            if (this.owner.isEnabled()) {
               this.owner.setCheckedAndNotify(!this.owner.isChecked());
               e.complete();
            }
         }
      }

   }
}
