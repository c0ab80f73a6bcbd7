package com.selvivel.bigpipe.tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of one pagelet, from its &lt;c:param&gt; children (already encoded).
 */
class ParamManager {

    private final List<String> params = new ArrayList<String>();

    public void addParameter(String name, String value) {
        // Parameters are kept in the order added; a repeated name is added again, not replaced.
        params.add(name + "=" + value);
    }

    /**
     * Appends the parameters after '?' or, when the url has a query already, after '&amp;'.
     */
    public String aggregateParams(String url) {
        StringBuilder sb = new StringBuilder(url);
        for (String param : params) {
            // Searches the text built so far, so "/p" with a=1 and b=2 gives "/p?a=1&b=2".
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(param);
        }
        return sb.toString();
    }
}
