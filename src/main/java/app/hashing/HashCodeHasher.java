/*
 * Hashes a string to the decimal text of String.hashCode, so "a" gives "97". A null message
 * throws.
 */
package app.hashing;

public class HashCodeHasher implements Hasher {
    @Override
    public String hash(String message) {
        return String.valueOf(message.hashCode());
    }
}
