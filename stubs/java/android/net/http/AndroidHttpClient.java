// Replacement for Android's removed android.net.http.AndroidHttpClient (in no served jar): does
// the request's GET with java.net.HttpURLConnection and answers an org.apache.http response whose
// entity streams the body.
package android.net.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

public final class AndroidHttpClient {
	private final String userAgent;

	private AndroidHttpClient(String userAgent) {
		this.userAgent = userAgent;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(request.getURI().toString()).openConnection();
		// Only the method and the User-Agent header are sent; the request's other headers and any
		// body are dropped, whereas Android's client sends both.
		conn.setRequestMethod(request.getMethod());
		conn.setRequestProperty("User-Agent", userAgent);
		int status = conn.getResponseCode();
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, conn.getResponseMessage());
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(status < 400 ? conn.getInputStream() : conn.getErrorStream());
		entity.setContentLength(conn.getContentLengthLong());
		entity.setContentType(conn.getContentType());
		response.setEntity(entity);
		return response;
	}

	/**
	 * Empty here; Android's client shuts down its connection manager on close.
	 */
	public void close() {
	}
}
