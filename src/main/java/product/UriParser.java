/*
 * Keeps a parsed URI barcode's URI and title alongside Item's display text, and exposes the URI
 * through a getter.
 */
package product;

import com.google.zxing.client.result.URIParsedResult;

public class UriParser extends Item {
    private final String uri;
    private final String title;

    /**
     * バーコードからUriを生成します。
     */
    public UriParser(URIParsedResult barcode) {
        super(barcode);
        this.uri = barcode.getURI();
        this.title = barcode.getTitle();
    }

    public String getUri() {
        return uri;
    }
}
