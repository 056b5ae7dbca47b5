/*
 * Immutable record pairing a font family name with a file path and a size, all fixed at
 * construction.
 */
package app.data.style;

public class FontFile {
    public final String family;
    public final String path;
    public final long size;

    public FontFile(String family, String path, long size) {
        this.family = family;
        this.path = path;
        this.size = size;
    }
}
