import java.io.DataInputStream;
import java.io.IOException;

/**
 * A thing placed in a stage: x across the track, z along it.
 */
public class Entity {
    public int x;
    public int z;

    public void load(DataInputStream dataInputStream) {
        try {
            this.x = dataInputStream.readShort();
            this.z = dataInputStream.readShort();
        } catch (IOException exception) {
            // A record cut short keeps 0 for what is missing.
        }
    }
}
