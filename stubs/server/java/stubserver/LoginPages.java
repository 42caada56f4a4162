// Stand-in for the operator's server: the login service's pages (flavour setting spectarConnectLoginBaseUrl,
// "?context=…" as views/LoginWebView builds it). Each page answers through the JavaScript bridge the app's
// login screen adds: "JWT" (login(token), check()), "CGT" (login(u, p), check()), "spectarConnect"
// (login(u, p), facebook(), reload(); the packages overview's close(purchased)). /web/spectar-connect/token gives a
// user's JWT for the JWT page.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.List;

@SuppressWarnings("unchecked")
class LoginPages {

    private LoginPages() {
    }

    static void handle(Server server, Server.Req r) throws Exception {
        if (r.path.endsWith("/token")) {
            Store.UserState u = server.store.findUser(r.query.get("username"), r.query.get("password"));
            String token = u == null ? "" : Store.str(u.profile, "jwt_token");
            if (token == null || token.isEmpty()) { Server.sendJson(r.ex, 401, Json.obj("error", "Pogrešno korisničko ime ili lozinka.")); return; }
            Server.sendJson(r.ex, 200, Json.obj("token", token));
            return;
        }
        String context = r.query.getOrDefault("context", "login");
        String body;
        switch (context) {
            case "login":
                body = form("spectarConnect.login(u.value, p.value)")
                        + "<button id=\"facebook\" onclick=\"spectarConnect.facebook()\">Facebook</button>";
                break;
            case "jwt":
                body = form("fetch('/web/spectar-connect/token?username=' + encodeURIComponent(u.value) + '&password='"
                        + " + encodeURIComponent(p.value)).then(function (a) { return a.json(); }).then(function (j) {"
                        + " if (j.token) JWT.login(j.token); else JWT.check(); })");
                break;
            case "cgt":
                body = form("CGT.login(u.value, p.value)");
                break;
            case "overview": // the session user's packages; closing tells the app nothing was bought here
                Store.Session s = server.store.sessions.get(r.query.get("session_id"));
                Store.UserState user = s == null || !r.query.getOrDefault("access_token", "").equals(s.accessToken) ? null : server.store.user(s);
                if (user == null) { Server.send(r.ex, 401, "text/plain; charset=utf-8", "Korisnik nije prijavljen.".getBytes(StandardCharsets.UTF_8)); return; }
                StringBuilder list = new StringBuilder("<ul>");
                for (Object p : (List<Object>) user.profile.get("packages")) list.append("<li>").append(Server.esc(String.valueOf(((List<Object>) p).get(0)))).append("</li>");
                body = list + "</ul><button id=\"close\" onclick=\"spectarConnect.close(false)\">Zatvori</button>";
                break;
            default: // a login flow context the login answer named: back to the login page when done
                body = "<p>" + Server.esc(context) + "</p><button id=\"continue\" onclick=\"spectarConnect.reload()\">Nastavi</button>";
        }
        String html = "<html><head><title>HomeTV prijava</title><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h1>HomeTV</h1>" + body + "</body></html>";
        Server.send(r.ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String form(String submit) {
        return "<input id=\"u\" placeholder=\"Korisničko ime\"><input id=\"p\" type=\"password\" placeholder=\"Lozinka\">"
                + "<button id=\"login\" onclick=\"var u = document.getElementById('u'), p = document.getElementById('p'); "
                + submit.replace("\"", "&quot;") + "\">Prijava</button>";
    }
}
