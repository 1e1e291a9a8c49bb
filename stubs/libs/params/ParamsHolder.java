// Stand-in for the HTTP request library (not served): one map of parameters for a JSON body.
package params;

import java.util.HashMap;
import java.util.Map;

public final class ParamsHolder {

    private static final ParamsHolder INSTANCE = new ParamsHolder();

    private final Map<String, Object> params = new HashMap<>();

    public static ParamsHolder getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
