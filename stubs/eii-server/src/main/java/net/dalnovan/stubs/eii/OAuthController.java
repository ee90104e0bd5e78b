/*
 * Stand-in for the EII server that Edge II talks to, written from the client's calls
 * (eii/client/http/DeviceRegistration, oauth/LoginHelper, wrapper/OkHttpInterceptor and the login
 * page filler iws/ui/element/login/BrowserBridge, PageFiller): an auto-approving sign-in page and
 * the token endpoint.
 */
package net.dalnovan.stubs.eii;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.core.env.Environment;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.HtmlUtils;

@RestController
public class OAuthController {
    private static final String COOKIE = "eii_user";
    private static final String[] CARRIED = {"response_type", "client_id", "scope", "redirect_uri", "state", "code_challenge", "code_challenge_method"};

    private final Store mStore;
    private final Environment mEnv;

    public OAuthController(Store store, Environment env) {
        mStore = store;
        mEnv = env;
    }

    /**
     * The sign-in page. Signs in at once when the query has a known login_hint, the browser has
     * the cookie of an earlier sign-in, or the server runs with --auto-approve=user.
     */
    @GetMapping("/mut/oauth2/authorize")
    public ResponseEntity<String> authorize(@RequestParam Map<String, String> q, HttpServletRequest request) {
        if (q.get("redirect_uri") == null || !"code".equals(q.get("response_type"))) {
            return html(HttpStatus.BAD_REQUEST, "<p>invalid_request: response_type=code and redirect_uri are required</p>");
        }
        String known = q.getOrDefault("login_hint", mEnv.getProperty("auto-approve"));
        if (known == null && request.getCookies() != null) {
            for (Cookie c : request.getCookies()) {
                if (COOKIE.equals(c.getName())) {
                    known = c.getValue();
                }
            }
        }
        Store.User user = known == null ? null : mStore.users.get(known);
        if (user != null) {
            return redirect(q, user);
        }
        return html(HttpStatus.OK, form(q, null));
    }

    @PostMapping("/mut/oauth2/authorize/login")
    public ResponseEntity<String> login(@RequestParam Map<String, String> form, HttpServletResponse response) {
        Store.User user = mStore.users.get(form.getOrDefault("username", "").trim());
        if (user == null || !user.password.equals(form.get("password")) || form.get("redirect_uri") == null) {
            return html(HttpStatus.OK, form(form, "Unknown user name or wrong password."));
        }
        Cookie cookie = new Cookie(COOKIE, user.username);
        cookie.setPath("/mut/oauth2");
        cookie.setHttpOnly(true);
        response.addCookie(cookie);
        return redirect(form, user);
    }

    /** authorization_code (PKCE verifier checked) and refresh_token grants; TokenUnsafe JSON. */
    @PostMapping("/mut/oauth2/access_token")
    public ResponseEntity<String> token(@RequestParam Map<String, String> p) {
        Tokens.Session session;
        if ("authorization_code".equals(p.get("grant_type"))) {
            session = mStore.tokens().redeem(p.get("code"), p.get("code_verifier"), p.get("redirect_uri"));
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            session = mStore.tokens().refresh(p.get("refresh_token"));
        } else {
            return json(HttpStatus.BAD_REQUEST, "{\"error\":\"unsupported_grant_type\"}");
        }
        if (session == null) {
            return json(HttpStatus.BAD_REQUEST, "{\"error\":\"invalid_grant\"}");
        }
        return json(HttpStatus.OK, mStore.gson.toJson(mStore.tokens().issue(session, p.get("scope"))));
    }

    @GetMapping("/mut/oauth2/jwks")
    public ResponseEntity<String> jwks() {
        return json(HttpStatus.OK, mStore.tokens().jwks());
    }

    private ResponseEntity<String> redirect(Map<String, String> q, Store.User user) {
        String code = mStore.tokens().newCode(user, q.get("code_challenge"), q.get("code_challenge_method"),
                q.get("redirect_uri"), q.get("client_id"));
        String target = q.get("redirect_uri");
        target += (target.contains("?") ? "&" : "?") + "code=" + code;
        if (q.get("state") != null) {
            target += "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8);
        }
        return ResponseEntity.status(HttpStatus.FOUND).header(HttpHeaders.LOCATION, target).build();
    }

    /**
     * The form BrowserBridge fills: data-stage DataStore1, inputs of class userNameInput and
     * passwordInput, inside the element with id "content" that PageFiller waits for.
     */
    private String form(Map<String, String> q, String error) {
        StringBuilder sb = new StringBuilder();
        sb.append("<div id=\"content\" style=\"font-family:sans-serif;max-width:22em;margin:3em auto\">")
          .append("<h2>Sign in</h2>");
        if (error != null) {
            sb.append("<p id=\"error\" style=\"color:#b00\">").append(HtmlUtils.htmlEscape(error)).append("</p>");
        }
        sb.append("<form id=\"loginForm\" method=\"post\" action=\"/mut/oauth2/authorize/login\" data-stage=\"DataStore1\">")
          .append("<p><label for=\"username\">User name</label><br>")
          .append("<input type=\"text\" id=\"username\" name=\"username\" class=\"userNameInput\" value=\"\" autofocus></p>")
          .append("<p><label for=\"password\">Password</label><br>")
          .append("<input type=\"password\" id=\"password\" name=\"password\" class=\"passwordInput\" value=\"\"></p>");
        for (String name : CARRIED) {
            if (q.get(name) != null) {
                sb.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                  .append(HtmlUtils.htmlEscape(q.get(name))).append("\">");
            }
        }
        sb.append("<p><button type=\"submit\" id=\"submitButton\">Sign in</button></p></form></div>");
        return sb.toString();
    }

    private static ResponseEntity<String> html(HttpStatus status, String body) {
        return ResponseEntity.status(status).contentType(new MediaType("text", "html", StandardCharsets.UTF_8))
                .body("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>EII sign-in</title></head><body>" + body + "</body></html>");
    }

    static ResponseEntity<String> json(HttpStatus status, String body) {
        return ResponseEntity.status(status).contentType(MediaType.APPLICATION_JSON).body(body);
    }
}
