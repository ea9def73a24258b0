package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.tellalio.android.argus.api.model.Session;

import java.lang.reflect.Type;

/**
 * One call to the server: method, path under the API address, an optional JSON body, and the type
 * that the JSON answer is read into. A request class per endpoint gives these to the constructor.
 */
public abstract class APIRequest<T> {
    private final String mMethod;
    private final String mPath;
    private final Type mResponseType;
    private final Session mSession;

    /**
     * @param method       HTTP method ("GET", "POST", "PUT", "DELETE")
     * @param path         path under the API address, e.g. "me/profile"
     * @param responseType class (or generic type) of the answer; Boolean answers true on any 2xx
     */
    protected APIRequest(String method, String path, Type responseType) {
        this(method, path, responseType, null);
    }

    /** A request made for the given session rather than the default one. */
    protected APIRequest(String method, String path, Type responseType, Session session) {
        mMethod = method;
        mPath = path;
        mResponseType = responseType;
        mSession = session;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getPath() {
        return mPath;
    }

    /** The body: any object Jackson writes as JSON, a byte[] sent as it is, or null. */
    public Object getBody() {
        return null;
    }

    /** The session the call is made for; null for the default session. */
    public Session getSession() {
        return mSession;
    }

    /** False for calls made before there is a session (sign-in). */
    public boolean needsSession() {
        return true;
    }

    /** Reads the answer; Boolean requests get true for any successful answer. */
    public T parseResponse(ObjectMapper mapper, String json) throws java.io.IOException {
        JavaType type = TypeFactory.defaultInstance().constructType(mResponseType);
        if (type.hasRawClass(Boolean.class) && (json == null || json.isEmpty() || !"false".equals(json.trim()))) {
            return (T) Boolean.TRUE;
        }
        return json == null || json.isEmpty() ? null : mapper.readValue(json, type);
    }

    @Override
    public String toString() {
        return mMethod + " " + mPath;
    }
}
