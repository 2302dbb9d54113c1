// Stand-in for the GL texture drawer of the beauty filter: no GL here, a drawn texture is the
// texture given.
package beauty.gl;

public class TextureDrawer {

    public void init(int width, int height, boolean flipX, boolean flipY, boolean oes) {
    }

    public int draw(int texture, int framebuffer) {
        return texture;
    }

    public void release() {
    }
}
