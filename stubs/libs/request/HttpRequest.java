// Stand-in for the HTTP request library (not served): a request, sent on OkHttp.
package request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import callback.HttpCallback;
import la.o_2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import pa.HttpMethod;
import pa.a_2;
import params.HttpHeaders;
import params.HttpParams;
import request.BaseApi;
import request.HttpConfig;
import request.ResponseHandler;

/**
 * The Api's fields are the parameters (a field marked {@link HttpHeader} is a header instead); a
 * File field makes the body multipart. The callback runs on the main thread while the host lives,
 * and the call is cancelled when the host is destroyed.
 */
@SuppressWarnings("unchecked")
public abstract class HttpRequest<T extends HttpRequest<?>> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final LifecycleOwner owner;
    private BaseApi api;
    private String baseUrl;
    private RequestBody body;

    protected HttpRequest(LifecycleOwner owner) {
        this.owner = owner;
    }

    protected abstract HttpMethod getMethod();

    public T api(BaseApi api) {
        this.api = api;
        return (T) this;
    }

    public T baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return (T) this;
    }

    public BaseApi getRequestApi() {
        return api;
    }

    public RequestBody getBody() {
        return body;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public void request(HttpCallback<?> callback) {
        HttpConfig config = HttpConfig.getInstance();
        o_2 server = config.getServer();
        RequestInterceptor interceptor = config.getInterceptor();
        HttpParams params = new HttpParams();
        HttpHeaders headers = new HttpHeaders();
        collectFields(params, headers);
        if (interceptor != null) {
            interceptor.interceptArguments(this, params, headers);
        }
        String host = baseUrl != null ? baseUrl : server.d();
        String url = host.endsWith("/") || api.getApi().startsWith("/") ? host + api.getApi() : host + "/" + api.getApi();
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (getMethod() == HttpMethod.GET) {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, Object> param : params.getParams().entrySet()) {
                query.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
            builder.url(query.build()).get();
        } else {
            builder.url(url).post(body != null ? body : createBody(params, server.c()));
        }
        Request okRequest = builder.build();
        if (interceptor != null) {
            okRequest = interceptor.interceptRequest(this, okRequest);
        }
        Call call = config.getClient().newCall(okRequest);
        HttpCallback<Object> target = (HttpCallback<Object>) callback;
        LifecycleEventObserver canceller = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                call.cancel();
            }
        };
        owner.getLifecycle().addObserver(canceller);
        target.onStart(call);
        Type type = resultType(callback);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, target, e, canceller);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    Response seen = interceptor != null ? interceptor.interceptResponse(HttpRequest.this, answer) : answer;
                    Object result = config.getHandler().requestSuccess(HttpRequest.this, seen, type);
                    deliver(() -> target.onSuccess(result), call, target, canceller);
                } catch (Exception e) {
                    fail(call, target, e, canceller);
                }
            }
        });
    }

    private void fail(Call call, HttpCallback<Object> target, Exception e, LifecycleEventObserver canceller) {
        ResponseHandler handler = HttpConfig.getInstance().getHandler();
        Exception failure = handler != null ? handler.requestFail(this, e) : e;
        deliver(() -> target.onFail(failure), call, target, canceller);
    }

    private void deliver(Runnable step, Call call, HttpCallback<Object> target, LifecycleEventObserver canceller) {
        MAIN.post(() -> {
            owner.getLifecycle().removeObserver(canceller);
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            step.run();
            target.onEnd(call);
        });
    }

    private void collectFields(HttpParams params, HttpHeaders headers) {
        for (Class<?> type = api.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.getName().contains("$")) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(api);
                    if (value == null) {
                        continue;
                    }
                    if (field.isAnnotationPresent(HttpHeader.class)) {
                        headers.f(field.getName(), String.valueOf(value));
                    } else {
                        params.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static RequestBody createBody(HttpParams params, a_2 bodyType) {
        boolean multipart = false;
        for (Object value : params.getParams().values()) {
            multipart |= value instanceof File;
        }
        if (multipart) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> param : params.getParams().entrySet()) {
                if (param.getValue() instanceof File) {
                    File file = (File) param.getValue();
                    builder.addFormDataPart(param.getKey(), file.getName(),
                            RequestBody.create(file, MediaType.get("application/octet-stream")));
                } else {
                    builder.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
                }
            }
            return builder.build();
        }
        if (bodyType == a_2.JSON) {
            return RequestBody.create(new Gson().toJson(params.getParams()), MediaType.get("application/json; charset=utf-8"));
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.getParams().entrySet()) {
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        return form.build();
    }

    /** The callback's type argument: what the answer is parsed into. */
    private static Type resultType(Object callback) {
        for (Class<?> type = callback.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            Type generic = type.getGenericSuperclass();
            if (generic instanceof ParameterizedType
                    && ((ParameterizedType) generic).getRawType() == HttpCallback.class) {
                return ((ParameterizedType) generic).getActualTypeArguments()[0];
            }
        }
        return Void.class;
    }
}
