// Stand-in for doubango tinyWRAP (not served): a parsed sip:, sips: or tel: URI.
package org.doubango.tinyWRAP;

public class SipUri {
    private String scheme;
    private String userName;
    private String host;

    public SipUri(String uri) {
        String u = uri == null ? null : SipMessage.uri(uri.trim());
        if (u == null) {
            return;
        }
        int colon = u.indexOf(':');
        if (colon <= 0) {
            return;
        }
        String s = u.substring(0, colon).toLowerCase();
        String rest = u.substring(colon + 1);
        if (s.equals("tel")) {
            int semi = rest.indexOf(';');
            userName = semi < 0 ? rest : rest.substring(0, semi);
        } else if (s.equals("sip") || s.equals("sips")) {
            int semi = rest.indexOf(';');
            rest = semi < 0 ? rest : rest.substring(0, semi);
            int at = rest.lastIndexOf('@');
            userName = at < 0 ? null : rest.substring(0, at);
            host = at < 0 ? rest : rest.substring(at + 1);
            if (host.isEmpty()) {
                return;
            }
        } else {
            return;
        }
        scheme = s;
    }

    public boolean isValid() {
        return scheme != null;
    }

    public String getUserName() {
        return userName;
    }

    String getHost() {
        return host;
    }

    /** Frees the native object in the engine; nothing is held here. */
    public void delete() {
        scheme = null;
    }
}
