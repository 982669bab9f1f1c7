// A plain stand-in for the game's server; it is not the real game server. This part serves the
// plain HTML pages the app shows in its web views, with the page-side names the app calls
// (MAIN_APP, setAdStatus, eventDispatcher) and the window.android calls a page makes.
package standin.server;

import java.util.Map;

final class Pages {
    private static final String MAIN_APP = "var MAIN_APP = {screenAppeared: function(s) {},"
            + " screenResized: function() {}, screenDisappeared: function() { return \"\"; },"
            + " appBecameActive: function() {}, appBecameInactive: function() {},"
            + " clientActionTriggered: function(c) {}};\n";

    /** Shows socket events in the page's list and asks the app for them once loaded. */
    private static final String EVENTS = "function note(t) { var li = document.createElement('li');"
            + " li.textContent = t; document.getElementById('events').appendChild(li); }\n"
            + "var eventDispatcher = {\n"
            + "  onSocketOpened: function() { note('connected'); },\n"
            + "  handleSessionMessage: function(m) { note('session ' + JSON.stringify(m)); },\n"
            + "  onReceiveMessage: function(m) { note(JSON.stringify(m.data || m)); },\n"
            + "  onSocketClosed: function(code, reason, byApp) { note('closed ' + code + ' ' + reason); },\n"
            + "  onSocketError: function(msg) { note('error ' + msg); }};\n"
            + "window.addEventListener('load', function() { window.android.clientAction("
            + "JSON.stringify({type: \"rtnews\", subtype: \"wsready\", data: {}})); });\n";

    private static final String AD_STATUS = "var rewardLaunchButtonFlurry = 'flurry';\n"
            + "var rewardLaunchButtonTapjoy = 'tapjoy';\n"
            + "var AD_STATES = ['none', 'loading', 'available', 'unavailable', 'error', 'not allowed',"
            + " 'viewing', 'reward collected', 'disabled'];\n"
            + "function setAdStatus(status, button) {"
            + " document.getElementById(button).textContent = button + ': ' + AD_STATES[status]; }\n";

    private static final String REGISTER = "function register() { window.android.clientAction(JSON.stringify("
            + "{type: \"register\", data: {name: document.getElementById('name').value}, callback: \"NONE\"})); }\n";

    private Pages() {
    }

    /** The page for a path, or null when there is none. */
    static String render(String path, Map<String, String> q) {
        String enid = escape(q.getOrDefault("enid", ""));
        switch (path) {
            case "/":
                return page("Home", "Welcome back", "Pick where to go.", "",
                        "<p><a href=\"/team/\">Team</a> | <a href=\"/news/?rt=1\">News</a> | "
                                + "<a href=\"/godfather\">Godfather</a> | <a href=\"/feedback\">Feedback</a></p>");
            case "/news/":
                String rt = "1".equals(q.get("rt")) ? "on" : "off";
                return page("News", "News", "Real-time news is " + rt + ".", EVENTS,
                        "<ul id=\"events\"></ul><p><a href=\"/\">Home</a></p>");
            case "/invite/":
                return page("Invite", "Invite friends", "Bring your friends into the game.", EVENTS,
                        "<p><button onclick=\"window.android.openContacts()\">Pick contacts</button></p>"
                                + "<ul id=\"events\"></ul>");
            case "/team/":
                return page("Team", "Your team", "Your crew and its turfs.", "",
                        "<p><a href=\"/map/player?enid=1\">Leader</a> | <a href=\"/invite/\">Invite</a> | "
                                + "<button onclick=\"window.android.openStore('')\">Store</button></p>");
            case "/feedback":
                return page("Feedback", "Feedback", "Tell us what you think.", "",
                        "<p><button onclick=\"window.android.openExternal('/support/')\">Support</button></p>");
            case "/godfather":
                return page("Godfather", "The Godfather", "Watch a video for a reward.", AD_STATUS,
                        "<p><button id=\"flurry\" onclick=\"window.android.flurryAd('GODFATHER_LIST_NEW', '{}')\">"
                                + "flurry</button> <button id=\"tapjoy\" onclick=\"window.android.tapjoyAd()\">"
                                + "tapjoy</button></p>");
            case "/register/":
                return page("Register", "Join the game", "Choose a name to start.", REGISTER,
                        "<p><input id=\"name\" type=\"text\" name=\"name\"> "
                                + "<button onclick=\"register()\">Register</button></p>");
            case "/map/turf":
                return page("Turf", "Turf " + enid, "A turf on the map.", "",
                        "<p><button onclick=\"window.android.openMap(null, '" + numberOr0(enid) + "')\">"
                                + "Show on map</button></p>");
            case "/map/base":
                return page("Base", "Base " + enid, "A base on the map.", "", "");
            case "/map/player":
                return page("Player", "Player " + enid, "A player in the game.", "", "");
            case "/map/basecreate":
                return page("New base", "Create a base", "At " + escape(q.getOrDefault("blat", ""))
                        + ", " + escape(q.getOrDefault("blon", "")) + ".", "", "");
            case "/store/item":
                return page("Store item", "Store item", "Item " + escape(q.toString()) + ".", "", "");
            case "/support/":
                return page("Support", "Support", "We are here to help.", "", "");
            case "/conncheck/android":
                return page("Connection check", "Connection check", "Your connection works.", "", "");
            default:
                return null;
        }
    }

    private static String page(String title, String heading, String text, String script, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title>\n"
                + "<script>\n" + MAIN_APP + script + "</script></head>\n<body><h1>" + heading + "</h1>\n"
                + "<p>" + text + "</p>\n" + body + "\n</body></html>\n";
    }

    private static String numberOr0(String text) {
        return text.matches("\\d+") ? text : "0";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
