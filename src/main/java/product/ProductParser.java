/*
 * Wraps a parsed product barcode, keeping its product ID and normalized product ID alongside the
 * display text inherited from Item.
 */
package product;

import com.google.zxing.client.result.ProductParsedResult;

public class ProductParser  extends  Item {
	private final String productID;
	private final String normalizedProductID;
	
	
	public ProductParser(ProductParsedResult barcode) {
		super(barcode);
		this.productID = barcode.getProductID();
		this.normalizedProductID = barcode.getNormalizedProductID();
	}

	
	
	public String getProductID() {
		return productID;
	}
	
	
	

}
