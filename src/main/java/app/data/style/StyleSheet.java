/*
 * Mutable container tying one font file to arrays of sections, styles and colors, plus a layout
 * and a version number.
 */
package app.data.style;

public class StyleSheet{
    public long version;
    public FontFile fontFile;
    public Section[] sections;
    public Style[] styles;
    public Color[] colors;
    public Layout layout;
}
