/*
 * Declares a package-private type with no fields or methods.
 */
package b.d.a.a.b;

final class EmptyClass {
}
