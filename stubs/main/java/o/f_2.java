package o;

import java.io.OutputStream;

import q.k_2;

/** Replacement of an image library's resource-encoder interface (obfuscated name kept): the members its implementers use. */
public interface f_2<T> {
    boolean a(k_2<T> data, OutputStream os);

    String getId();
}
