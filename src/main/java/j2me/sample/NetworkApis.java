/*
 * Blocking HTTP GET helper on the Apache client, with a 12-second limit for both connecting and
 * waiting on reads.
 */
package j2me.sample;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkApis {
	public static final int TIME_OUT = 12000;

	public static HttpResponse get(String url) {

		HttpGet httpGet = null;
		HttpResponse httpResponse = null;
		HttpClient client = null;

		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
			HttpConnectionParams.setSoTimeout(params, TIME_OUT);

			// A new client is built for each call, and no connection state is shared between
			// requests.
			client = new DefaultHttpClient(params);
			httpGet = new HttpGet(url);

			// Any failure, from a malformed URL to a timeout, is printed and returns null, so
			// callers must check for null; consuming the response entity is left to the caller.
			httpResponse = client.execute(httpGet);

		} catch (Exception e) {
			System.out
					.println("=============================================");
			e.printStackTrace();
			System.out
					.println("=============================================");
		}

		return httpResponse;
	}

}
