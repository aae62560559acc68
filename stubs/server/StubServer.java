// Stands in for the magazine's server (the http://203.0.113.10:3000 endpoints named in model.Util):
// a small HTTP server on 127.0.0.1 answering them from a JSON data file and serving the cover
// images, photos, logos and PDF issues it lists. Run: java server.StubServer [port] [data file].
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

	public static final String DATI = "stubs/server/data.json";
	/** Pharmacies farther than this from the given position are left out of /pharmacies/geo. */
	public static final double RAGGIO_KM = 20;
	private static final String[] MESI = {"Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno",
			"Luglio", "Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre"};

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final String base;
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<Object> edizioni = new ArrayList<>(), copertine = new ArrayList<>(), inserzioni = new ArrayList<>(),
			offerte = new ArrayList<>(), farmacie = new ArrayList<>(), eventi = new ArrayList<>(), sezioni = new ArrayList<>();
	private final TreeSet<String> citta = new TreeSet<>();
	private final Map<String, List<String>> sottoDi = new HashMap<>();

	public static StubServer start(int port, String dataPath) throws IOException {
		return new StubServer(port, dataPath);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : DATI);
		System.out.println(s.getBase());
	}

	private StubServer(int port, String dataPath) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		prepara(mappa(new Json(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8)).valore()));
		http.setExecutor(pool);
		http.createContext("/", this::gestisci);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBase() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Turns the data into the answers: day and month offsets become dates, images and PDFs become URLs. */
	private void prepara(Map<String, Object> d) throws IOException {
		LocalDate oggi = LocalDate.now();
		List<Object> ed = lista(d.get("edizioni"));
		ed.sort(Comparator.comparingInt(o -> -num(mappa(o).get("mesi"))));
		int ultimo = ed.isEmpty() ? 0 : num(mappa(ed.get(0)).get("mesi"));
		for (Object o : ed) {
			Map<String, Object> e = mappa(o);
			String id = str(e.get("_id"));
			int mesi = num(e.remove("mesi"));
			YearMonth ym = YearMonth.from(oggi).plusMonths(mesi);
			e.put("year", String.valueOf(ym.getYear()));
			e.put("month", MESI[ym.getMonthValue() - 1]);
			e.put("cover_url", file(id + ".png", png(300, 416, id)));
			e.put("pdf_url", file(id + ".pdf", pdf("Occhi su " + e.get("zone"), e.get("month") + " " + e.get("year"), "Edizione " + id)));
			edizioni.add(e);
			if (mesi == ultimo)
				copertine.add(mappa("_id", id, "zone", e.get("zone"), "cover_url", e.get("cover_url")));
		}
		Map<String, Map<String, Object>> perCod = new HashMap<>();
		for (Object o : lista(d.get("inserzionisti"))) {
			Map<String, Object> a = mappa(o);
			String cod = str(a.get("CodInserzionista"));
			a.put("Logo", file("logo-" + cod + ".png", png(120, 120, cod)));
			a.put("Photos", foto("ins-" + cod, num(a.remove("foto"))));
			inserzioni.add(a);
			perCod.put(cod, a);
		}
		for (Object o : lista(d.get("offerte"))) {
			Map<String, Object> of = mappa(o);
			Map<String, Object> a = perCod.get(str(of.get("CodInserzionista")));
			for (String k : new String[] {"CodCategoria", "RagioneSociale", "Indirizzo", "CAP", "NomeLocalita", "Telefono", "Email", "SitoInternet", "CoordinateGPS", "Logo"})
				of.put(k, a.get(k));
			of.put("SiglaProvincia", a.get("VI"));
			LocalDate g = oggi.plusDays(num(of.remove("giorni")));
			of.put("DataScadenza", g.getDayOfMonth() + "/" + g.getMonthValue() + "/" + g.getYear());
			of.put("TimestampScadenza", String.valueOf(g.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toEpochSecond()));
			of.put("Photos", foto("off-" + str(of.get("CodOfferta")), num(of.remove("foto"))));
			offerte.add(of);
		}
		for (Object o : lista(d.get("farmacie"))) {
			Map<String, Object> f = mappa(o);
			String cod = str(f.get("CodFarmacia"));
			f.put("Logo", file("logo-" + cod + ".png", png(120, 120, cod)));
			f.put("Photos", foto("far-" + cod, num(f.remove("foto"))));
			farmacie.add(f);
		}
		List<Object> ev = lista(d.get("eventi"));
		ev.sort(Comparator.comparingInt(o -> num(mappa(o).get("giorni"))));
		for (Object o : ev) {
			Map<String, Object> e = mappa(o);
			LocalDate g = oggi.plusDays(num(e.remove("giorni")));
			e.put("DataAgenda", String.format("%d/%02d/%d", g.getDayOfMonth(), g.getMonthValue(), g.getYear()));
			citta.add(str(e.get("NomeLocalita")));
			eventi.add(e);
		}
		for (Object o : lista(d.get("sezioni"))) {
			Map<String, Object> s = mappa(o);
			List<String> codici = new ArrayList<>();
			sottoDi.put(str(s.get("CodSezione")), codici);
			for (Object so : lista(s.get("sotto"))) {
				Map<String, Object> sotto = mappa(so);
				codici.add(str(sotto.get("CodSottosezione")));
				sezioni.add(mappa("NomeSezione", s.get("NomeSezione"), "CodSezione", s.get("CodSezione"),
						"NomeSottosezione", sotto.get("NomeSottosezione"), "CodSottosezione", sotto.get("CodSottosezione")));
			}
			if (codici.isEmpty())
				sezioni.add(mappa("NomeSezione", s.get("NomeSezione"), "CodSezione", s.get("CodSezione"), "NomeSottosezione", "", "CodSottosezione", ""));
		}
	}

	private Object risposta(String path, Map<String, String> p) {
		double lat = Double.parseDouble(p.getOrDefault("lat", "0")), lng = Double.parseDouble(p.getOrDefault("lng", "0"));
		List<Object> r = new ArrayList<>();
		switch (path) {
		case "/editions": return edizioni;
		case "/covers": return copertine;
		case "/advertisers": return inserzioni;
		case "/offers": return offerte;
		case "/pharmacies": return farmacie;
		case "/agenda/cities": return new ArrayList<>(citta);
		case "/sections": return sezioni;
		case "/advertisers/category":
			for (Object o : inserzioni)
				if (str(mappa(o).get("CodCategoria")).equals(p.get("id")))
					r.add(mappa("dis", angolo(lat, lng, o), "obj", o));
			r.sort(Comparator.comparingDouble(o -> (Double) mappa(o).get("dis")));
			return r;
		case "/advertisers/search":
			String cerca = p.getOrDefault("cerca", "").toLowerCase(Locale.ITALIAN);
			for (Object o : inserzioni)
				if ((mappa(o).get("RagioneSociale") + "\n" + mappa(o).get("DescAttivita")).toLowerCase(Locale.ITALIAN).contains(cerca))
					r.add(o);
			return r;
		case "/pharmacies/geo":
			for (Object o : farmacie) {
				double km = angolo(lat, lng, o) * 6371.0;
				if (km <= RAGGIO_KM) {
					Map<String, Object> f = new LinkedHashMap<>(mappa(o));
					f.put("Distanza", km);
					r.add(f);
				}
			}
			r.sort(Comparator.comparingDouble(o -> (Double) mappa(o).get("Distanza")));
			return r;
		case "/agenda/query":
			List<String> sez = valori(p.get("sezioni")), sotto = valori(p.get("sottosezioni")), loc = valori(p.get("localita"));
			LocalDate giorno = data(p.get("data"));
			for (Object o : eventi) {
				Map<String, Object> e = mappa(o);
				// Subsections chosen for this event's section; none chosen means the whole section.
				List<String> scelte = new ArrayList<>(sottoDi.getOrDefault(str(e.get("CodSezione")), List.of()));
				scelte.retainAll(sotto);
				if ((sez.isEmpty() || sez.contains(str(e.get("CodSezione"))))
						&& (scelte.isEmpty() || scelte.contains(str(e.get("CodSottosezione"))))
						&& (loc.isEmpty() || loc.contains(str(e.get("NomeLocalita"))))
						&& (giorno == null || giorno.equals(data(str(e.get("DataAgenda"))))))
					r.add(e);
			}
			return r;
		default: return null;
		}
	}

	private void gestisci(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] corpo;
		String tipo = "application/json; charset=UTF-8";
		try {
			if (path.startsWith("/files/")) {
				corpo = files.get(path.substring(7));
				tipo = path.endsWith(".pdf") ? "application/pdf" : "image/png";
			} else {
				Object r = risposta(path, parametri(ex));
				corpo = r == null ? null : Json.scrivi(r).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		if (corpo == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", tipo);
		// "?a_blocchi" sends the body chunked, with no Content-Length
		ex.sendResponseHeaders(200, "a_blocchi".equals(ex.getRequestURI().getQuery()) ? 0 : corpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(corpo);
		}
	}

	/** Query parameters and, if present, a form body; both URL-encoded UTF-8. */
	private static Map<String, String> parametri(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		String testo = (q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : testo.split("&")) {
			int k = s.indexOf('=');
			if (k > 0)
				p.put(URLDecoder.decode(s.substring(0, k), StandardCharsets.UTF_8), URLDecoder.decode(s.substring(k + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static List<String> valori(String s) {
		List<String> l = new ArrayList<>();
		if (s != null)
			for (String v : s.split(","))
				if (!v.trim().isEmpty())
					l.add(v.trim());
		return l;
	}

	/** "d/M/yyyy", zero-padded or not; null or empty gives null. */
	private static LocalDate data(String s) {
		if (s == null || s.trim().isEmpty())
			return null;
		String[] g = s.trim().split("/");
		return LocalDate.of(Integer.parseInt(g[2]), Integer.parseInt(g[1]), Integer.parseInt(g[0]));
	}

	/** Central angle in radians between the position and the item's CoordinateGPS [lat, lng]. */
	private static double angolo(double lat, double lng, Object o) {
		List<Object> c = lista(mappa(o).get("CoordinateGPS"));
		double f1 = Math.toRadians(lat), f2 = Math.toRadians((Double) c.get(0));
		double a = Math.pow(Math.sin((f2 - f1) / 2), 2)
				+ Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(Math.toRadians((Double) c.get(1) - lng) / 2), 2);
		return 2 * Math.asin(Math.sqrt(a));
	}

	private String file(String nome, byte[] dati) {
		files.put(nome, dati);
		return base + "/files/" + nome;
	}

	/** The photos as the text of a JSON array of URLs, as the clients read "Photos". */
	private String foto(String nome, int n) throws IOException {
		List<Object> urls = new ArrayList<>();
		for (int i = 1; i <= n; i++)
			urls.add(file(nome + "-" + i + ".png", png(480, 360, nome + i)));
		return Json.scrivi(urls);
	}

	/** A solid PNG whose colour comes from the name. */
	private static byte[] png(int w, int h, String nome) throws IOException {
		int rgb = 0x404040 | (nome.hashCode() & 0x7f7f7f);
		byte[] riga = new byte[1 + 3 * w];
		for (int x = 0; x < w; x++) {
			riga[1 + 3 * x] = (byte) (rgb >> 16);
			riga[2 + 3 * x] = (byte) (rgb >> 8);
			riga[3 + 3 * x] = (byte) rgb;
		}
		ByteArrayOutputStream dati = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(dati)) {
			for (int y = 0; y < h; y++)
				z.write(riga);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		blocco(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		blocco(out, "IDAT", dati.toByteArray());
		blocco(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void blocco(ByteArrayOutputStream out, String tipo, byte[] dati) {
		CRC32 crc = new CRC32();
		byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(dati);
		out.writeBytes(ByteBuffer.allocate(4).putInt(dati.length).array());
		out.writeBytes(t);
		out.writeBytes(dati);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** A one-page PDF showing the lines on a ruled page (over 1 KB: DownloadTask counts whole KB). */
	private static byte[] pdf(String... righe) {
		StringBuilder c = new StringBuilder("BT /F1 28 Tf 60 760 Td");
		for (String r : righe)
			c.append(" (").append(r.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj 0 -40 Td");
		c.append(" ET 0.8 G");
		for (int y = 600; y > 60; y -= 10)
			c.append("\n60 ").append(y).append(" m 535 ").append(y).append(" l S");
		String[] obj = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream"};
		StringBuilder b = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < obj.length; i++) {
			xref.append(String.format("%010d 00000 n \n", b.length()));
			b.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
		}
		int inizio = b.length();
		b.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(inizio).append("\n%%EOF\n");
		return b.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> mappa(Object o) {
		return (Map<String, Object>) o;
	}

	private static Map<String, Object> mappa(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> lista(Object o) {
		return o == null ? new ArrayList<>() : (List<Object>) o;
	}

	private static int num(Object o) {
		return o == null ? 0 : ((Number) o).intValue();
	}

	private static String str(Object o) {
		return o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
	}

	/** Minimal JSON: objects to LinkedHashMap, arrays to ArrayList, numbers to Double; and the writer. */
	private static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object valore() {
			spazi();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				spazi();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				do {
					String k = (String) valore();
					spazi();
					i++;
					m.put(k, valore());
					spazi();
				} while (s.charAt(i++) == ',');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				spazi();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(valore());
					spazi();
				} while (s.charAt(i++) == ',');
				return l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				i++;
				while ((c = s.charAt(i++)) != '"') {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else if ("nrtbf".indexOf(c) >= 0)
							c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
					}
					b.append(c);
				}
				return b.toString();
			}
			for (Object v : new Object[] {true, false, null})
				if (s.startsWith(String.valueOf(v), i)) {
					i += String.valueOf(v).length();
					return v;
				}
			int inizio = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			return Double.valueOf(s.substring(inizio, i));
		}

		private void spazi() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		static String scrivi(Object o) {
			StringBuilder b = new StringBuilder();
			scrivi(o, b);
			return b.toString();
		}

		private static void scrivi(Object o, StringBuilder b) {
			if (o instanceof Map) {
				String sep = "{";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					b.append(sep);
					sep = ",";
					scrivi(e.getKey(), b);
					b.append(':');
					scrivi(e.getValue(), b);
				}
				b.append(sep.equals("{") ? "{}" : "}");
			} else if (o instanceof List) {
				String sep = "[";
				for (Object v : (List<?>) o) {
					b.append(sep);
					sep = ",";
					scrivi(v, b);
				}
				b.append(sep.equals("[") ? "[]" : "]");
			} else if (o instanceof String) {
				b.append('"');
				for (char c : ((String) o).toCharArray())
					if (c == '"' || c == '\\')
						b.append('\\').append(c);
					else if (c < 0x20)
						b.append(String.format("\\u%04x", (int) c));
					else
						b.append(c);
				b.append('"');
			} else if (o instanceof Double && !((Double) o).isInfinite() && (Double) o == Math.rint((Double) o))
				b.append(((Double) o).longValue());
			else
				b.append(o);
		}
	}
}
