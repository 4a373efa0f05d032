/*
 * Namespace for the method-less Listener type that TextureRenderer stores.
 */
package render;

/**
 * 纹理渲染器的回调
 */
public class TextureRendererCallback {

    public interface Listener {
    }
}
