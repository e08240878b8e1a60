/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.dradario.hzd.utils.event;

public class CollectionEvent {
}
