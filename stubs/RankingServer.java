// Stand-in for the game's online ranking server, which is not part of this project: it answers
// every request on 127.0.0.1:PORT with the players of a text file, one "name;level;score;date"
// a line, highest score first. Run: java stubs/RankingServer.java PORT RANKINGFILE
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RankingServer {
	public static void main(String[] args) throws IOException {
		final Path file = Paths.get(args[1]);
		HttpServer server = HttpServer.create(
				new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			List<String> rows = new ArrayList<>();
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
				if (!line.isBlank())
					rows.add(line);
			rows.sort(Comparator.comparingInt((String row) -> Integer.parseInt(row.split(";")[2]))
					.reversed());
			byte[] body = (String.join("\n", rows) + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
