/*
 * Callbacks for formatting a score by id and for initialising one record of a bank at a given
 * index.
 */
package unnamed;

public interface RecordSink {
   String formatScore(int id, long score);

   void initRecord(int bankId, Record record, int index);
}
