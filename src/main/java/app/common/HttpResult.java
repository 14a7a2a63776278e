package app.common;

import org.json.JSONObject;

/**
 * The status code and body text of one HTTP request made by HttpHelper.
 */
public final class HttpResult {
    public final int code;
    public final String body;

    public HttpResult(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * The body parsed as a JSON object, or null when it isn't one.
     */
    public JSONObject json() {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }
}
