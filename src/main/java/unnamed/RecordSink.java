package unnamed;

/**
 * Receives each freshly created record of a fixed-size bank, along with its bank id and index.
 */
public interface RecordSink {
   String readString(int id, long value);

   void writeRecord(int bankId, Record record, int index);
}
