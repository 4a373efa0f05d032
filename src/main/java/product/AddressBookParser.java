package product;

import com.google.zxing.client.result.AddressBookParsedResult;

public class AddressBookParser extends Item {

    /**
     * Keeps the contact's display text (names, numbers, addresses, one per line).
     */
    public AddressBookParser(AddressBookParsedResult barcode) {
        super(barcode);
    }
}
