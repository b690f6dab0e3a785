package unnamed;

class InputHandler implements EventListener {
   private final Navigator controller;
   private final ToggleRow owner;

   InputHandler(ToggleRow owner, Navigator ctrl) {
      this.owner = owner;
      this.controller = ctrl;
   }

   /**
    * Ignores events for any other form. Code 7 toggles the check only when the row is enabled, and
    * only then completes the event.
    */
   public final void handleEvent(PendingItem e) {
      if (e.key == ToggleRow.getForm(this.owner)) {
         switch(e.priority) {
         case 0:
            this.controller.navigate((byte)2);
            break;
         case 1:
            this.controller.navigate((byte)1);
            this.controller.setIndex(0);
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
