/*
 * Wraps an M3G Camera as an Entity, with a perspective whose aspect ratio comes from the static
 * screen size. Loading reads the Entity data and then skips one more byte, ignoring any read
 * failure.
 */
import java.io.DataInputStream;

import javax.microedition.m3g.Camera;

public class Camera3D
extends Entity {
    private Camera camera = new Camera();

    public void setProjection(float near, float far, float fieldOfView) {
        this.camera.setPerspective(fieldOfView, (float)GameMIDlet.screenWidth / GameMIDlet.screenHeight, near, far);
    }

    public Camera getCamera() {
        return this.camera;
    }

    @Override
    public void load(DataInputStream dataInputStream) {
        super.load(dataInputStream);
        try {
            dataInputStream.readByte();
        } catch (Exception exception) {
        }
    }
}
