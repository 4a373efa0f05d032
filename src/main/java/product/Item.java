/*
 * Serializable base that stores the display text of a parsed ZXing barcode result for its
 * subclasses.
 */
package product;

import com.google.zxing.client.result.ParsedResult;

import java.io.Serializable;

class Item implements Serializable {
    private final String displayText;

    Item(ParsedResult result) {
        this.displayText = result.getDisplayResult();
    }

    public String getDisplayText() {
        return displayText;
    }
}
