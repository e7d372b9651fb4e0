/*
 * Downloads the body of the first URL passed to the task as a byte array on the AsyncTask
 * background thread, using one OkHttp client per task. Any failure is printed and the result is
 * null instead of bytes.
 */
package net.welsarel.lospinos;

import android.os.AsyncTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BytesFetchTask extends AsyncTask<String, Void, byte[]> {
	OkHttpClient httpClient = new OkHttpClient();

	protected byte[] fetchBytes(String... urls) {
		Request.Builder builder = new Request.Builder();
		builder.url(urls[0]);

		Request request = builder.build();
		byte[] bytes = null;

		try {
			Response response = httpClient.newCall(request).execute();
				bytes = response.body().bytes();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}

	@Override
	protected byte[] doInBackground(String... params) {
		return fetchBytes(params);
	}
}
