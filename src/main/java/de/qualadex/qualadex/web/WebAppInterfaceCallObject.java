package de.qualadex.qualadex.web;

import org.json.JSONObject;

/**
 * One call of the web page's bridge: the method's name, the uuid its answer goes back under and
 * its parameters (null when the page gave none).
 */
public class WebAppInterfaceCallObject {
    private String methodName;
    private String uuid;
    private JSONObject parameters;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public JSONObject getParameters() {
        return parameters;
    }

    public void setParameters(JSONObject parameters) {
        this.parameters = parameters;
    }
}
