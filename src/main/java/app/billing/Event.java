/*
 * Pairs a payload with product data as a value type. Equality, hashing and the string form also
 * include the fixed Priority.DEFAULT.
 */
package app.billing;

import app.data.Payload;

public final class Event {
    public final Payload payload;
    public final ProductData productData;

    public Event(Payload payload, ProductData productData) {
        this.payload = payload;
        this.productData = productData;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof Event) {
                Event event = (Event) obj;
                // The priority comparison is always true, so equality reduces to payload and
                // productData. A null field makes this throw NullPointerException.
                if (this.payload.equals(event.payload) && Priority.DEFAULT.equals(Priority.DEFAULT) && this.productData.equals(event.productData)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    // -721379959 is 1000003 * 1000003 in int arithmetic.
    @Override
    public final int hashCode() {
        // Each part is XORed in and then multiplied by 1000003, so the order of the fields changes
        // the result.
        return ((((this.payload.hashCode() ^ (-721379959)) * 1000003) ^ Priority.DEFAULT.hashCode()) * 1000003) ^ this.productData.hashCode();
    }

    @Override
    public final String toString() {
        return "Event{code=null, payload=" + this.payload + ", priority=" + Priority.DEFAULT + ", productData=" + this.productData + "}";
    }
}
