/*
 * Stand-in for the app's SOAP gateway (the real one can't be had): the records it answers from,
 * kept in memory. They are loaded at start from the data files (stubs/gateway/data/*.txt, one file
 * per area of the app); write calls change them, so the next query shows the change. It also keeps
 * the login tokens (one live token per user) and whatever the handlers add (e.g. received call logs).
 *
 * Data file format, one record a line:
 *     kind field=value;field=value;...
 * Blank lines and lines starting with # are skipped. Fields are split on ';' and at the first '='
 * and trimmed; write "\;" for a ';' inside a value and "\\" for a backslash. A value that is exactly
 * "today", "today+N" or "today-N" becomes that date as dd/MM/yyyy when loaded, so due dates stay
 * ahead of the clock. Records of one kind may come from several files.
 */
package gateway;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Data {

    /** A token older than this is stale (the app then gets err.invalid.token). */
    private long tokenTtlMillis = 12L * 60 * 60 * 1000;

    private final Map<String, List<Row>> records = new HashMap<String, List<Row>>();
    /** lower-cased username -> its live token, and token -> lower-cased username. */
    private final Map<String, String> tokenOfUser = new HashMap<String, String>();
    private final Map<String, String> userOfToken = new HashMap<String, String>();
    private final Map<String, Long> tokenIssued = new HashMap<String, Long>();

    // ---------------------------------------------------------------- loading

    /** Loads every *.txt file of a directory (in name order), or one file. */
    public static Data load(File path) throws IOException {
        Data data = new Data();
        File[] files;
        if (path.isDirectory()) {
            files = path.listFiles();
            if (files == null) {
                files = new File[0];
            }
            Arrays.sort(files);
        } else {
            files = new File[] {path};
        }
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(".txt")) {
                data.loadFile(f);
            }
        }
        return data;
    }

    private void loadFile(File file) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            int lineNo = 0;
            while ((line = in.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    add(parseLine(line));
                } catch (RuntimeException e) {
                    throw new IOException(file + ":" + lineNo + ": " + e.getMessage(), e);
                }
            }
        } finally {
            in.close();
        }
    }

    static Row parseLine(String line) {
        int space = line.indexOf(' ');
        String kind = space < 0 ? line : line.substring(0, space);
        Row r = new Row(kind);
        if (space < 0) {
            return r;
        }
        for (String part : splitFields(line.substring(space + 1))) {
            if (part.trim().isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("field without '=': " + part);
            }
            r.set(part.substring(0, eq).trim(), dateValue(part.substring(eq + 1).trim()));
        }
        return r;
    }

    /** Splits on ';' not preceded by a backslash, and undoes "\;" and "\\". */
    private static List<String> splitFields(String text) {
        List<String> parts = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                cur.append(text.charAt(++i));
            } else if (c == ';') {
                parts.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        parts.add(cur.toString());
        return parts;
    }

    private static final Pattern TODAY = Pattern.compile("today(?:([+-])(\\d+))?");

    private static String dateValue(String value) {
        Matcher m = TODAY.matcher(value);
        if (!m.matches()) {
            return value;
        }
        Calendar cal = Calendar.getInstance();
        if (m.group(1) != null) {
            int days = Integer.parseInt(m.group(2));
            cal.add(Calendar.DAY_OF_MONTH, m.group(1).equals("+") ? days : -days);
        }
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(cal.getTime());
    }

    // ---------------------------------------------------------------- records

    /** The live list of records of a kind (empty if none); callers may read it, not change it. */
    public synchronized List<Row> all(String kind) {
        List<Row> list = records.get(kind);
        return list == null ? new ArrayList<Row>() : list;
    }

    /** The records of a kind whose field equals the value (case-insensitive, trimmed). */
    public synchronized List<Row> where(String kind, String field, String value) {
        List<Row> found = new ArrayList<Row>();
        for (Row r : all(kind)) {
            if (r.is(field, value)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The first record of a kind whose field equals the value, or null. */
    public synchronized Row find(String kind, String field, String value) {
        List<Row> found = where(kind, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized Row add(Row r) {
        List<Row> list = records.get(r.kind);
        if (list == null) {
            list = new ArrayList<Row>();
            records.put(r.kind, list);
        }
        list.add(r);
        return r;
    }

    public synchronized boolean remove(Row r) {
        List<Row> list = records.get(r.kind);
        return list != null && list.remove(r);
    }

    /** The next free number for a numeric id field of a kind (max + 1, at least 1). */
    public synchronized long nextId(String kind, String idField) {
        long max = 0;
        for (Row r : all(kind)) {
            try {
                max = Math.max(max, Long.parseLong(r.get(idField).trim()));
            } catch (NumberFormatException ignored) {
                // not numeric: not counted
            }
        }
        return max + 1;
    }

    // ---------------------------------------------------------------- users and tokens

    /** The staff record whose username (or, failing that, staffCode) is this name, any case. */
    public synchronized Row staffByUsername(String username) {
        if (username == null || username.trim().isEmpty()) {
            return null;
        }
        Row r = find("staff", "username", username);
        return r != null ? r : find("staff", "staffCode", username);
    }

    private static String key(Row staff) {
        String name = staff.has("username") ? staff.get("username") : staff.get("staffCode");
        return name.trim().toLowerCase(Locale.US);
    }

    /** Issues a fresh token for the staff; the previous one becomes stale. */
    public synchronized String newToken(Row staff) {
        String user = key(staff);
        String old = tokenOfUser.remove(user);
        if (old != null) {
            userOfToken.remove(old);
            tokenIssued.remove(old);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenOfUser.put(user, token);
        userOfToken.put(token, user);
        tokenIssued.put(token, System.currentTimeMillis());
        return token;
    }

    /**
     * The staff owning a live token, or null when the token is missing, unknown, replaced by a
     * later login or older than the time to live, or when username is given (non-empty) and is not
     * that token's user.
     */
    public synchronized Row staffForToken(String token, String username) {
        if (token == null || token.trim().isEmpty()) {
            return null;
        }
        String user = userOfToken.get(token.trim());
        if (user == null) {
            return null;
        }
        if (System.currentTimeMillis() - tokenIssued.get(token.trim()) > tokenTtlMillis) {
            return null;
        }
        if (username != null && !username.trim().isEmpty()
                && !username.trim().equalsIgnoreCase(user)) {
            Row named = staffByUsername(username);
            if (named == null || !key(named).equals(user)) {
                return null;
            }
        }
        return staffByUsername(user);
    }

    /**
     * The token check every handler makes: the staff owning the request's "token" param, checked
     * against its "username" (or "userName") param when sent; null means reply Reply.invalidToken().
     */
    public synchronized Row userOf(Request req) {
        String username = req.has("username") ? req.param("username") : req.param("userName");
        return staffForToken(req.param("token"), username);
    }

    /** The live token of a user, or null. */
    public synchronized String tokenOf(String username) {
        return username == null ? null : tokenOfUser.get(username.trim().toLowerCase(Locale.US));
    }

    /** Makes a user's token stale at once (for tests of the err.invalid.token paths). */
    public synchronized void expireToken(String username) {
        String token = tokenOf(username);
        if (token != null) {
            tokenIssued.put(token, 0L);
        }
    }

    public synchronized void setTokenTtlMillis(long millis) {
        tokenTtlMillis = millis;
    }
}
