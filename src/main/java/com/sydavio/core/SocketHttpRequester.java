/*
 * Builds the whole multipart request by hand. The text fields and the file's part header are first
 * assembled into one UTF-8 block, so Content-Length can be computed before anything is written.
 * The file is then streamed in 1024-byte chunks, followed by the closing boundary, and only the
 * status line of the reply is read.
 */
package com.sydavio.core;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/**
 * Sends a multipart/form-data POST over a plain socket.
 */
public class SocketHttpRequester {

	/**
	 * Posts params and the file to url; true when the server answers HTTP 200.
	 */
	public static boolean post(String path, Map<String, String> params, FormFile file) throws Exception {
		// The current time in milliseconds makes the boundary differ between calls made at
		// different milliseconds.
		String boundary = "---------------------------" + System.currentTimeMillis();
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			text.append("--").append(boundary).append("\r\n");
			text.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
			text.append(entry.getValue()).append("\r\n");
		}
		text.append("--").append(boundary).append("\r\n");
		text.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
				.append("\"; filename=\"").append(file.getFileName()).append("\"\r\n");
		text.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");
		byte[] head = text.toString().getBytes("UTF-8");
		byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

		URL url = new URL(path);
		// A URL without a port gives -1, which maps to 80; a URL with :8080 keeps 8080 and also
		// writes it into the Host header.
		int port = url.getPort() == -1 ? 80 : url.getPort();
		// getFile returns the path plus any query; an empty one, as for a bare host, becomes "/".
		String target = url.getFile().length() == 0 ? "/" : url.getFile();
		// opened before anything is sent, so a missing file leaves the server's copy as it was
		InputStream in = new FileInputStream(file.getFile());
		Socket socket = new Socket(url.getHost(), port);
		try {
			OutputStream out = socket.getOutputStream();
			// Content-Length adds byte counts, since head and end are already UTF-8 bytes and the
			// file's length comes from disk; a 200-byte head, a 10240-byte file and a 40-byte end
			// give 10480.
			String request = "POST " + target + " HTTP/1.1\r\n"
					+ "Host: " + url.getHost() + (port == 80 ? "" : ":" + port) + "\r\n"
					+ "Content-Type: multipart/form-data; boundary=" + boundary + "\r\n"
					+ "Content-Length: " + (head.length + file.getFile().length() + end.length) + "\r\n"
					+ "Connection: close\r\n\r\n";
			out.write(request.getBytes("UTF-8"));
			out.write(head);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.write(end);
			out.flush();

			// status line, e.g. "HTTP/1.1 200 OK"
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String status = reader.readLine();
			// "HTTP/1.1 200 OK" splits into parts whose second is "200"; no reply, a one-word line
			// or any other code such as 201 gives false.
			return status != null && status.split(" ").length > 1 && status.split(" ")[1].equals("200");
		} finally {
			// Runs on both return and exception, closing the file and then the socket.
			in.close();
			socket.close();
		}
	}
}
