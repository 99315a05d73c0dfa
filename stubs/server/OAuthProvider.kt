// Stand-in for the app's server, its partner OAuth/OpenID provider part: discovery document,
// authorization endpoint (a sign-in form checked against its identities), token endpoint
// (authorization code with PKCE, RS256-signed id token) and its key set. The server stand-in asks
// it which identity an access token belongs to.
package server

import java.net.URLEncoder
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

class OAuthProvider(private val data: StandInData, private val issuer: () -> String) {
    private class Grant(
        val clientId: String, val redirectUri: String, val identity: Identity, val nonce: String?,
        val challenge: String?, val challengeMethod: String?
    )

    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val keyId = "standin-1"
    private val random = SecureRandom()
    private val codes = mutableMapOf<String, Grant>()
    private val accessTokens = mutableMapOf<String, Identity>()

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun newToken() = b64(ByteArray(24).also { random.nextBytes(it) })

    /** The identity an access token was issued to, or null. */
    @Synchronized
    fun identityFor(accessToken: String): Identity? = accessTokens[accessToken]

    fun discovery(): JSONObject = JSONObject()
        .put("issuer", issuer())
        .put("authorization_endpoint", issuer() + "/oauth/authorize")
        .put("token_endpoint", issuer() + "/oauth/token")
        .put("jwks_uri", issuer() + "/oauth/jwks")
        .put("response_types_supported", JSONArray().put("code"))
        .put("subject_types_supported", JSONArray().put("public"))
        .put("id_token_signing_alg_values_supported", JSONArray().put("RS256"))
        .put("scopes_supported", JSONArray().put("openid").put("email").put("profile"))
        .put("code_challenge_methods_supported", JSONArray().put("S256").put("plain"))

    fun keys(): JSONObject {
        val key = keyPair.public as RSAPublicKey
        fun unsigned(n: java.math.BigInteger) = n.toByteArray().let { if (it[0].toInt() == 0) it.copyOfRange(1, it.size) else it }
        return JSONObject().put("keys", JSONArray().put(JSONObject()
            .put("kty", "RSA").put("use", "sig").put("alg", "RS256").put("kid", keyId)
            .put("n", b64(unsigned(key.modulus))).put("e", b64(unsigned(key.publicExponent)))))
    }

    /** The sign-in form; the query of the authorization request rides along in hidden fields. */
    fun form(params: Map<String, String>, error: String?): String {
        fun esc(s: String) = s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
        val hidden = params.filterKeys { it != "email" && it != "password" }
            .entries.joinToString("") { "<input type=\"hidden\" name=\"${esc(it.key)}\" value=\"${esc(it.value)}\">" }
        return "<html><body><form method=\"post\" action=\"/oauth/authorize\">$hidden" +
            (error?.let { "<p>${esc(it)}</p>" } ?: "") +
            "<input name=\"email\" value=\"${esc(params["login_hint"] ?: params["email"] ?: "")}\">" +
            "<input name=\"password\" type=\"password\"><button type=\"submit\">Sign in</button></form></body></html>"
    }

    /**
     * Checks the posted email and password; on success gives the redirect to the client with a
     * code, otherwise null.
     */
    @Synchronized
    fun authorize(params: Map<String, String>): String? {
        val identity = data.identities.firstOrNull {
            it.email.equals(params["email"], ignoreCase = true) && it.password == params["password"]
        } ?: return null
        // Any client_id and redirect_uri are taken as sent, with no registered clients to check
        // them against; OpenID Connect requires the redirect_uri to match exactly one that is
        // registered for the client.
        val clientId = params["client_id"] ?: return null
        val redirectUri = params["redirect_uri"] ?: return null
        // A response_type other than code gives null, which the server answers with the sign-in
        // form and its password error; OAuth 2.0 instead sends error=unsupported_response_type
        // back to the client's redirect_uri.
        if (params["response_type"] != "code") return null
        val code = newToken()
        codes[code] = Grant(clientId, redirectUri, identity, params["nonce"], params["code_challenge"], params["code_challenge_method"])
        val separator = if (redirectUri.contains('?')) "&" else "?"
        return redirectUri + separator + "code=" + URLEncoder.encode(code, "UTF-8") +
            (params["state"]?.let { "&state=" + URLEncoder.encode(it, "UTF-8") } ?: "")
    }

    /** Exchanges an authorization code; null when the grant is not valid. */
    @Synchronized
    fun token(params: Map<String, String>): JSONObject? {
        if (params["grant_type"] != "authorization_code") return null
        val grant = codes.remove(params["code"] ?: return null) ?: return null
        if (grant.clientId != params["client_id"] || grant.redirectUri != params["redirect_uri"]) return null
        if (grant.challenge != null) {
            val verifier = params["code_verifier"] ?: return null
            val expected = if (grant.challengeMethod == "S256") {
                b64(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
            } else {
                verifier
            }
            if (expected != grant.challenge) return null
        }
        val accessToken = newToken()
        accessTokens[accessToken] = grant.identity
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject()
            .put("iss", issuer()).put("sub", grant.identity.subject).put("aud", grant.clientId)
            .put("iat", now).put("exp", now + 3600)
            .put("email", grant.identity.email).put("name", grant.identity.name)
        grant.nonce?.let { claims.put("nonce", it) }
        return JSONObject()
            .put("access_token", accessToken)
            .put("token_type", "Bearer")
            .put("expires_in", 3600)
            .put("id_token", idToken(claims))
    }

    private fun idToken(claims: JSONObject): String {
        val header = JSONObject().put("alg", "RS256").put("typ", "JWT").put("kid", keyId)
        val signingInput = b64(header.toString().toByteArray()) + "." + b64(claims.toString().toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(keyPair.private)
            update(signingInput.toByteArray(Charsets.US_ASCII))
            sign()
        }
        return signingInput + "." + b64(signature)
    }
}
