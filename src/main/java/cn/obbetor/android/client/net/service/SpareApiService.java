/*
 * Declares no endpoints, so a Retrofit proxy of it offers no calls.
 */
package cn.obbetor.android.client.net.service;

public interface SpareApiService {
}
