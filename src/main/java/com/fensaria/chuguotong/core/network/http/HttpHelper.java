/*
 * Runs HTTP GET and POST requests on a background executor through one lazily created Apache
 * HttpClient, and reports each result to an HttpResponseListener. The public get and post methods
 * only schedule work. executeGet and executePost then run on the executor thread: they call
 * onStart, check the network, and send the request with a ResponseHandler2. ResponseHandler2
 * unzips a 200 body if needed and delivers it as a string, a byte array or a saved file, depending
 * on the listener's subclass. All requests share one client and one HttpContext, so the connection
 * pool and cookie store carry over between calls.
 */
package com.fensaria.chuguotong.core.network.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import com.fensaria.chuguotong.core.util.BackgroundExecutor;
import com.fensaria.chuguotong.core.util.Logger;

/**
 * HTTP帮助类
 */
public class HttpHelper {
    /**
     * Used only to ask BackgroundExecutor whether the network is available before each request.
     */
    private Context context;

    private static HttpHelper instance = null;
    /**
     * These small values go in onFailure's statusCode slot, which also carries real HTTP codes
     * from ResponseHandler2, so callers can only tell them apart by range.
     */
    protected static final int STATUS_START = 0;
    protected static final int STATUS_PROTOCOL_ERROR = 0x00000001;
    protected static final int STATUS_NETWORK_ERROR = 0x00000002;
    protected static final int STATUS_REQUEST_FAILED = 0x00000003;
    protected static final int STATUS_RESERVED_4 = 0x00000004;
    protected static final int STATUS_RESERVED_5 = 0x00000005;
    protected static final int STATUS_RESERVED_6 = 0x00000006;
    protected static final int STATUS_RESERVED_7 = 0x00000007;
    /**
     * Limits the TCP connect only; socket reads and waits for a pooled connection use
     * HttpConstants.TIMEOUT, which is 30 seconds.
     */
    protected static final int CONNECT_TIMEOUT = 15 * 1000;


    /** 请求常量 */
    public class HttpConstants {
        private static final int TIMEOUT = 30000;
        /**
         * Used as both the per-route and the total pool limit, so at most ten requests hold
         * connections at once and the rest wait for a free one.
         */
        private static final int MAX_CONNECTIONS = 10;
        /**
         * Socket buffer size given to HttpClient; reading the body uses the separate 4 KB
         * BUFFER_SIZE of the outer class.
         */
        private static final int BUFFER_SIZE = 8192;

        private static final String USER_AGENT_HEADER = "User-Agent";
        private static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
        private static final String METHOD_GET = "GET";
        private static final String METHOD_POST = "POST";
        private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.43 BIDUBrowser/6.x Safari/537.31";
        private static final String CHARSET_UTF8 = "UTF-8";
        /**
         * The HttpClient name for browser-compatible cookie handling.
         */
        private static final String COOKIE_POLICY = "compatibility";
    }

    private Executor executor = null;
    /**
     * Shared by every request; ResponseHandler2 reads the current request back from it to learn
     * whether it was a GET or a POST.
     */
    private HttpContext httpContext;
    /**
     * Stays null until the first request, when getClient builds it.
     */
    private DefaultHttpClient client;

    /** 重试处理器功能 */
    private HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
        @Override
        public boolean retryRequest(IOException exception, int executionCount,
                                    HttpContext context) {
            // executionCount is the number of attempts already made, so the third failure ends the
            // retries: at most three attempts in all.
            if (executionCount >= 3) {
                return false;
            } else if (exception instanceof NoHttpResponseException) {
                return true;
            } else if (exception instanceof SSLHandshakeException) {
                return false;
            } else if (exception instanceof SocketException) {
                return true;
            }
            // Any other I/O error, such as a timeout, is retried only for requests that carry no
            // body, so a GET is sent again and a POST is not.
            HttpRequest request = (HttpRequest) context
                    .getAttribute(ExecutionContext.HTTP_REQUEST);
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent) {
                return true;
            }

            return false;
        }
    };

    /**
     * Only records the context and takes the shared executor; the HttpClient itself is built on
     * the first request.
     */
    public HttpHelper(Context context) {
        this.context = context;

        httpContext = new BasicHttpContext();
        executor = BackgroundExecutor.getExecutor();
    }

    /**
     *  get请求(不带参数)
     * @param url 请求地址
     * @param listener 回调
     */
    public void get(final int action, final String url,
                    final HttpResponseListener listener) {
        // Same as requestGet with no parameters.
        requestGet(action, url, null, listener);
    }


    /** get请求
     * 带参和不带参皆可
     * @param url 地址
     * @param params 参数，无参时为null
     * @param listener
     */
    public void requestGet(final int action, final String url,
                           final RequestParams params, final HttpResponseListener listener) {
        // Returns at once; every listener callback then runs on the executor's thread, not the
        // caller's.
        executor.execute(new Runnable() {
            public void run() {
                executeGet(action, url, params, listener);
            }
        });
    }


    /**
     *  post请求(不带参数)
     * @param url 请求地址
     * @param listener 回调
     */
    public void post(final int action, String url, HttpResponseListener listener) {
        // Sends an empty text/plain body.
        postString(action, url, "", listener);
    }


    /** post请求
     *
     * @param url 地址
     * @param params post提交参数，RequestParams
     * @param listener
     */
    public void postParams(final int action, final String url,final RequestParams params,final HttpResponseListener listener){
        // Null params schedule nothing, so the listener gets no callback.
        if (params != null) {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpEntity entity = null;
                    try {
                        // The entity is built on the background thread; if this fails, onFailure
                        // is called without onStart or onFinish, because executePost is never
                        // reached.
                        entity = params.getEntity(listener);
                    } catch (IOException e) {
                        if (e instanceof ConnectTimeoutException) {
                            Logger.error(
                                    "HttpHelper--(final int action,final String url, final AppRequestParams params,final HttpResponseListener listener))",
                                    "网络连接超时");
                            listener.onFailure(action, STATUS_REQUEST_FAILED,
                                    "没有成功连接服务器", e);
                        } else {
                            e.printStackTrace();
                            listener.onFailure(action, STATUS_REQUEST_FAILED,
                                    "请求失败", e);
                        }
                        return;
                    }
                    executePost(action, url, entity, listener);
                }
            });
        }

    }

    /**
     * post请求  list
     * @param url 请求地址
     * @param listPar 参数
     * @param listener 回调
     */
    public void postList(final String url, List<Map<String,String>> listPar,
                         final HttpResponseListener listener){

        if(listPar != null){
            executor.execute(new Runnable(){

                @Override
                public void run() {
                }
            });
        }
    }
    /** post请求
     *
     * @param url 地址
     * @param body post提交参数
     * @param listener
     */
    public void postString(final int action,final String url, final String body, final HttpResponseListener listener) {
        // A null body schedules nothing, and the listener gets no callback at all; an empty one
        // is posted, as post does.
        if (body != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // If StringEntity throws, entity stays null and the POST goes out with no
                    // body.
                    HttpEntity entity = null;
                    try {
                        // Sent as text/plain; charset=UTF-8.
                        entity = new StringEntity(body, "text/plain", HTTP.UTF_8);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    executePost(action, url, entity, listener);
                }
            });
        }

    }


    private void executeGet(int action, String url, RequestParams params,HttpResponseListener listener) {
        // onStart comes before the network check. When offline, the method returns before the try
        // block, so the listener sees onConnectionState but never onFinish.
        listener.onStart(action, url);
        Logger.debug("PersonalLogic", "get:Connection = " + BackgroundExecutor.isNetworkAvailable(context));
        if (!BackgroundExecutor.isNetworkAvailable(context)) {// 网络不可用
            listener.onConnectionState(action, false, 0);
            return;
        }
        HttpClient client = getClient();
        if (params != null) {
            // The query string is appended as it is, so any separator has to come from
            // toQueryString.
            url += params.toQueryString();
        }
        HttpGet get = new HttpGet(url);
        get.addHeader(HttpConstants.USER_AGENT_HEADER,
                HttpConstants.USER_AGENT);
        // ResponseHandler2 unzips a gzip body for every listener type.
        get.addHeader(HttpConstants.ACCEPT_ENCODING_HEADER, "gzip");

        try {
            // The handler's return value is dropped; results reach the listener from inside the
            // handler, while HttpClient still holds the connection.
            client.execute(get, new ResponseHandler2(action, url, listener),
                    httpContext);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            listener.onFailure(action, STATUS_NETWORK_ERROR, "请求失败", e);

        } catch (IOException e) {
            if (e instanceof ConnectTimeoutException) {
                Logger.error(
                        "HttpHelper--get(int action,String url, AppRequestParams params,HttpResponseListener listener)",
                        "网络连接超时");
                // Timeouts and other I/O errors both report STATUS_REQUEST_FAILED; only the message
                // text differs.
                listener.onFailure(action, STATUS_REQUEST_FAILED, "没有成功连接服务器", e);
            } else {
                e.printStackTrace();
                listener.onFailure(action, STATUS_REQUEST_FAILED, "请求失败", e);
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailure(action, STATUS_REQUEST_FAILED, "请求失败", e);

        } finally {
            // Runs after success or after any caught failure, so each started, online GET ends
            // with exactly this call.
            listener.onFinish(action);
        }
    }


    /**
     * post请求，listener 异步回调
     * @param action
     * @param url
     * @param httpentity 参数
     * @param listener
     */
    private void executePost(int action, String url, HttpEntity httpentity,
                             HttpResponseListener listener) {

        String result = "";
        try {
            // Unlike executeGet, the offline return here is inside the try block, so onFinish
            // still runs after onConnectionState.
            listener.onStart(action, url);
            if (!BackgroundExecutor.isNetworkAvailable(context)) {
                listener.onConnectionState(action, false, 0);
                return;
            }

            HttpPost post = new HttpPost(url);
            post.addHeader(HttpConstants.USER_AGENT_HEADER,
                    HttpConstants.USER_AGENT);
            post.addHeader(HttpConstants.ACCEPT_ENCODING_HEADER, "gzip");
            // A null entity is allowed and sends a POST without a body.
            post.setEntity(httpentity);

            result = getClient().execute(post, new ResponseHandler2(action, url,
                    listener), httpContext);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            listener.onFailure(action, STATUS_NETWORK_ERROR, "请求失败", e);

        } catch (IOException e) {
            if (e instanceof ConnectTimeoutException) {
                Logger.error(
                        "HttpHelper--post(int action,String url, HttpEntity httpentity,HttpResponseListener listener)",
                        "网络连接超时");
                listener.onFailure(action, STATUS_REQUEST_FAILED, "没有成功连接服务器", e);
            } else {
                e.printStackTrace();
                listener.onFailure(action, STATUS_REQUEST_FAILED, "请求失败", e);
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailure(action, STATUS_REQUEST_FAILED, "请求失败", e);

        } finally {
            listener.onFinish(action);
        }

    }

    /**
     * One is created per request and carries its action, URL and listener; the listener's subclass
     * decides how a 200 body is delivered.
     */
    private class ResponseHandler2 implements ResponseHandler<String> {
        private HttpResponseListener listener = null;
        private String url = null;
        private int action;

        public ResponseHandler2(int action, String url,
                                HttpResponseListener listener) {
            this.action = action;
            this.url = url;
            this.listener = listener;
        }

        @Override
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
            return processResponse(response);
        }

        public String processResponse(final HttpResponse response)
                throws ClientProtocolException, IOException {
            String result = null;
            // The request HttpClient stored in the shared context during execute; it is used only
            // in the redirect branch to read the method.
            HttpUriRequest request = (HttpUriRequest) httpContext
                    .getAttribute(ExecutionContext.HTTP_REQUEST);
            int responseCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (responseCode == HttpStatus.SC_OK) {
                // A 200 with no body is reported as a failure carrying status 200.
                if (entity == null)
                    listener.onFailure(action, responseCode, "网络连接出错，请重试",
                            new AppException("网络连接出错，请重试"));
                else {
                    Header encodingHeader = entity.getContentEncoding();
                    if (encodingHeader != null) {
                        String contentEncoding = encodingHeader.getValue();
                        if (contentEncoding != null && contentEncoding.contains("gzip")) {
                            // Needed because the request asked for gzip. The body is wrapped
                            // before any listener reads it, so the string, binary and file paths
                            // all get plain bytes.
                            entity = new GzipEntity(
                                    entity);
                        }
                    }
                    if (this.listener instanceof StringResponseListener) {
                        // Takes the charset from the response's Content-Type and falls back to
                        // UTF-8 when none is given.
                        String encoding = EntityUtils.getContentCharSet(entity);
                        encoding = (encoding == null) ? HTTP.UTF_8 : EntityUtils.getContentCharSet(entity);
                        result = new String(EntityUtils.toByteArray(entity), encoding);
                        ((StringResponseListener) this.listener).onResponse(action,
                                responseCode, result);

                    } else if (this.listener instanceof BinaryResponseListener) {
                        readBinary(action, entity,
                                (BinaryResponseListener) this.listener);
                        // A marker returned in place of the bytes, which went to the listener.
                        result = "Binary";

                    } else if (this.listener instanceof FileResponseListener) {
                        String timestamp = System.currentTimeMillis() + "";
                        // downloadFile reports progress, success and errors to the listener
                        // itself, and writes to the listener's save path.
                        downloadFile(entity, timestamp,
                                (FileResponseListener) this.listener);
                        result = null;

                    } else {
                        this.listener.onFinish(action);
                    }

                    try {
                        // Reads any remaining content so the pooled connection can be reused by
                        // the next request.
                        entity.consumeContent();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    return result;
                }

            } else if (responseCode == HttpStatus.SC_MOVED_TEMPORARILY
                    || responseCode == HttpStatus.SC_MOVED_PERMANENTLY) {

                Header header = response.getLastHeader("location");
                String redirectUrl = header.getValue();

                // A redirected POST is reported as a failure and not re-sent. A redirected GET is
                // fetched again on this thread through executeGet, which calls onStart and
                // onFinish for the new URL before the outer request's own onFinish.
                if (request.getMethod().equalsIgnoreCase(
                        HttpConstants.METHOD_POST)) {
                    listener.onFailure(action, responseCode, "未连接到服务器",
                            new AppException("未连接到服务器"));

                } else if (request.getMethod().equalsIgnoreCase(
                        HttpConstants.METHOD_GET)) {
                    executeGet(action, redirectUrl, null, listener);
                }

            } else {
                // Any other status, such as 404 or 500, reaches onFailure with the HTTP code
                // itself as statusCode.
                listener.onFailure(action, responseCode, "未连接到服务器",
                        new AppException("未连接到服务器"));
            }

            return null;
        }

    }

    /**
     * A thread-safe connection manager is needed because several executor threads can run requests
     * on this one client at the same time. The default scheme registry supports plain http and
     * https.
     */
    private DefaultHttpClient createClient() {
        BasicHttpParams params = createParams();

        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                SchemeRegistryFactory.createDefault()), params);
        client.setHttpRequestRetryHandler(retryHandler);
        return client;
    }

    private synchronized HttpClient getClient() {
        // Synchronized, so two threads making their first request together still create only one
        // client.
        return client != null ? client : (client = createClient());
    }

    private BasicHttpParams createParams() {
        BasicHttpParams params = new BasicHttpParams();
        // The later call at the MAX_CONNECTIONS setting replaces this value, so the per-route
        // limit in effect is 10.
        ConnManagerParams.setMaxConnectionsPerRoute(params,
 new ConnPerRouteBean(30));
        // Skips the liveness check on pooled connections. A connection the server has closed shows
        // up as a NoHttpResponseException or SocketException, which retryHandler retries.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // The longest time, 30 seconds, that a request waits for a free connection from the pool.
        ConnManagerParams.setTimeout(params, HttpConstants.TIMEOUT);
        ConnManagerParams.setMaxConnectionsPerRoute(params,
                new ConnPerRouteBean(HttpConstants.MAX_CONNECTIONS));
        ConnManagerParams.setMaxTotalConnections(params,
                HttpConstants.MAX_CONNECTIONS);
        HttpConnectionParams.setSoTimeout(params, HttpConstants.TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(params,
               CONNECT_TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params,
                HttpConstants.BUFFER_SIZE);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUserAgent(params, HttpConstants.USER_AGENT);
        HttpClientParams.setRedirecting(params, true);
        HttpClientParams.setCookiePolicy(params,
                HttpConstants.COOKIE_POLICY);

        // No proxy, so requests connect directly to the host.
        params.setParameter(ConnRoutePNames.DEFAULT_PROXY, null);

        return params;
    }

    private static final int SOCKET_BUFFER_SIZE = 8192;
    /**
     * Read-chunk size for readBinary and downloadFile: 4 KB per read.
     */
    private static final int BUFFER_SIZE = 4 * 1024;

    /**
     * Reads the whole body into memory and calls onProgress after every read. If the length is
     * unknown, entity.getContentLength() is -1, so max is reported as -1.
     */
    public void readBinary(int action, HttpEntity entity,
                           BinaryResponseListener listener) {
        InputStream inStream = null;
        ByteArrayOutputStream output = null;
        long count = 0;
        try {
            // A null entity returns with no callback at all.
            if (entity == null)
                return;

            inStream = entity.getContent();

            output = new ByteArrayOutputStream();
            long length = entity.getContentLength();
            if (inStream != null) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int l;
                while ((l = inStream.read(buffer)) != -1) {
                    count += l;
                    output.write(buffer, 0, l);
                    // Example for a 10000-byte body read in full 4096-byte chunks: progress is
                    // 4096, then 8192, then 10000. Shorter reads give more steps.
                    listener.onProgress((int) count, (int) length);
                }
            }

            // 返回
            listener.onResponse(action, HttpStatus.SC_OK, output.toByteArray());

        } catch (Exception e) {
            // Read errors report status 200, since the HTTP response itself succeeded.
            listener.onFailure(action, HttpStatus.SC_OK, "请求失败", e);
            e.printStackTrace();

        } finally {

            try {
                if (inStream != null)
                    inStream.close();
                if (output != null)
                    output.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 下载文件
     * @param entity
     * @param timestamp 时间戳
     * @param listener
     */
    public void downloadFile(HttpEntity entity, String timestamp, FileResponseListener listener) {
        // A null entity produces no callback.
        if(entity != null){
            InputStream inStream = null;
            FileOutputStream output = null;
            long count = 0;
            int chunk = 0;
            // Thrown outside the try, so it leaves the response handler: executeGet and executePost
            // report it through onFailure.
            if (listener.getSavePath() == null)
                throw new RuntimeException("保存文件路径为空！");

            try {
                inStream = entity.getContent();
                long length = entity.getContentLength();
                // Creates the file, or truncates an existing one, at the listener's path.
                output = new FileOutputStream(listener.getSavePath());
                int l = 0;
                if (inStream != null) {
                    byte[] b = new byte[BUFFER_SIZE];
                    while ((l = inStream.read(b)) != -1) {
                        // Checked after a read, so the bytes just read are not written; the
                        // download ends through onError, not onSuccess.
                        if(Thread.currentThread().isInterrupted()){
                            throw new InterruptedIOException();
                        }
                        output.write(b, 0, l);// 文件输出流
                        // Example with length 1,000,000, where 1 percent is 10,000 bytes: after
                        // reads of 4096 bytes, chunk reaches 12288 on the third read. 1228800 /
                        // 1000000 gives 1, so onProgress reports 12288 and chunk restarts at 0.
                        chunk += l;
                        // 每累计到总量的1%以上时回调一次进度
                        if (length <= 0 || chunk * 100 / length >= 1 || count + chunk == length) {
                            // Also after every read when the length is unknown, and after the last
                            // chunk, so the last value reported reaches length.
                            count += chunk;
                            listener.onProgress((int) count, (int) length);
                            chunk = 0;
                        }
                    }
                }
                // 返回
                listener.onSuccess(HttpStatus.SC_OK);
                // onSuccess comes first, then onResponse with the save path; both report status
                // 200.
                listener.onResponse(HttpStatus.SC_OK, listener.getSavePath());
            } catch (Exception e) {
                // Any failure, including an interrupt, leaves the partly written file at the save
                // path; the stream is closed in finally and the file is not deleted.
                listener.onError(HttpStatus.SC_OK, "请求失败", e);
                e.printStackTrace();
            } finally {

                try {
                    if (inStream != null)
                        inStream.close();
                    if (output != null) {
                        // Flushes before closing so the last written bytes reach the file.
                        output.flush();
                        output.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
