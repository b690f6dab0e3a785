package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Data that GameBase saves to and loads from record stores and resources.
 */
public interface Persistable {

	void save(DataOutputStream out) throws IOException;

	void load(DataInputStream in);
}
