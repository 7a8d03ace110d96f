/*
 * Stand-in for the Starlight Theatres ticketing service, which can't be had here. It is written
 * from the app's own callers (see ../shared/PROJECT.md, "The service") and does the real work on
 * a catalogue file: it issues tokens, lists cities, events, dates, show times and categories, and
 * keeps transactions with the seats they hold. Posters are one plain placeholder image.
 *
 *   java stubs/TicketingService.java <port> <catalogue>
 *
 * It serves, on 127.0.0.1:<port>:
 *   GET  /getToken2.aspx?av=<app version code>    ~Token[Token] (+ ~AppDetails for an older app)
 *   GET  /getData.aspx?cmd=<command>&t=<token>&…   REGIONLIST, EVENTLIST, EVENTDATELIST,
 *                                                 EVTTIMELIST, TIMEBYVENUEANDEVT, SHOWINFO
 *   POST /doTrans.aspx (form)                     INITTRANS, ADDSEATS, GETSEATLAYOUT,
 *                                                 SETSELECTEDSEATS, GETBOOKINGINFO, CANCELTRANS
 *   GET  /posters/<EventCode>.jpg
 *
 * The catalogue: one record a line, "<kind> <field>|<field>|…"; blank lines and lines starting
 * with '#' are skipped. No field may hold '|', '=', ':' or a line break.
 *   release  VersionCode|IsMandatory(Y/N)|UpdateURL|Message
 *            An app older than the newest release is asked to update to it; the prompt is
 *            mandatory when any release newer than the app is.
 *   fee      BookingFeePerTicket
 *   city     RegionCode|RegionName|SubRegionCode|SubRegionName
 *   venue    VenueCode|Name|SubRegionCode|Address|MaxTickets|MultiCategory(Y/N)|Distance|Unit|Notice
 *            (Notice may be left empty: the app asks it before loading the venue's times)
 *   event    EventCode|Title|Genre|Language|Length|Actors|Synopsis
 *   session  SessionId|EventCode|VenueCode|DateCode|DateDisplay|Time|SeatMap(Y/N)
 *            Date codes sort in date order; the first is the default date.
 *   category SessionId|PriceCode|Description|Price|AreaCode|AreaNo|AreaId(one character)
 *   row      SessionId|RowNo|RowLabel|seat:seat:…
 *            A seat is its category's AreaId, a status (0 no seat, 1 free, 2 sold) and its
 *            number, as "A105": area A, free, seat 05. Every session's seats are its rows, seat
 *            map or not.
 *   notice   Command|Message      added as ~Message[strMsg] to that getData command's replies
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import javax.imageio.ImageIO;

public class TicketingService {

	record Release(int versionCode, boolean mandatory, String url, String message) {}
	record Venue(String code, String name, String city, String address, int maxTickets, boolean multiCategory,
			String distance, String unit, String notice) {}
	record Event(String code, String title, String genre, String language, String length, String actors, String synopsis) {}
	record Session(String id, String event, String venue, String dateCode, String dateDisplay, String time, boolean seatMap) {}
	record Category(String session, String priceCode, String description, double price, String areaCode, String areaNo, char areaId) {}
	record Seat(String rowNo, String rowLabel, char areaId, char status, String number) {}

	/** One transaction: the tickets ADDSEATS added per price code, and the seats it holds. */
	static class Transaction {
		final String id;
		String session;
		final Map<String, Integer> added = new LinkedHashMap<>();
		final Set<Seat> held = new LinkedHashSet<>();
		Transaction(String id) { this.id = id; }
	}

	final List<Release> releases = new ArrayList<>();
	double fee;
	final List<String[]> cities = new ArrayList<>();
	final Map<String, Venue> venues = new LinkedHashMap<>();
	final Map<String, Event> events = new LinkedHashMap<>();
	final Map<String, Session> sessions = new LinkedHashMap<>();
	final Map<String, List<Category>> categories = new HashMap<>();
	final Map<String, List<List<Seat>>> rows = new HashMap<>();
	final Map<String, String> notices = new HashMap<>();

	final Set<String> tokens = new HashSet<>();
	final Map<String, Transaction> transactions = new HashMap<>();
	/** Seat of a session to the transaction holding it. */
	final Map<String, Transaction> holders = new HashMap<>();
	int lastTransaction = 1000;
	byte[] poster;

	public static void main(String[] args) throws IOException {
		TicketingService service = new TicketingService(Path.of(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/getToken2.aspx", exchange -> service.reply(exchange, service.token(query(exchange))));
		server.createContext("/getData.aspx", exchange -> service.reply(exchange, service.data(query(exchange))));
		server.createContext("/doTrans.aspx", exchange -> service.reply(exchange, service.transaction(form(exchange))));
		server.createContext("/posters/", service::poster);
		server.start();
		System.out.println("Ticketing service on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	TicketingService(Path catalogue) throws IOException {
		for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
			line = line.strip();
			if (line.isEmpty() || line.startsWith("#")) continue;
			int space = line.indexOf(' ');
			String kind = line.substring(0, space);
			String[] f = line.substring(space + 1).split("\\|", -1);
			switch (kind) {
				case "release" -> releases.add(new Release(Integer.parseInt(f[0]), f[1].equals("Y"), f[2], f[3]));
				case "fee" -> fee = Double.parseDouble(f[0]);
				case "city" -> cities.add(f);
				case "venue" -> venues.put(f[0], new Venue(f[0], f[1], f[2], f[3], Integer.parseInt(f[4]), f[5].equals("Y"), f[6], f[7], f[8]));
				case "event" -> events.put(f[0], new Event(f[0], f[1], f[2], f[3], f[4], f[5], f[6]));
				case "session" -> sessions.put(f[0], new Session(f[0], f[1], f[2], f[3], f[4], f[5], f[6].equals("Y")));
				case "category" -> categories.computeIfAbsent(f[0], k -> new ArrayList<>())
						.add(new Category(f[0], f[1], f[2], Double.parseDouble(f[3]), f[4], f[5], f[6].charAt(0)));
				case "row" -> {
					List<Seat> row = new ArrayList<>();
					for (String seat : f[3].split(":"))
						row.add(new Seat(f[1], f[2], seat.charAt(0), seat.charAt(1), seat.substring(2)));
					rows.computeIfAbsent(f[0], k -> new ArrayList<>()).add(row);
				}
				case "notice" -> notices.put(f[0], f[1]);
				default -> throw new IOException("Unknown catalogue record: " + line);
			}
		}
	}

	// ---------------------------------------------------------------- data service

	synchronized String token(Map<String, String> q) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.add(token);
		StringBuilder out = new StringBuilder("~Token[Token]\n" + token + "\n");
		int app = Integer.parseInt(q.getOrDefault("av", "0"));
		Release newest = null;
		boolean mandatory = false;
		for (Release r : releases) {
			if (r.versionCode() <= app) continue;
			mandatory |= r.mandatory();
			if (newest == null || r.versionCode() > newest.versionCode()) newest = r;
		}
		if (newest != null)
			out.append("~AppDetails[IsMandatory|UpdateURL|strMessage]\n")
					.append(mandatory ? "Y" : "N").append('|').append(newest.url()).append('|').append(newest.message()).append('\n');
		return out.toString();
	}

	synchronized String data(Map<String, String> q) {
		String cmd = q.getOrDefault("cmd", "");
		if (!tokens.contains(q.get("t")))
			return "~Message[strMsg]\nYour session has expired. Please restart the app.\n";
		StringBuilder out = new StringBuilder();
		String city = q.get("sr"), eventCode = q.get("ec"), dateCode = q.get("dc");
		switch (cmd) {
			case "REGIONLIST" -> {
				out.append("~Region[RegionCode|RegionName|SubRegionCode|SubRegionName]\n");
				for (String[] c : cities) out.append(String.join("|", c)).append('\n');
			}
			case "EVENTLIST" -> {
				out.append("~Event[EventCode|EventTitle|Genre|Language|Length|Actors|ImageCode]\n");
				for (Event e : events.values())
					if (sessions.values().stream().anyMatch(s -> s.event().equals(e.code()) && inCity(s, city)))
						row(out, e.code(), e.title(), e.genre(), e.language(), e.length(), e.actors(), e.code());
			}
			case "EVENTDATELIST" -> {
				Map<String, String> dates = new TreeMap<>();
				for (Session s : sessions.values())
					if (s.event().equals(eventCode) && inCity(s, city)) dates.putIfAbsent(s.dateCode(), s.dateDisplay());
				out.append("~Event[ShowDateCode|ShowDateDisplay]\n");
				dates.forEach((code, display) -> row(out, code, display));
			}
			case "EVTTIMELIST" -> {
				eventInfo(out, eventCode);
				out.append("~Event[VenueCode|VenueName|ShowTimeDisplay|strMessage|VenueDistance|UnitDistance]\n");
				for (Venue v : venues.values())
					for (Session s : sessions.values())
						if (s.venue().equals(v.code()) && s.event().equals(eventCode) && s.dateCode().equals(dateCode) && v.city().equals(city))
							row(out, v.code(), v.name(), s.time(), v.notice(), v.distance(), v.unit());
			}
			case "TIMEBYVENUEANDEVT" -> {
				eventInfo(out, eventCode);
				out.append("~Event[SessionId|ShowTimeDisplay]\n");
				for (Session s : sessions.values())
					if (s.venue().equals(q.get("vc")) && s.event().equals(eventCode) && s.dateCode().equals(dateCode))
						row(out, s.id(), s.time());
			}
			case "SHOWINFO" -> {
				Session s = sessions.get(q.get("sc"));
				if (s == null) return "~Message[strMsg]\nThis show is no longer available.\n";
				Venue v = venues.get(s.venue());
				eventInfo(out, s.event());
				out.append("~VenueInfo[Venue_strID|Venue_strName|Venue_strAddress|Venue_intMaxLimit|strIsMultiCategory]\n");
				row(out, v.code(), v.name(), v.address(), String.valueOf(v.maxTickets()), v.multiCategory() ? "Y" : "N");
				out.append("~Event[SessionId|PriceCode|PriceDescription|Price|SeatsAvail|AreaCatCode|PriceSquence|intCategoryMaxTickets|VenueMaxLimit|SeatLayout|SeatLayoutType]\n");
				int sequence = 0;
				for (Category c : categories.getOrDefault(s.id(), List.of())) {
					int free = free(c).size();
					row(out, s.id(), c.priceCode(), c.description(), money(c.price()), String.valueOf(free), c.areaCode(),
							String.valueOf(++sequence), String.valueOf(Math.min(free, v.maxTickets())),
							String.valueOf(v.maxTickets()), s.seatMap() ? "Y" : "N", "WEB");
				}
			}
			default -> {
				return "~Message[strMsg]\nUnknown command " + cmd + ".\n";
			}
		}
		if (notices.containsKey(cmd)) out.append("~Message[strMsg]\n").append(notices.get(cmd)).append('\n');
		return out.toString();
	}

	boolean inCity(Session s, String city) {
		return venues.get(s.venue()).city().equals(city);
	}

	void eventInfo(StringBuilder out, String code) {
		Event e = events.get(code);
		out.append("~EventInfo[EventCode|Image|Name|GenreList|LanguageCode|Length|EventActors|Synopsis]\n");
		if (e != null) row(out, e.code(), e.code(), e.title(), e.genre(), e.language(), e.length(), e.actors(), e.synopsis());
	}

	static void row(StringBuilder out, String... fields) {
		out.append(String.join("|", fields)).append('\n');
	}

	// ---------------------------------------------------------------- transaction service

	synchronized String transaction(Map<String, String> f) {
		String command = f.getOrDefault("strCommand", ""), p1 = f.getOrDefault("strParam1", ""), p2 = f.getOrDefault("strParam2", "");
		if (command.equals("INITTRANS")) {
			Transaction t = new Transaction(String.valueOf(++lastTransaction));
			transactions.put(t.id, t);
			return success("TRANSACTIONID=" + t.id);
		}
		Transaction t = transactions.get(f.get("lngTransactionIdentifier"));
		if (command.equals("GETBOOKINGINFO")) t = transactions.get(p1.replaceFirst("^BK", ""));
		if (t == null) return failure("The transaction was not found.");
		switch (command) {
			case "ADDSEATS": {
				Session s = sessions.get(p1);
				Category c = s == null ? null : category(s.id(), cat -> cat.priceCode().equals(p2));
				if (c == null || (t.session != null && !t.session.equals(s.id()))) return failure("That category is not on sale in this transaction.");
				int quantity = Integer.parseInt(f.getOrDefault("strParam3", "0"));
				List<Seat> free = free(c);
				if (quantity < 1 || quantity > free.size())
					return failure("Only " + free.size() + " seats are left in " + c.description() + ".");
				t.session = s.id();
				for (Seat seat : free.subList(0, quantity)) hold(t, seat);
				t.added.merge(c.priceCode(), quantity, Integer::sum);
				return success("BOOKINGID=BK" + t.id);
			}
			case "GETSEATLAYOUT": {
				if (!p1.equals(t.session)) return failure("No seats were added for this show.");
				List<String> areas = new ArrayList<>(), lines = new ArrayList<>();
				for (Category c : categories.get(p1)) {
					int quantity = t.added.getOrDefault(c.priceCode(), 0);
					areas.add(String.join(":", c.description(), String.valueOf(c.areaId()), c.areaCode(), c.areaNo(), quantity > 0 ? "Y" : "N", String.valueOf(quantity)));
				}
				for (List<Seat> row : rows.get(p1)) {
					StringBuilder line = new StringBuilder(row.get(0).rowNo() + ":" + row.get(0).rowLabel());
					for (Seat seat : row) {
						Transaction holder = holders.get(key(p1, seat));
						char status = seat.status() == '1' && holder != null && holder != t ? '3' : seat.status();
						line.append(':').append(seat.areaId()).append(status).append(seat.number());
					}
					lines.add(line.toString());
				}
				return success(String.join("|", areas) + "||" + String.join("|", lines));
			}
			case "SETSELECTEDSEATS": {
				// p2 is "|total|AreaCode|AreaNo|RowNo|SeatNo|…|"
				String[] parts = p2.split("\\|");
				List<Seat> chosen = new ArrayList<>();
				Map<String, Integer> counts = new HashMap<>();
				for (int i = 2; i + 3 < parts.length; i += 4) {
					String areaCode = parts[i], areaNo = parts[i + 1], rowNo = parts[i + 2], number = parts[i + 3];
					Category c = category(p1, cat -> cat.areaCode().equals(areaCode) && cat.areaNo().equals(areaNo));
					Seat seat = c == null ? null : seat(p1, rowNo, number, c.areaId());
					Transaction holder = seat == null ? null : holders.get(key(p1, seat));
					if (seat == null || seat.status() != '1' || (holder != null && holder != t))
						return failure("The selected seats are no longer available.");
					chosen.add(seat);
					counts.merge(c.priceCode(), 1, Integer::sum);
				}
				if (!p1.equals(t.session) || parts.length < 2 || Integer.parseInt(parts[1]) != chosen.size() || !counts.equals(t.added))
					return failure("Please select exactly the seats you added.");
				release(t);
				for (Seat seat : chosen) hold(t, seat);
				return success("");
			}
			case "GETBOOKINGINFO": {
				Session s = sessions.get(t.session);
				if (s == null || t.held.isEmpty()) return failure("The booking holds no seats.");
				double tickets = 0;
				List<String> seatInfo = new ArrayList<>();
				for (Category c : categories.get(s.id())) {
					List<String> numbers = new ArrayList<>();
					for (Seat seat : t.held)
						if (seat.areaId() == c.areaId()) numbers.add(seat.rowLabel() + seat.number());
					if (numbers.isEmpty()) continue;
					tickets += c.price() * numbers.size();
					seatInfo.add(c.description() + " " + String.join(" ", numbers));
				}
				double bookingFee = fee * t.held.size();
				return success("EVENTNAME=" + events.get(s.event()).title() + "|VENUENAME=" + venues.get(s.venue()).name()
						+ "|SHOWDATE=" + s.dateDisplay() + "|SHOWTIME=" + s.time() + "|QTY=" + t.held.size()
						+ "|SEATINFO=" + String.join(", ", seatInfo) + "|TICKETSAMT=" + money(tickets)
						+ "|BOOKINGFEE=" + money(bookingFee) + "|TOTALAMT=" + money(tickets + bookingFee));
			}
			case "CANCELTRANS": {
				release(t);
				transactions.remove(t.id);
				return success("");
			}
			default:
				return failure("Unknown command " + command + ".");
		}
	}

	Category category(String session, java.util.function.Predicate<Category> test) {
		return categories.getOrDefault(session, List.of()).stream().filter(test).findFirst().orElse(null);
	}

	Seat seat(String session, String rowNo, String number, char areaId) {
		for (List<Seat> row : rows.getOrDefault(session, List.of()))
			for (Seat seat : row)
				if (seat.rowNo().equals(rowNo) && seat.number().equals(number) && seat.areaId() == areaId) return seat;
		return null;
	}

	/** Free seats of a category that no transaction holds, in row order. */
	List<Seat> free(Category c) {
		List<Seat> free = new ArrayList<>();
		for (List<Seat> row : rows.getOrDefault(c.session(), List.of()))
			for (Seat seat : row)
				if (seat.areaId() == c.areaId() && seat.status() == '1' && !holders.containsKey(key(c.session(), seat))) free.add(seat);
		return free;
	}

	void hold(Transaction t, Seat seat) {
		holders.put(key(t.session, seat), t);
		t.held.add(seat);
	}

	void release(Transaction t) {
		for (Seat seat : t.held) holders.remove(key(t.session, seat));
		t.held.clear();
	}

	static String key(String session, Seat seat) {
		return session + "/" + seat.rowNo() + "/" + seat.number();
	}

	static String money(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}

	static String success(String data) {
		return "#blnSuccess\ntrue\n#strData\n" + data + "\n#strException\n";
	}

	static String failure(String reason) {
		return "#blnSuccess\nfalse\n#strData\n\n#strException\n" + reason + "\n";
	}

	// ---------------------------------------------------------------- HTTP

	void poster(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
		if (!name.endsWith(".jpg") || !events.containsKey(name.substring(0, name.length() - 4))) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		synchronized (this) {
			if (poster == null) {
				BufferedImage image = new BufferedImage(59, 88, BufferedImage.TYPE_INT_RGB);
				Graphics g = image.getGraphics();
				g.setColor(new Color(0x3949AB));
				g.fillRect(0, 0, 59, 88);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ImageIO.write(image, "jpg", bytes);
				poster = bytes.toByteArray();
			}
		}
		send(exchange, "image/jpeg", poster);
	}

	void reply(HttpExchange exchange, String text) throws IOException {
		send(exchange, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> query(HttpExchange exchange) {
		return decode(exchange.getRequestURI().getRawQuery());
	}

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		return decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	static Map<String, String> decode(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw == null) return values;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}
}
