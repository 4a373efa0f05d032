package o;

import q.k_2;

/** Replacement of an image library's transformation interface (obfuscated name kept): the members its implementers use. */
public interface g_2<T> {
    k_2<T> a(k_2<T> resource, int outWidth, int outHeight);

    String getId();
}
