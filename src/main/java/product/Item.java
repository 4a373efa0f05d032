package product;

import java.io.Serializable;

/**
 * Serializable base type shared by the barcode result holder classes.
 */
class Item implements Serializable {
}
