package product;

import parsedresult.IsbnBarcode;

public class IsbnParser extends Item {
    private final String isbn;

    /**
     * Copies the ISBN from the barcode once; the field is final.
     */
    public IsbnParser(IsbnBarcode barcode) {
        this.isbn = barcode.getIsbn();
    }

    public String getIsbn() {
        return isbn;
    }
}
