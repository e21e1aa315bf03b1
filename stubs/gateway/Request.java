/*
 * Stand-in for the app's SOAP gateway (the real one can't be had): one request as the app sends
 * it (RequestGatewayWS.createXMLRequest), read with plain string/regex code (no XML library, so it
 * also runs inside Robolectric's sandbox): the wscode, each <param name=".." value=".."/> (values
 * XML-unescaped) and the child elements of the optional
 * <rawData><![CDATA[<stat:getLogin>...</stat:getLogin>]]></rawData> block.
 */
package gateway;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    public final String wscode;
    /** The params in the order sent; a name sent twice keeps its first value. */
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    /** The rawData child elements, name -> text (unescaped; inner XML kept as it came). */
    public final Map<String, String> raw = new LinkedHashMap<String, String>();
    /** The whole rawData content ("" when none), for handlers reading objects sent by addObject. */
    public final String rawData;
    public final String body;

    private static final Pattern WSCODE = Pattern.compile("<wscode>(.*?)</wscode>", Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile(
            "<param\\s+name\\s*=\\s*\"([^\"]*)\"\\s+value\\s*=\\s*\"([^\"]*)\"\\s*/>");
    private static final Pattern RAW = Pattern.compile(
            "<rawData>\\s*<!\\[CDATA\\[(.*?)\\]\\]>\\s*</rawData>", Pattern.DOTALL);
    private static final Pattern WRAPPER = Pattern.compile(
            "^\\s*<stat:getLogin>(.*)</stat:getLogin>\\s*$", Pattern.DOTALL);
    /** An element with content, or an empty element. */
    private static final Pattern ELEMENT = Pattern.compile(
            "<([A-Za-z_][\\w.:-]*)(?:\\s[^>]*)?(?:/>|>(.*?)</\\1\\s*>)", Pattern.DOTALL);

    public Request(String body) {
        this.body = body == null ? "" : body;
        Matcher m = WSCODE.matcher(this.body);
        wscode = m.find() ? unescape(m.group(1)).trim() : "";

        m = PARAM.matcher(this.body);
        while (m.find()) {
            String name = unescape(m.group(1));
            if (!params.containsKey(name)) {
                params.put(name, unescape(m.group(2)));
            }
        }

        m = RAW.matcher(this.body);
        rawData = m.find() ? m.group(1) : "";
        Matcher w = WRAPPER.matcher(rawData);
        String inner = w.find() ? w.group(1) : rawData;
        m = ELEMENT.matcher(inner);
        while (m.find()) {
            String text = m.group(2) == null ? "" : m.group(2);
            if (!raw.containsKey(m.group(1))) {
                raw.put(m.group(1), text.contains("<") ? text : unescape(text));
            }
        }
    }

    /** A param's value (from the <param> list, else from rawData), or "" when not sent. */
    public String param(String name) {
        String v = params.get(name);
        if (v == null) {
            v = raw.get(name);
        }
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return params.containsKey(name) || raw.containsKey(name);
    }

    /** Undoes XML escaping: the five named entities and numeric ones. */
    public static String unescape(String s) {
        if (s == null || s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi > i && semi - i <= 10) {
                String ent = s.substring(i + 1, semi);
                String rep = null;
                if (ent.equals("amp")) {
                    rep = "&";
                } else if (ent.equals("lt")) {
                    rep = "<";
                } else if (ent.equals("gt")) {
                    rep = ">";
                } else if (ent.equals("quot")) {
                    rep = "\"";
                } else if (ent.equals("apos")) {
                    rep = "'";
                } else if (ent.matches("#\\d{1,7}")) {
                    rep = codePoint(Integer.parseInt(ent.substring(1)));
                } else if (ent.matches("#[xX][0-9a-fA-F]{1,6}")) {
                    rep = codePoint(Integer.parseInt(ent.substring(2), 16));
                }
                if (rep != null) {
                    out.append(rep);
                    i = semi + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static String codePoint(int cp) {
        return Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : null;
    }

    @Override
    public String toString() {
        return wscode + " " + params + (raw.isEmpty() ? "" : " raw" + raw);
    }
}
