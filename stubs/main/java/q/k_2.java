package q;

/** Replacement of an image library's resource interface (obfuscated name kept): get, size and recycle. */
public interface k_2<T> {
    T get();

    int getSize();

    void a();
}
