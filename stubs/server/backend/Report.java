// Stands in for the server's report page of a fan group (http://static.example/wap/tmpl/report/
// chatroom.html?id=<room>, which GroupDetailActivity opens in WebCommon): a reason and a submit; each
// report sent is kept in Backend.reports.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

class Report implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String room = DataService.form(query == null ? "" : query).get("id");
		if (!ex.getRequestURI().getPath().equals("/wap/tmpl/report/chatroom.html") || room == null) {
			DataService.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		String body;
		if (ex.getRequestMethod().equals("POST")) {
			Map<String, String> form = DataService.form(new String(DataService.readAll(ex.getRequestBody()), "UTF-8"));
			JsonObject report = new JsonObject();
			report.addProperty("room", room);
			report.addProperty("reason", String.valueOf(form.get("reason")));
			synchronized (Backend.class) {
				Backend.reports.add(report);
			}
			body = "<p>举报已提交</p>";
		} else {
			body = "<form method=\"post\" action=\"chatroom.html?id=" + URLEncoder.encode(room, "UTF-8") + "\">"
					+ "<p><textarea name=\"reason\" placeholder=\"举报理由\" required></textarea></p>"
					+ "<p><button type=\"submit\">提交</button></p></form>";
		}
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>举报</title></head><body><h3>举报</h3>" + body + "</body></html>";
		DataService.send(ex, 200, "text/html;charset=UTF-8", page.getBytes("UTF-8"));
	}
}
