/*
 * Holds the ISBN string of a parsed ISBN barcode, alongside the display text kept by Item.
 */
package product;

import com.google.zxing.client.result.ISBNParsedResult;

public class IsbnParser extends Item {
    private final String isbn;

    public IsbnParser(ISBNParsedResult barcode) {
        super(barcode);
        this.isbn = barcode.getISBN();
    }

    public String getIsbn() {
        return isbn;
    }
}
