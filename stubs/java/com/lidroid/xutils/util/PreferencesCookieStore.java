// Stand-in for xUtils 2 (com.lidroid.xutils): PreferencesCookieStore; the app only declares an unused field of it.
package com.lidroid.xutils.util;

/**
 * Empty here; xUtils' store implements CookieStore over SharedPreferences and takes a Context.
 */
public class PreferencesCookieStore {
}
