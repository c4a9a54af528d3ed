/*
 * Stand-in for the stats server that StatsReporter posts to, which can't be had here.
 * Run: java stubs/StatsServer.java [port]   (default 8080, bound to 127.0.0.1)
 * For each POST it reads the form fields gnome, polly, lang and pool, adds polly to that gnome's
 * running total (kept in memory) and answers text/plain "<gnome> <total>".
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StatsServer
{
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Map<String, Integer> totals = new HashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

		server.createContext("/", exchange ->
		{
			if (!"POST".equals(exchange.getRequestMethod()))
			{
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}

			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			byte[] buffer = new byte[256];

			for (int n; (n = in.read(buffer)) != -1; )
				body.write(buffer, 0, n);

			Map<String, String> form = new HashMap<>();

			for (String pair : body.toString("ISO-8859-1").split("&"))
			{
				int eq = pair.indexOf('=');

				if (eq > 0)
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}

			String gnome = form.get("gnome");
			int total;

			synchronized (totals)
			{
				total = totals.merge(gnome, Integer.parseInt(form.get("polly")), Integer::sum);
			}

			System.out.println("gnome=" + gnome + " polly=" + form.get("polly") + " lang=" + form.get("lang")
				+ " pool=" + form.get("pool") + " total=" + total);
			byte[] answer = (gnome + " " + total).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, answer.length);

			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(answer);
			}
		});

		server.start();
		System.out.println("StatsServer on 127.0.0.1:" + port);
	}
}
