// Stand-in for the platform interface com.android.internal.util.Predicate, which Android up to 7 shipped and
// Fresco 0.9.0 (served, but built for those versions) calls; the SDK 35 that the app runs on here has it no more.
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
