package javax.microedition.m3g;

/**
 * Stand-in for the JSR 184 (M3G) camera, which no registry serves: it keeps the projection it is
 * given and renders nothing. Only the members the game calls are here.
 */
public class Camera {
    private float[] perspective;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.perspective = new float[]{fovy, aspectRatio, near, far};
    }
}
