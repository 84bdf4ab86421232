/*
 * Wraps a boxed product id as a value type whose equality and hashing delegate to that id.
 */
package app.billing;

public final class ProductData {
    public final Integer productId;

    public ProductData(Integer num) {
        this.productId = num;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ProductData) {
            // The constructor accepts null, but a null productId makes equals and hashCode throw
            // NullPointerException.
            return this.productId.equals(((ProductData) obj).productId);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.productId.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        return "ProductData{productId=" + this.productId + "}";
    }
}
