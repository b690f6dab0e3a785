/*
 * Holds an array of Record objects and persists them through GameBase in the "ro" store, under a
 * key derived from the bank's tag and kind. The stream layout depends on the kind: kind 3 writes a
 * timestamp, a count and then the records; kinds 0 and 1 write a count and then the records; other
 * kinds write only the records, and kind 2 reads back a fixed 20. A failed load resets the bank
 * and saves the reset state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class RecordBank implements Persistable {
   Record[] records;
   private final byte recordId;
   private long timestamp;
   private final byte kind;

   RecordBank(int storeTag, int kind) {
      this.records = new Record[0];
      this.kind = (byte)kind;
      this.recordId = (byte)storeTag;
   }

   final void save() throws Exception {
      GameBase.saveRecord("ro", this.recordKey(), this);
   }

   final void load() {
      try {
         GameBase.loadRecord("ro", this.recordKey(), this);
      } catch (Exception error) {
         this.reset(true);
      }

   }

   /**
    * Kind 2 gets 20 fresh records, each passed with the bank tag and its index to the current
    * RecordHooks when one is set; every other kind becomes empty. Save errors are ignored here.
    */
   private final void reset(boolean saveAfter) {
      switch(this.kind) {
      case 2:
         this.records = new Record[20];

         for(byte i = 0; i < this.records.length; ++i) {
            this.records[i] = new Record();
            if (RecordHooks.current() != null) {
               RecordHooks.current().initRecord(this.recordId, this.records[i], i);
            }
         }
         break;
      default:
         this.records = new Record[0];
      }

      if (saveAfter) {
         try {
            this.save();
         } catch (Exception error) {
         }
      }

   }

   /**
    * The switch falls through on purpose: kind 3 writes its timestamp and then continues into the
    * count and the records.
    */
   public final void save(DataOutputStream dos) throws IOException {
      switch(this.kind) {
      case 3:
         dos.writeLong(this.timestamp);
      case 0:
      case 1:
         dos.writeShort(this.records.length);
      default:
         for(byte i = 0; i < this.records.length; ++i) {
            this.records[i].write(dos);
         }

      }
   }

   /**
    * Any error, including a checked IOException, is rethrown unchanged even though the method
    * declares none.
    */
   public final void load(DataInputStream dis) {
      try {
         switch(this.kind) {
         case 3:
            this.timestamp = dis.readLong();
         case 0:
         case 1:
            this.records = new Record[dis.readShort()];
            break;
         case 2:
            this.records = new Record[20];
         }

         for(byte i = 0; i < this.records.length; ++i) {
            this.records[i] = new Record();
            this.records[i].read(dis);
         }
      } catch (Throwable error) {
         throw rethrowUnchecked(error);
      }

   }

   /**
    * Four keys are reserved per tag, so kinds 0 to 3 never collide. For example, tag 2 and kind 3
    * give 1 + 8 + 3 = 12.
    */
   private final int recordKey() {
      return 1 + this.recordId * 4 + this.kind;
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
