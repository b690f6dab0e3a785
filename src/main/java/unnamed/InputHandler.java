package unnamed;

class InputHandler implements EventListener {
   private final ScrollingText controller;
   private final ToggleRow owner;

   InputHandler(ToggleRow owner, ScrollingText ctrl) {
      this.owner = owner;
      this.controller = ctrl;
   }

   /**
    * Ignores events for any other form. Code 7 toggles the check only when the row is enabled, and
    * only then completes the event.
    */
   public final void onEvent(PendingItem e) {
      if (e.key == ToggleRow.getForm(this.owner)) {
         switch(e.priority) {
         case 0:
            this.controller.setDirection((byte)2);
            break;
         case 1:
            this.controller.setDirection((byte)1);
            this.controller.setOffset(0);
            break;
         case 7:
            if (this.owner.isEnabled()) {
               this.owner.setCheckedAndNotify(!this.owner.isChecked());
               e.complete();
            }
         }
      }

   }
}
