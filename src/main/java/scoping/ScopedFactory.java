/*
 * Provider subtype that declares no methods of its own.
 */
package scoping;

import javax.inject.Provider;

public interface ScopedFactory<T> extends Provider<T> {
}
