/*
 * Immutable value type holding a non-null name; equality and hashing depend only on that name.
 */
package app.billing;

import app.common.Checks;

public final class Encoding {
    public final String name;

    public Encoding(String str) {
        if (str == null) {
            // A null name is rejected here; the throw null below still ends the constructor with
            // an exception if throwNull returns.
            Checks.throwNull("name is null");
            throw null;
        }
        this.name = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding) obj).name);
    }

    @Override
    public final int hashCode() {
        // XOR with 1000003 mixes the name's hash in the same way as the other value classes.
        return this.name.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        return "Encoding{name=\"" + this.name + "\"}";
    }
}
