/*
 * Each address is a getter, so it is rebuilt from the current setting on every read; with web base
 * X/ the PI page is X/pi and a history page is X/history/ followed by its id.
 */
package app.api

/**
 * The web pages that WebFragment opens for each role, under the web base address of
 * [AppGlobals] (a setting), so they follow the server the app is pointed at.
 */
object BuildConfig {

    val WEB_URL_PROJECT_LIST: String
        get() = AppGlobals.webBaseUrl + "projectList"

    val WEB_URL_PI: String
        get() = AppGlobals.webBaseUrl + "pi"

    val WEB_URL_PERSON: String
        get() = AppGlobals.webBaseUrl + "person"

    val WEB_URL_CRA: String
        get() = AppGlobals.webBaseUrl + "cra"

    // The caller appends the id of the page to open.
    val WEB_URL_HISTORY: String
        get() = AppGlobals.webBaseUrl + "history/"
}
