/*
 * Adapts OkHttp's Authenticator to the app's RequestAuthenticator by passing every challenge to
 * the built-in JAVA_NET_AUTHENTICATOR.
 */
package authenticator

import http.RequestAuthenticator
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * The default authenticator: answers a 401/407 with the credentials of java.net.Authenticator,
 * as OkHttp's JAVA_NET_AUTHENTICATOR does.
 */
class DefaultAuthenticator : RequestAuthenticator {
    /**
     * A null result makes OkHttp stop retrying and return the challenge response.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        return Authenticator.JAVA_NET_AUTHENTICATOR.authenticate(route, response)
    }
}
