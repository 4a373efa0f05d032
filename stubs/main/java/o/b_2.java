package o;

import java.io.OutputStream;

/** Replacement of an image library's encoder interface (obfuscated name kept): the members its implementers use. */
public interface b_2<T> {
    boolean a(T data, OutputStream os);

    String getId();
}
