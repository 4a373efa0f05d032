package product;

import parsedresult.UriBarcode;

public class UriParser extends Item {
    private final String uri;
    private final String title;

    /**
     * バーコードからUriを生成します。
     */
    public UriParser(UriBarcode barcode) {
        // Copies the URI and title once at construction; both fields are final.
        this.uri = barcode.getUri();
        this.title = barcode.getTitle();
    }

    public String getUri() {
        return uri;
    }
}
