/*
 * Declares no methods; it only gives response types a common type.
 */
package net.dalnovan.commons.http;

public interface HttpResponse {
}
