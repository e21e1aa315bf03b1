/*
 * Stand-in for the app's SOAP gateway (the real one can't be had): builds the replies the way the
 * app reads them (RequestGatewayWS: it turns &quot; &lt; &gt; back into markup, drops newlines,
 * then turns &amp; into &, and reads tags by plain text search, first <tag> to first </tag>).
 *
 * Reply layout (SOAP body; the <original> block is XML-escaped once, like a real gateway does):
 *   <error>0</error>                      gateway took the call (getErrorCodeGW); 1 = it did not
 *   <errorDecription>text</errorDecription>  the service's description (getErrorDecription)
 *   &lt;original&gt;
 *     <errorCode>0</errorCode>            0 = success, 1 = failure (getErrorCode)
 *     <messageCode>code</messageCode>     "" on success; err.invalid.token, err.system.error,
 *                                         err.invalid.user.password, err.data.not.found ... on failure
 *     ...values (<token>, <lstUserRole> ...) and items (<staff>..</staff>, <ns2:X ..>..</ns2:X>)
 *   &lt;/original&gt;
 * Codes come first so that the first <errorCode>/<messageCode> found is the reply's own.
 * Values are XML-escaped inside the block, so after the client's one unescape they are still
 * well-formed XML for Simple XML (which unescapes them once more).
 */
package gateway;

import java.util.List;

public final class Reply {

    public static final String OK = "0";
    public static final String FAIL = "1";

    public static final String INVALID_TOKEN = "err.invalid.token";
    public static final String SYSTEM_ERROR = "err.system.error";
    public static final String WRONG_PASSWORD = "err.invalid.user.password";
    public static final String NOT_FOUND = "err.data.not.found";

    private Reply() {
    }

    // ---------------------------------------------------------------- whole replies

    /** Success: errorCode 0, messageCode "", errorDecription "Success", then the given parts. */
    public static String success(String... parts) {
        return successDesc("Success", parts);
    }

    /** Success with a description the caller reads from <errorDecription> (e.g. "id|checkOut"). */
    public static String successDesc(String description, String... parts) {
        return envelope("0", description, inner(OK, "", parts));
    }

    /** Success with the messageCode whose text the caller shows. */
    public static String successCode(String messageCode, String... parts) {
        return envelope("0", "Success", inner(OK, messageCode, parts));
    }

    /** Service failure: errorCode 1 and the messageCode the app's screens test. */
    public static String error(String messageCode, String description, String... parts) {
        return envelope("0", description, inner(FAIL, messageCode, parts));
    }

    /** Missing, unknown or stale token: the screens then run checkTimeout (Pin or Login). */
    public static String invalidToken() {
        return error(INVALID_TOKEN, "Token is invalid or expired");
    }

    /** Unknown user or wrong password: Login shows invalid_user_password. */
    public static String wrongPassword() {
        return error(WRONG_PASSWORD, "Username or password is incorrect");
    }

    /** A record named by the request does not exist. */
    public static String notFound(String what) {
        return error(NOT_FOUND, what + " not found");
    }

    /**
     * The gateway refused the call (error 1; e.g. an unknown wscode). An <original> block with
     * errorCode 1 / err.system.error still follows, so screens that read those get no null.
     */
    public static String gatewayError(String description) {
        return envelope("1", description, inner(FAIL, SYSTEM_ERROR, new String[0]));
    }

    // ---------------------------------------------------------------- parts

    /** A plain value: <name>value</name>, value escaped (null gives ""). */
    public static String tag(String name, String value) {
        return "<" + name + ">" + escape(value == null ? "" : value) + "</" + name + ">";
    }

    /** An item <tag><f1>v1</f1>...</tag> from name/value pairs; a null value leaves its field out. */
    public static String item(String tag, String... namesAndValues) {
        return "<" + tag + ">" + pairs(namesAndValues) + "</" + tag + ">";
    }

    /** An item <tag>..</tag> holding the listed fields the record has (absent ones left out). */
    public static String item(String tag, Row r, String... fields) {
        return "<" + tag + ">" + fields(r, fields) + "</" + tag + ">";
    }

    /** An item <ns2:tag xmlns:ns2="StationInterface">..</ns2:tag>, as parseXMLToListObject (ns2 form) reads. */
    public static String nsItem(String tag, String... namesAndValues) {
        return nsOpen(tag) + pairs(namesAndValues) + "</ns2:" + tag + ">";
    }

    public static String nsItem(String tag, Row r, String... fields) {
        return nsOpen(tag) + fields(r, fields) + "</ns2:" + tag + ">";
    }

    /** An element around parts already built (items, lists, tags): <tag>part part ...</tag>. */
    public static String element(String tag, String... parts) {
        StringBuilder sb = new StringBuilder("<" + tag + ">");
        for (String p : parts) {
            sb.append(p);
        }
        return sb.append("</" + tag + ">").toString();
    }

    /**
     * A list field of an item: <name>item item ...</name>. This is how Simple XML reads an
     * un-annotated List<X> field called name (the entries' element names are not checked).
     */
    public static String list(String name, List<String> items) {
        return element(name, items.toArray(new String[0]));
    }

    /**
     * Escapes & < > " for element text and double-quoted attributes. The apostrophe is left as it
     * is: the client never turns &apos; back, so a tag read as text would keep it.
     */
    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- helpers

    private static String nsOpen(String tag) {
        return "<ns2:" + tag + " xmlns:ns2=\"StationInterface\">";
    }

    private static String pairs(String[] namesAndValues) {
        if (namesAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("names and values must come in pairs");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                sb.append(tag(namesAndValues[i], namesAndValues[i + 1]));
            }
        }
        return sb.toString();
    }

    private static String fields(Row r, String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            if (r.has(f)) {
                sb.append(tag(f, r.get(f)));
            }
        }
        return sb.toString();
    }

    private static String inner(String errorCode, String messageCode, String[] parts) {
        StringBuilder sb = new StringBuilder("<original>");
        sb.append(tag("errorCode", errorCode));
        sb.append(tag("messageCode", messageCode));
        for (String p : parts) {
            sb.append(p);
        }
        return sb.append("</original>").toString();
    }

    private static String envelope(String gatewayError, String description, String original) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                + "<ns2:gwOperationResponse xmlns:ns2=\"http://webservice.gateway.example/\"><Result>"
                + tag("error", gatewayError)
                + tag("errorDecription", description)
                + escape(original)
                + "</Result></ns2:gwOperationResponse></S:Body></S:Envelope>";
    }
}
