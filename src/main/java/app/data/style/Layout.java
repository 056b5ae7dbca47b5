package app.data.style;

/**
 * One part of a StyleSheet.
 */
public class Layout {
}
