/*
 * Keeps OkHttp cookies in a per-host map and mirrors them to SharedPreferences so they survive
 * restarts. The constructor rebuilds the map from the stored string; each non-empty save rewrites
 * that whole string, while requests read only the map.
 */
package com.ixnobex.pontoapp

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * CookieJar com persistência em SharedPreferences.
 * Formato de armazenamento: "dominio~~cookieString||dominio2~~cookieString2"
 */
class PersistentCookieJar(context: Context, sessao: String = "principal") : CookieJar {

    /**
     * Each session name gets its own preferences file; the default session uses the unsuffixed
     * name.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        if (sessao == "principal") "ponto_cookies" else "ponto_cookies_$sessao", Context.MODE_PRIVATE
    )
    private val cache: MutableMap<String, MutableList<Cookie>> = mutableMapOf()

    init {
        // Carrega cookies salvos ao iniciar
        val saved = prefs.getString("cookies", null)
        if (!saved.isNullOrEmpty()) {
            saved.split("||").forEach { entry ->
                if (entry.isNotBlank()) {
                    val parts = entry.split("~~")
                    if (parts.size == 2) {
                        // The domain becomes an https URL only to give Cookie.parse an origin;
                        // malformed entries are dropped silently.
                        val url = ("https://${parts[0]}").toHttpUrlOrNull()
                        if (url != null) {
                            val cookie = Cookie.parse(url, parts[1])
                            if (cookie != null) {
                                cache.getOrPut(cookie.domain) { mutableListOf() }.add(cookie)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (cookies.isEmpty()) return
        // A new cookie replaces the stored one with the same name, domain and path; the host's
        // other cookies stay.
        val mantidos = cache[url.host].orEmpty().filterNot { velho ->
            cookies.any { it.name == velho.name && it.domain == velho.domain && it.path == velho.path }
        }
        // Example: with a and b stored, a response that sets a again keeps b and replaces the old
        // a with the new one, and then everything is rewritten to storage.
        cache[url.host] = (mantidos + cookies).toMutableList()
        persist()
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> = cookiesForHost(url.host)

    /**
     * Retorna os cookies salvos para um host específico, sem os já expirados.
     */
    fun cookiesForHost(host: String): List<Cookie> =
        cache[host]?.filter { it.expiresAt > System.currentTimeMillis() } ?: emptyList()

    /**
     * Both memory and storage are emptied, so the next request sends no cookies.
     */
    fun clear() {
        cache.clear()
        prefs.edit().remove("cookies").apply()
    }

    private fun persist() {
        val data = cache.values.flatten().joinToString("||") { cookie ->
            "${cookie.domain}~~$cookie"
        }
        prefs.edit().putString("cookies", data).apply()
    }
}
