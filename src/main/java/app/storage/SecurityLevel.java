package app.storage;

/**
 * The environment ApiEndpoints picks its addresses by; the value is the index into its arrays.
 */
public enum SecurityLevel {
    LIVESECURED(0),
    LOCAL(1);

    private final int value;

    SecurityLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
